package com.zalvivel.lfys.entity.resp;

/**
 * 储值规则(getRuleList 的 data): 充值满 require 元赠送 freemoney 元
 */
public class RechargeRuleEntity {

    private String id;
    private String title;
    private String freemoney;
    private String require;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFreemoney() {
        return freemoney;
    }

    public void setFreemoney(String freemoney) {
        this.freemoney = freemoney;
    }

    public String getRequire() {
        return require;
    }

    public void setRequire(String require) {
        this.require = require;
    }
}
