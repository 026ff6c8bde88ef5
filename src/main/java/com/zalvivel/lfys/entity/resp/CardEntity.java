/*
 * Holds one card record as a bean of String fields with paired getters and setters. Expiry,
 * discount and usage limits are all kept as raw text, and no value is derived from another, so
 * whoever fills or reads it supplies the parsing and consistency.
 */
package com.zalvivel.lfys.entity.resp;

public class CardEntity {

    /**
     * cardid  卡券id
     * cardname  卡券名（卡券编号并装）
     * cardtype  卡券类型
     * level  卡券等级
     * discountrate  折扣
     * expiredays  有效期
     * expiredate  到期日期
     * avail_times  使用周期
     * avail_periods  使用次数
     */
    private String cardid;
    /**
     * Stored exactly as received; this class never builds it from cardid or any other field.
     */
    private String cardname;
    private String cardtype;
    private String level;
    /**
     * Raw text with no parsing or range check here, so a caller converting it must handle null and
     * non-numeric input.
     */
    private String discountrate;
    private String expiredays;
    /**
     * Set independently of expiredays; nothing here recomputes one from the other, so the two can
     * disagree if only one is set.
     */
    private String expiredate;
    /**
     * Kept in the order and with the names the setters use; each value is text and may be null.
     */
    private String avail_times;
    private String avail_periods;

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public String getCardname() {
        return cardname;
    }

    public void setCardname(String cardname) {
        this.cardname = cardname;
    }

    public String getCardtype() {
        return cardtype;
    }

    public void setCardtype(String cardtype) {
        this.cardtype = cardtype;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getDiscountrate() {
        return discountrate;
    }

    public void setDiscountrate(String discountrate) {
        this.discountrate = discountrate;
    }

    public String getExpiredays() {
        return expiredays;
    }

    public void setExpiredays(String expiredays) {
        this.expiredays = expiredays;
    }

    public String getExpiredate() {
        return expiredate;
    }

    public void setExpiredate(String expiredate) {
        this.expiredate = expiredate;
    }

    public String getAvail_times() {
        return avail_times;
    }

    public void setAvail_times(String avail_times) {
        this.avail_times = avail_times;
    }

    public String getAvail_periods() {
        return avail_periods;
    }

    public void setAvail_periods(String avail_periods) {
        this.avail_periods = avail_periods;
    }
}
