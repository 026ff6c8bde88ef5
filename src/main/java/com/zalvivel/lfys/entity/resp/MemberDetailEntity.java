/*
 * Full member record, read-only: each field is a string with a getter and there are no setters.
 * Being Serializable, a whole record can be passed between screens in an Intent or Bundle.
 */
package com.zalvivel.lfys.entity.resp;

import java.io.Serializable;

/**
 * 会员详情(getUserInfo 的 data)
 */
public class MemberDetailEntity implements Serializable {

    private String id;
    private String truename;
    private String cardnum;
    private String cardname;
    private String cardid;
    /** 卡类型: 2 计次卡, 3 时段卡, 其他为储值卡 */
    private String cardtype;
    /**
     * The balance and bonus balance are strings, so sums need parsing, and an absent value is
     * null, not 0.
     */
    private String money;
    private String freemoney;
    /**
     * Remaining points, uses and time periods are all text counts; which one applies follows
     * cardtype.
     */
    private String avail_score;
    private String avail_times;
    private String avail_periods;
    /** 折扣(0-10折) */
    private String discountrate;
    /** "0" 表示消费需验证密码 */
    private String nopwd;
    /**
     * Same portrait address field as MemberEntity, which is what a list row shows.
     */
    private String portrait;
    private String status;
    private String getcardtime;
    private String expiredate;
    private String qq;
    private String birthday;
    private String tel;
    private String address;
    private String expensecount;
    private String lastexpensetime;
    private String refererid;
    private String remarks;
    private String open_id;
    private String wecha_id;

    public String getId() {
        return id;
    }

    public String getTruename() {
        return truename;
    }

    public String getCardnum() {
        return cardnum;
    }

    public String getCardname() {
        return cardname;
    }

    public String getCardid() {
        return cardid;
    }

    public String getCardtype() {
        return cardtype;
    }

    public String getMoney() {
        return money;
    }

    public String getFreemoney() {
        return freemoney;
    }

    public String getAvail_score() {
        return avail_score;
    }

    public String getAvail_times() {
        return avail_times;
    }

    public String getAvail_periods() {
        return avail_periods;
    }

    public String getDiscountrate() {
        return discountrate;
    }

    public String getNopwd() {
        return nopwd;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getStatus() {
        return status;
    }

    public String getGetcardtime() {
        return getcardtime;
    }

    public String getExpiredate() {
        return expiredate;
    }

    public String getQq() {
        return qq;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getTel() {
        return tel;
    }

    public String getAddress() {
        return address;
    }

    public String getExpensecount() {
        return expensecount;
    }

    public String getLastexpensetime() {
        return lastexpensetime;
    }

    public String getRefererid() {
        return refererid;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getOpen_id() {
        return open_id;
    }

    /**
     * The two account ids, open_id and wecha_id, are plain strings; like every other field they
     * are null when absent.
     */
    public String getWecha_id() {
        return wecha_id;
    }
}
