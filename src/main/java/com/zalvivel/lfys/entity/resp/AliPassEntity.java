/*
 * Holds one coupon record as a plain bean with one getter and setter per field. Every value, the
 * counts and prices included, is kept as a String, so callers parse numbers themselves and must
 * expect null for any field never set. The class does no checking or conversion.
 */
package com.zalvivel.lfys.entity.resp;

/**
 * @des 卡券信息返回模型
 */
public class AliPassEntity {

    /**
     * id             卡券编号
     * grant_title    券名
     * grant_info     券信息
     * grant_num      券总数
     * remain_num     剩余券数量
     * sell_price     价格优惠
     * market_price   价格市价
     * tpl_id         卡券模板编号
     */
    private String id;
    /**
     * Fields use snake_case, and their accessors keep the underscores (getGrant_title,
     * setGrant_title), so renaming a field also means renaming its accessor pair.
     */
    private String grant_title;
    private String grant_info;
    /**
     * Both counts are stored as text; compare them only after parsing, since as strings "10" sorts
     * before "3" although 10 is larger.
     */
    private String grant_num;
    private String remain_num;
    private String sell_price;
    private String market_price;
    private String tpl_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGrant_title() {
        return grant_title;
    }

    public void setGrant_title(String grant_title) {
        this.grant_title = grant_title;
    }

    public String getGrant_info() {
        return grant_info;
    }

    public void setGrant_info(String grant_info) {
        this.grant_info = grant_info;
    }

    public String getGrant_num() {
        return grant_num;
    }

    public void setGrant_num(String grant_num) {
        this.grant_num = grant_num;
    }

    public String getRemain_num() {
        return remain_num;
    }

    public void setRemain_num(String remain_num) {
        this.remain_num = remain_num;
    }

    public String getSell_price() {
        return sell_price;
    }

    public void setSell_price(String sell_price) {
        this.sell_price = sell_price;
    }

    public String getMarket_price() {
        return market_price;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    public String getTpl_id() {
        return tpl_id;
    }

    public void setTpl_id(String tpl_id) {
        this.tpl_id = tpl_id;
    }
}
