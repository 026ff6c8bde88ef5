package com.zalvivel.lfys.mpv.bean;

import java.util.List;

/**
 * 退款单详情
 */
public class RefundDetailBean extends BaseListBean {

    public List<RefundBean> lists;
    /**
     * This type is not Serializable and cannot be used in place of RefundListBean.RefundBean.
     */
    public class RefundBean{
        public String auth_mid;//具有提现权限管理人的mid,如申请提现,请使用该mid进行提现操作; 为0时说明没有人有提现权限,请联系商户进行设置授权;auth_mid当mid为0或者mid=auth_mid的时候, 进件用户即为授权用户
        public String is_refund;//是否可以退款
        public String refund_no;//商户退款单号
        public String orderid;//原定单号
        public String refundmoney;//退款金额
        public String pri_paymoney;//实收金额
        public String paymoney;//总金额(商家)
        public String refundtime;//退款时间
        public String service;//退款类型
        public String reason;//退款理由
        public String mid;//用户mid
        public String staff;//员工姓名

    }
}
