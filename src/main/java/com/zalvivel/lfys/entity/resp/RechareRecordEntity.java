package com.zalvivel.lfys.entity.resp;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding or removing
 * a field breaks older serialized instances.
 */
public class RechareRecordEntity implements Serializable {

    public String id;
    public String title;
    public String time;
    public String type;
    public String info;
    public String mark;
    public String realmoneyin;
    public String freemoneyin;
    public String truename;
    public String cardnum;
    public String leftmoney;
    public String leftfreemoney;
    public String m_paytype;
    public String is_revoke;
    public String orderid;
    public String staffname;
    public String chargeruleid;
    public String freescorein;
    public String company;

    /**
     * 是否撤单
     */
    public boolean isRevoke() {
        // Same rule as the consume record: only the exact string "2" counts as revoked, and null
        // gives false.
        return "2".equals(is_revoke);
    }

}
