/*
 * Holds a type string and a nested Data record of one QR-code payment.
 */
package com.zalvivel.lfys.entity;

public class FixQrcodeEntity {
	public String type;
	/**
	 * Non-static inner class, so creating a Data needs an enclosing FixQrcodeEntity instance.
	 */
	public class Data{
		public String orderid;
		public String qrname;
		public String paymoney;
		public String addtime;
		public String m_paytype;
		public String remarks;
		public String paytime;
		public int paystatus;
		public String trade_no;
	}
	public Data data;
}
