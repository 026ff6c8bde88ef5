/*
 * Holds a staff member's id and names in public fields.
 */
package com.zalvivel.lfys.entity.resp;

public class StaffEntity {

    public String id;
    public String truename;
    public String username;
}
