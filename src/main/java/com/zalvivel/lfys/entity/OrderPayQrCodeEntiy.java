/*
 * Serializable holder for a QR-code payment order: code, trade and order numbers, amount, pay
 * type, image URLs, refund flag and last-modified value, all kept as strings with plain getters
 * and setters.
 */
package com.zalvivel.lfys.entity;

import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * The xUtils Table annotation binds this class to the table order_pay_prcode, so renaming the
 * class keeps the table, but editing this name points at a different one.
 */
@Table(name = "order_pay_prcode")
public class OrderPayQrCodeEntiy implements Serializable{
	/**
	 * Fixed version id: serialized copies stay readable after compatible field changes, as long as
	 * this number is left alone.
	 */
	private static final long serialVersionUID = -5337526743801695435L;
	private String qr_code;
	private String trade_no;
	private String payway;
	private String orderid;
	private String paymoney;
	private String paytype;
	private String pic_url;
	private String is_refund;
	private String static_pic_url;
	public String getStatic_pic_url() {
		return static_pic_url;
	}

	public void setStatic_pic_url(String static_pic_url) {
		this.static_pic_url = static_pic_url;
	}

	/**
	 * Declared after the first getter pair, but still an ordinary stored field like the others.
	 */
	private String lastModify;

	public String getIs_refund() {
		return is_refund;
	}

	public void setIs_refund(String is_refund) {
		this.is_refund = is_refund;
	}

	public String getPaymoney() {
		return paymoney;
	}

	public void setPaymoney(String paymoney) {
		this.paymoney = paymoney;
	}

	public String getPaytype() {
		return paytype;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public String getQr_code() {
		return qr_code;
	}

	public void setQr_code(String qr_code) {
		this.qr_code = qr_code;
	}

	public String getTrade_no() {
		return trade_no;
	}

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}

	public String getPayway() {
		return payway;
	}

	public void setPayway(String payway) {
		this.payway = payway;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getLastModify() {
		return lastModify;
	}

	public void setLastModify(String lastModify) {
		this.lastModify = lastModify;
	}
}
