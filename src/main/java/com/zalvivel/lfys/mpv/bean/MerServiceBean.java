/*
 * Holds a merchant terminal's service settings, including SN, names, business type and key.
 * getType builds a service type string from a currency code and a suffix.
 */
package com.zalvivel.lfys.mpv.bean;

import android.content.Context;

public class MerServiceBean extends BaseBean {
    public String sn;//设备SN号
    public String devicename;//设备名称
    public String nickname;//昵称
    public String company;//公司
    public String shopname;//门店名称(终端名称)
    public String type;//支付业务类型	SDLFB2B,SFTFB2B(易宝二维码和刷卡)、
    public String apikey;
    public String alipay_store_id;

    public MerServiceBean() {
    }

    /**
     * The Context is ignored, and this constructor leaves every field null, just as the
     * no-argument one does.
     */
    public MerServiceBean(Context context) {
    }

    /**
     * 按币种拼业务类型,如 ("alipay", ".query_refund") → "pay.alipay.query_refund"
     */
    public String getType(String m_paytype, String suffix) {
        // No separator is inserted, so the suffix must start with a dot; a null m_paytype yields
        // "pay.null" followed by the suffix.
        return "pay." + m_paytype + suffix;
    }
}
