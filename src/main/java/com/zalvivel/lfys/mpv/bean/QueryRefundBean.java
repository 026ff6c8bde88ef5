/*
 * Holds a refund query response: the original order number, both refund numbers, and the refund
 * history as RefundDetailBean.RefundBean entries.
 */
package com.zalvivel.lfys.mpv.bean;

import java.util.List;

public class QueryRefundBean extends BaseListBean {
    public String orderid;//原定单号
    public String mch_refund_no;//商户退款订单号;与退款订单号二者必须传一个值(订单号或退款单号)
    public String refund_no;//退款订单号;与商户退款订单号二者必须传一个值;如果退款已完成,订单被对账程序处理完成,退款单号会发生变化,需重新查询退款单号,进行原单查询
    public List<RefundDetailBean.RefundBean> lists;//退款历史列表

}
