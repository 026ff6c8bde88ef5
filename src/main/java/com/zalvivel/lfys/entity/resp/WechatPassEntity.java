package com.zalvivel.lfys.entity.resp;

/**
 * @des 微信卡券模板
 */
public class WechatPassEntity {

    /**
     * card_title  券名
     * card_id     卡券编号
     */
    public String card_title;
    public String card_id;

    public String getCard_title() {
        return card_title;
    }

    public String getCard_id() {
        return card_id;
    }
}
