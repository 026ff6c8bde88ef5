/*
 * Holds one consumption record in public String fields and reports, through isRevoke, whether that
 * record was revoked.
 */
package com.zalvivel.lfys.entity.resp;

import java.io.Serializable;

public class ConsumeRecordEntity implements Serializable {


    public String id;
    public String mark;
    public String type;
    public String time;
    public String score;
    public String expense;
    public String truename;
    public String tel;
    public String payby;
    public String actualexpense;
    public String costfreemoney;
    public String costmoney;
    public String cardnum;
    public String leftfreemoney;
    public String leftmoney;
    public String is_revoke;

    /**
     * 是否撤单
     */
    public boolean isRevoke() {
        // Only the exact string "2" counts as revoked; null, "1" or any other text gives false,
        // and putting the literal first keeps a null field from throwing.
        return "2".equals(is_revoke);
    }
}
