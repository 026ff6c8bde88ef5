/*
 * Holds one goods item's id, price, quantity and minimum spend, all as strings.
 */
package com.zalvivel.lfys.entity;

public class GoodsDetailEntity {
	/**
	 * min_consume : 无
	 * item_goods_id : 1231231231231
	 * item_price : 0.01
	 */

	public String min_consume;
	public String item_goods_id;
	public String item_price;
	public String item_quantity;
}
