/*
 * Shared constants. They cover intent extra keys, receipt copy titles, paging size, screen scale
 * factors, payment channel codes, service names sent as the "service" request parameter,
 * SharedPreferences keys, and timeouts.
 */
package com.zalvivel.lfys.util;

public interface Constants {
    String PLATFORM_ID = "YOUR_PLATFORM_ID";

    String INTENT_ENTITY = "INTENT_ENTITY";
    String INTENT_RESULT = "INTENT_RESULT";
    String INTENT_PAYWAY = "INTENT_PAYWAY";
    String INTENT_ORDERID = "INTENT_ORDERID";
    String INTENT_MONEY = "INTENT_MONEY";
    String INTENT_SERVICE = "INTENT_SERVICE";
    String INTENT_REMARKS = "INTENT_REMARKS";
    String INTENT_TYPE = "INTENT_TYPE";

    String merchant_alliance_title_default = "商户联";
    String customer_alliance_title_default = "顾客联";

    int PAGESIZE = 10;
    /**
     * SCALE_HEIGHT sets how far above the bottom Global.showToast places its toast.
     */
    double SCALE_HEIGHT = 0.7;
    double SCALE_WIDTH = 0.6;

    String ALIPAY = "alipay";
    String WXPAY = "wxpay";
    String UNPAY = "unpay";
    String BDPAY = "bdpay";
    String UNIONPAY = "unionpay";
    String BESTPAY = "best";
    String BOXPAY = "boxpay";

    /**
     * ClearUtil sends mer_summary and mer_gather as the "service" value next to the matching
     * endpoint path.
     */
    String mer_staff = "mer.staff";

    String staff_login = "staff.login";
    String pay_comm_query_order = "pay.comm.query_order";
    String pay_comm_query_refund = "pay.comm.query_refund";
    String mer_service = "mer.service";
    String pay_comm_refund_order = "pay.comm.refund_order";
    String pay_comm_barcode = "pay.comm.barcode";
    String pay_comm_qrcode = ".comm.qrcode";
    String order_list = "order.list";
    String mer_gather = "mer.gather";
    String mer_summary = "mer.summary";
    String summary_list = "summary.list";

    /**
     * These keys index SharedPreferencesUtil. SP_JOB "2" bypasses Global.getRule.
     */
    String SP_COMPANY = "COMPANY";
    String SP_JOB = "JOB";
    String SP_STAFF = "SP_STAFF";
    String SP_USERNAME = "SP_USERNAME";
    String SP_PASSWORD = "SP_PASSWORD";
    String SP_NICKNAME = "NICKNAME";
    String SP_USER_ID = "SP_USER_ID";
    String SP_APP_KEY = "APP_KEY";
    String SP_APP_SECRET_KEY = "APP_SECRET_KEY";
    String bugly_id = "YOUR_BUGLY_APP_ID";

    String SP_SHOPNAME = "SHOPNAME";
    String SP_DEVICENAME = "DEVICENAME";
    String SP_ERP_C = "SP_ERP_C";
    String SP_RULE = "SP_RULE";
    String SP_MERCHANT_CHANEL = "SP_MERCHANT_CHANEL";
    /**
     * SP_RULE holds a comma-separated permission list that Global.getRule matches exactly.
     */
    String IS_REMEBER_USERNAME = "IS_REMEBER_USERNAME";
    String REMEBER_PASSWORD = "REMEBER_PASSWORD";
    String REMEBER_USERNAME = "REMEBER_USERNAME";
    String SP_ALIAS = "SP_ALIAS";
    String SP_SHOP_STAFF = "SP_SHOP_STAFF";
    String SP_TRUENAME = "SP_TRUENAME";
    String SP_CLEAR_TYPE = "SP_CLEAR_TYPE";
    /**
     * SP_CLEAR_LOGIN_TIME holds the start of the settlement period read by
     * ClearUtil.getSummaryLog.
     */
    String SP_CLEAR_LOGIN_TIME = "SP_CLEAR_LOGIN_TIME";

    /**
     * Both values are milliseconds: 10000 and 3000.
     */
    Integer DEFAULT_TIME_OUT = 1000 * 10;
    Integer QERY_ORDER_PEROID = 1000 * 3;
}
