package com.zalvivel.lfys.entity;

public class MessageEntity {


	/**
	 * type : order
	 * content : 您的二维码(支付宝)收款了100.00元.
	 * params : {"addtime":"1497416565","paytime":"1497416564","orderid":"1134543664827392","paymoney":"100.00","paytype":"1","shopname":"总店","qrname":"支付宝1","remarks":"无","m_paytype":"alipay"}
	 */


	public String type;
	public String content;
	public Params params;

	/**
	 * Params is a non-static inner class and needs an enclosing MessageEntity. Times and amounts
	 * are strings, as in the sample, so parse them before comparing or calculating.
	 */
	public class Params {
		/**
		 * addtime : 1497416565
		 * paytime : 1497416564
		 * orderid : 1134543664827392
		 * paymoney : 100.00
		 * paytype : 1
		 * shopname : 总店
		 * qrname : 支付宝1
		 * remarks : 无
		 * m_paytype : alipay
		 */
		public String addtime;

		public String paytime;
		public String orderid;
		public String paymoney;
		public String paytype;
		public String shopname;
		public String qrname;
		public String remarks;
		public String m_paytype;
		public String buyer_account;
		public String company;
		public String pri_paymoney;
		public String type;
		public String paid;
	}
}
