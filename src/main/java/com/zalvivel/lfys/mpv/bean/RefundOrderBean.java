package com.zalvivel.lfys.mpv.bean;

/**
 * Read the refund fields only after isSuccess returns true.
 */
public class RefundOrderBean extends BaseBean {
    public String is_refund;//是否可以退款
    public String refund_no;//商户退款单号
    public String orderid;//原定单号
    public String refundmoney;//退款金额
    public String refundtime;//退款时间
    public String service;//退款类型
    public String buyer_account;//买家支付宝账户
}
