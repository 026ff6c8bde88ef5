/*
 * Defines SERVER_HOST and the relative API paths that follow it, grouped under the payapi, bsapi,
 * deposit and bank prefixes.
 */
package com.zalvivel.lfys.common;

public interface UrlConfig {
	
	
// 线上地址
 String SERVER_HOST = "https://api2.example/";

	/**
	 * SERVER_HOST ends with a slash and no path begins with one, so plain concatenation such as
	 * SERVER_HOST + qrcode yields a single separator.
	 */
	String qrcode = "payapi/pay/qrcode";
	String barcode="payapi/pay/barcode";
	String query_order="payapi/pay/query_order";
	String query_refund="payapi/pay/query_refund";
	String refund_order="payapi/pay/refund_order";
	String cancel_order="payapi/pay/cancel_order";
	String staff_login="bsapi/merchant/staff_login";
	String order_list="payapi/pay/order_list";
	String summary_list="bsapi/merchant/summary_list";
	String mer_service="bsapi/merchant/mer_service";
	String mer_gather="bsapi/merchant/mer_gather";
	String mer_staff="bsapi/merchant/mer_staff";
	String mer_summary="bsapi/merchant/mer_summary";
	String refund_list="payapi/pay/refund_list";

	/**
	 * Deposit paths reuse the last segment of the pay paths, such as qrcode and query_order, under
	 * the deposit/pay prefix.
	 */
	String deposit_qrcode = "deposit/pay/qrcode";
	String deposit_barcode="deposit/pay/barcode";
	String deposit_query_order="deposit/pay/query_order";
	String deposit_gather="deposit/pay/mer_gather";
	String deposit_cancel_order="deposit/pay/cancel_order";
	String deposit_finish_order="deposit/pay/finish_order";
	String deposit_query_deposit="deposit/pay/query_deposit";
	String deposit_list="deposit/pay/order_list";

	String bank_pay = "payapi/bank/pay";
	String boxpay_config = "payapi/bank/boxpay_config";
	String union_order_list = "payapi/bank/order_list";
	String upd_order = "payapi/bank/upd_order";

	/**
	 * These two are paths like the rest, not full URLs.
	 */
	String mCallbackUrl ="payapi/notify/boxpay";
	String push="bsapi/pos/push";

}
