/*
 * Holds one page of refund history. Each RefundBean keeps its amounts, times, reason and status as
 * strings. RefundDetailModule prints one entry through its bean field.
 */
package com.zalvivel.lfys.mpv.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 退款单历史(退款list)
 */
public class RefundListBean extends BaseListBean implements Serializable {

    public List<RefundBean> lists;
    /**
     * As a non-static inner class, each entry is tied to an enclosing list instance, and that
     * instance is serialized along with it.
     */
    public class RefundBean implements Serializable{
        public String is_refund;//是否可以退款
        public String refund_no;//商户退款单号
        public String orderid;//原定单号
        public String refundmoney;//退款金额
        public String pri_paymoney;//实收金额
        public String paymoney;//总金额(商家)
        public String refundtime;//退款时间
        public String service;//退款类型
        public String mid;//用户mid
        public String reason;//退款理由
        public String refund_status;//退款状态 1--待退款;2--退款中;3--退款成功;9--退款失败

    }
}
