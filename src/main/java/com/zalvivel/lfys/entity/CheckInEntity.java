/*
 * Plain public-field holder with a list of unread strings and several string fields.
 */
package com.zalvivel.lfys.entity;

import java.util.List;

public class CheckInEntity {
    public String  sn;
    public String  des;
    public List<String>  unreads;
    public String  token;
    public String  channel;
    public String  platform_id;
}
