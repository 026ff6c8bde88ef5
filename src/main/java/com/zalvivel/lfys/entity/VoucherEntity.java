/*
 * Serializable voucher description with validity dates, win limits, budget, brand, item and value
 * details, plus the goods id, price and minimum spend that GoodsDetailEntity also holds. Every
 * field is a String with a plain getter and setter and no checks, so numbers and dates must be
 * parsed by whoever reads them.
 */
package com.zalvivel.lfys.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or removing
 * a field makes older serialized copies fail to load.
 */
public class VoucherEntity implements Serializable{
	/**
	 * start_time : 2017-08-17
	 * end_time : 2017-08-23
	 * relative_time :
	 * user_win_count : -1
	 * user_win_frequen : day
	 * use_instructions : 你的用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条用户条
	 * sku_type : CASH_COUPON
	 * budget_total : 100
	 * brand_name : 人保财险
	 * item_name : 满一百送一张
	 * get_type : 0
	 * sku_name : 现金券
	 * worth_value : 1
	 * min_consume : 无
	 * item_goods_id : 1231231231231
	 * item_price : 0.01
	 */

	private String start_time;
	/**
	 * Dates are kept as text in the form shown in the sample above, not as date objects.
	 */
	private String end_time;
	private String relative_time;
	/**
	 * Numeric-looking values such as this one, including negative ones, stay strings; comparing
	 * them as text orders "10" before "9".
	 */
	private String user_win_count;
	private String user_win_frequen;
	private String use_instructions;
	private String sku_type;
	private String budget_total;
	private String brand_name;
	private String item_name;
	private String get_type;
	/**
	 * worth_value and item_price are not converted to numbers here, so decimal text such as "0.01"
	 * is kept exactly.
	 */
	private String worth_value;
	private String min_consume;
	private String sku_name;
	private String item_goods_id;
	private String item_price;

	/**
	 * Getters return null for any field never set.
	 */
	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getRelative_time() {
		return relative_time;
	}

	public void setRelative_time(String relative_time) {
		this.relative_time = relative_time;
	}

	public String getUser_win_count() {
		return user_win_count;
	}

	public void setUser_win_count(String user_win_count) {
		this.user_win_count = user_win_count;
	}

	public String getUser_win_frequen() {
		return user_win_frequen;
	}

	public void setUser_win_frequen(String user_win_frequen) {
		this.user_win_frequen = user_win_frequen;
	}

	public String getSku_type() {
		return sku_type;
	}

	public void setSku_type(String sku_type) {
		this.sku_type = sku_type;
	}

	public String getUse_instructions() {
		return use_instructions;
	}

	public void setUse_instructions(String use_instructions) {
		this.use_instructions = use_instructions;
	}

	public String getBudget_total() {
		return budget_total;
	}

	public void setBudget_total(String budget_total) {
		this.budget_total = budget_total;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public String getGet_type() {
		return get_type;
	}

	public void setGet_type(String get_type) {
		this.get_type = get_type;
	}

	public String getSku_name() {
		return sku_name;
	}

	public void setSku_name(String sku_name) {
		this.sku_name = sku_name;
	}

	public String getWorth_value() {
		return worth_value;
	}

	public void setWorth_value(String worth_value) {
		this.worth_value = worth_value;
	}

	public String getMin_consume() {
		return min_consume;
	}

	public void setMin_consume(String min_consume) {
		this.min_consume = min_consume;
	}

	public String getItem_goods_id() {
		return item_goods_id;
	}

	public void setItem_goods_id(String item_goods_id) {
		this.item_goods_id = item_goods_id;
	}

	public String getItem_price() {
		return item_price;
	}

	/**
	 * Stores the price text as given; no format or range check happens here.
	 */
	public void setItem_price(String item_price) {
		this.item_price = item_price;
	}
}
