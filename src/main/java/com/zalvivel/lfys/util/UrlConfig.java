/*
 * Holds the server base address and the relative request paths for device sign-in, staff, merchant
 * summaries, bank-card and code payments, order and refund queries, and a payment callback, all as
 * constants.
 */
package com.zalvivel.lfys.util;

public interface UrlConfig {


    /**
     * Fields of an interface are implicitly public, static and final, so the modifiers here change
     * nothing. This base ends with a slash and the paths below have no leading slash, so plain
     * concatenation yields exactly one separator.
     */
    public static final String SERVER_HOST = "https://api.payserver.example/";

    public static final String check_in = "ifs/msg/devicealiasSign_in.msg";//验签

    public static final String mer_staff = "bsapi/merchant/mer_staff";//获取员工列表

    public static final String staff_login = "bsapi/merchant/staff_login";//员工登陆

    public static final String summary_list = "bsapi/merchant/summary_list";//获取商户订单列表

    public static final String boxpay_config = "payapi/bank/boxpay_config";

    public static final String bank_pay = "payapi/bank/pay";//银联支付
    public static final String union_order_list = "payapi/bank/order_list";//银联订单查询
    public final static String upd_order = "payapi/bank/upd_order";//银联更新数据库

    public static final String barcode = "payapi/pay/barcode";//扫码支付
    public static final String qrcode = "payapi/pay/qrcode";

public static final String mer_gather = "bsapi/merchant/mer_gather";//汇总信息

public static final String mer_service = "bsapi/merchant/mer_service";//同步店铺信息

    public static final String order_list = "payapi/pay/order_list";//订单查询

    public static final String query_order = "payapi/pay/query_order";//查询订单详情


    //退款
    public static final String refund_order = "payapi/pay/refund_order";

    public static final String query_refund = "payapi/pay/query_refund";//退款查询

    //-------------------------------订单回调接口----------------------
    public final static String mCallbackUrl = "payapi/notify/boxpay";
    /**
     * A second full host address with an explicit port. It is kept separate from SERVER_HOST, and
     * no path above includes it.
     */
    public static final String server_suibianpay = "https://pos.testhost.example:8443/";

}
