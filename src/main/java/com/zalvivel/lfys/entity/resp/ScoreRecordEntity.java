/*
 * Holds one score change record in public String fields, with no logic.
 */
package com.zalvivel.lfys.entity.resp;

import java.io.Serializable;

public class ScoreRecordEntity implements Serializable {


    public String id;
    public String type;
    public String change;
    public String reason;
    public String truename;
    public String time;
    public String staffname;
    public String info;
    public String leftscore;
    public String cardnum;
    public String company;
}
