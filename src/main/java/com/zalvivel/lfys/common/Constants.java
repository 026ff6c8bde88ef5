/*
 * Shared constant values for the app, grouped by use: request method names such as
 * pay.comm.barcode, payment channel names, dotted suffixes for building names, storage keys,
 * intent extra keys, defaults for encoding, timeouts and receipt titles, and feature flags. It
 * holds no logic and only names values that other code reads.
 */
package com.zalvivel.lfys.common;

/**
 * Every field of an interface is implicitly public, static and final, so the int, boolean and
 * String values here are compile-time constants copied into each class that uses them; changing
 * one means recompiling those classes.
 */
public interface Constants {
	public static final int PAGESIZE = 10;
	/**
	 * Method names for payment operations, written as dot-separated words.
	 */
	public static final String pay_comm_barcode = "pay.comm.barcode";
	public static final String pay_comm_qrcode = ".comm.qrcode";
	public static final String pay_comm_query_order = "pay.comm.query_order";
	public static final String pay_comm_query_refund = "pay.comm.query_refund";
	public static final String pay_comm_refund_order = "pay.comm.refund_order";
	public static final String pay_comm_cancel_order = "pay.comm.cancel_order";
	public static final String pay_comm_finish_order = "pay.comm.finish_order";
	public static final String pay_comm_query_deposit = "pay.comm.query_deposit";

	public static final String staff_login = "staff.login";
	public static final String order_list = "order.list";
	public static final String orderid = "orderId";
	public static final String summary_list = "summary.list";
	public static final String mer_service = "mer.service";
	public static final String mer_gather = "mer.gather";
	public static final String mer_staff = "mer.staff";
	public static final String mer_summary = "mer.summary";
	/**
	 * Lowercase payment channel names; BESTPAY's value is "best", not its field name, so code that
	 * matches on text must use the value.
	 */
	public static final String ALIPAY = "alipay";
	public static final String WXPAY = "wxpay";
	public static final String UNPAY = "unpay";
	public static final String BDPAY = "bdpay";
	public static final String BESTPAY = "best";

	/**
	 * Each suffix carries its own leading dot, so ALIPAY + BARCODE gives "alipay.barcode" with no
	 * separator added by the caller.
	 */
	public static final String BARCODE = ".barcode";
	public static final String QUERY_ORDER = ".query_order";
	public static final String QUERY_REFUND = ".query_refund";
	public static final String REFUND_ORDER = ".refund_order";
	public static final String QRCODE = ".qrcode";


	/**
	 * A String, not a number, so any arithmetic on it needs parsing first.
	 */
	public static final String TEST_MONEY = "0.01";
	/**
	 * Storage key names; for several of them the value differs from the field name, e.g.
	 * SP_COMPANY holds "COMPANY", so stored data is found under the value, not the field name.
	 */
	public static final String SP_COMPANY = "COMPANY";
	public static final String SP_DEVICENAME = "DEVICENAME";
	public static final String SP_JOB = "JOB";
	public static final String SP_NICKNAME = "NICKNAME";
	public static final String SP_SHOPNAME = "SHOPNAME";
	public static final String SP_STAFF = "SP_STAFF";
	public static final String SP_SHOP_STAFF = "SP_SHOP_STAFF";
	public static final String SP_SN = "SP_SN";
	public static final String REMEBER_USERNAME = "REMEBER_USERNAME";
	public static final String REMEBER_PASSWORD = "REMEBER_PASSWORD";
	public static final String IS_REMEBER_USERNAME = "IS_REMEBER_USERNAME";
	public static final String SP_USERNAME = "SP_USERNAME";
	public static final String SP_APP_KEY = "APP_KEY";
	public static final String SP_APP_SECRET_KEY = "APP_SECRET_KEY";
	public static final String SP_SELLER_KEY = "SELLER_KEY";
	public static final String SP_SELLER_SECRET_KEY = "SELLER_SECRET_KEY";
	public static final String SP_PASSWORD = "SP_PASSWORD";
	public static final String SP_USER_ID = "SP_USER_ID";
	public static final String SP_MERCHANT_ID = "SP_MERCHANT_ID";
	public static final String SP_TARGET = "SP_TARGET";
	public static final String SP_LAUNCH_TIME = "SP_LAUNCH_TIME";
	public static final String SP_LOGIN_TIME = "SP_LOGIN_TIME";
	public static final String SP_ISFIRST_LAUNCH_APP = "SP_ISFIRST_LAUNCH_APP";
	/**
	 * Declared without final, but interface fields are final anyway, so neither CLIENT_ID nor
	 * PLATFORM_ID can be reassigned at run time.
	 */
	public static int CLIENT_ID = 8;
	public static String PLATFORM_ID = "YOUR_PLATFORM_ID";
	/**
	 * Integer rather than int, so this field and DEFAULT_TIME_OUT are boxed objects, not
	 * compile-time constants, and are not copied into calling classes.
	 */
	public static final Integer LAUNCH_DELAY_MILLS = 1500;
	public static final String GOOD_NAME = "样例收银";
	public static final String ALIPASS = "aliPass";
    public static final String WXPASS = "wxPass";
    public static final String PLATFASS = "platPass";
	

	public static final String DEFAULT_ENCODING = "UTF-8";
	/**
	 * 10 * 1000 evaluates to 10000.
	 */
	public static final Integer DEFAULT_TIME_OUT = 10 * 1000;
	public static final String PROGRESS_LOADING_MSG = "加载中";
	
	
	/**
	 * Uppercase channel names, a separate set from the lowercase ones above; "BD_PAY" and "bdpay"
	 * are different strings.
	 */
	public static final String BD_PAY = "BD_PAY";
	public static final String ALI_PAY = "ALI_PAY";
	public static final String WX_PAY = "WX_PAY";
	public static final String SP_BD_C = "BD_C";
	public static final String SP_WX_C = "WX_C";
	public static final String SP_ALI_C = "ALI_C";
	public static final String SP_TYPE = "SP_TYPE";
	public static final String SP_QRCODE_DEFAULT = "SP_QRCODE_DEFAULT";
	public static final String SP_PAY_DEFAULT = "SP_PAY_DEFAULT";
	public static final String SP_ALIAS = "SP_ALIAS";
	public static final String SP_ALIAS_JPUSH = "SP_ALIAS_JPUSH";//别名
	public static final String SP_PRINT_PERIOD = "SP_PRINT_PERIOD";
	public static final String SP_TRUENAME = "SP_TRUENAME";//true_name
	public static final String bugly_id = "YOUR_BUGLY_APP_ID";
	
	public static final String INTENT_ORDERID = "INTENT_ORDERID";
	public static final String INTENT_ENTITY = "INTENT_ENTITY";
	public static final String INTENT_GOODS_DETAIL = "INTENT_GOODS_DETAIL";
	public static final String INTENT_SP = "INTENT_SP";
	public static final String INTENT_IS_PREPAY = "INTENT_IS_PREPAY";
	public static final String INTENT_CARD_NUM = "INTENT_CARD_NUM";
	/**
	 * These reuse the values of SP_USERNAME and SP_PASSWORD, so both pairs of names read and write
	 * the same stored entries.
	 */
	public static final String SP_OWNER_USERNAME = "SP_USERNAME";
	public static final String SP_OWNER_PASSWORD= "SP_PASSWORD";
	public static final String merchant_alliance_title_default="商户联";
	public static final String customer_alliance_title_default="顾客联";

	public static final String SP_RULE = "SP_RULE";
	public static final String SP_XL_KEY = "SP_XL_KEY";
	/**
	 * Set to false, so any branch guarded by this flag stays switched off.
	 */
	public static final boolean IS_SUPPORT_UNIONPAY = false;//是否支持银联

}
