package com.zalvivel.lfys.mpv.bean;

import java.io.Serializable;

/**
 * Because this class is Serializable, any field added here must be serializable too. Every field
 * is a String kept as received.
 */
public class DepositBarcodeBean extends BaseBean implements Serializable {

    public String auth_mid;//具有提现权限管理人的mid,如申请提现,请使用该mid进行提现操作; 为0时说明没有人有提现权限,请联系商户进行设置授权;auth_mid当mid为0或者mid=auth_mid的时候, 进件用户即为授权用户
    public String pretime;//预授权完成时间

    public String orderid;//平台订单号
    public String mch_orderid;//商户订单号
    public String trade_no;//三方订单号

    public String paymoney;//总金额(商家)
    public String pri_paymoney;//实收金额
    public String service;
    public String paystatus;//支付状态 支付状态	1. PREAUTH: 未支付  2. PRECOMP:预授权成功  3. FINISH: 支付成功  4. CANCAL: 已取消	取消时paytype=ERROR, bank_type=系统异常标识
    public String order_time;//下单时间
    public String paytime;//支付完成时间
    /**
     * is_pre holds the code as text, so compare it to "0", "1" or "2", not to numbers.
     */
    public String is_pre;//是否预授权交易 0:否，1:是，2:转支付
    public String mchnt_order_no;//预授权交易时，银联的订单号
    public String info;//预授权操作 金额,或方式,显示在收银端收银界面上
    public String buyer_account;//支付用户帐号(微信是 openid)
}
