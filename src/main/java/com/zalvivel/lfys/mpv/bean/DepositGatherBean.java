package com.zalvivel.lfys.mpv.bean;

public class DepositGatherBean extends BaseListBean {
    public String stime;//开始时间
    public String etime;//结束时间
    /**
     * A channel missing from the response stays null, so check it before reading counts.
     */
    public DepositGatherItemBean alipay;//支付宝
    public DepositGatherItemBean wxpay;//微信

    /**
     * Counts and amounts are strings and must be parsed before any sums.
     */
    public class DepositGatherItemBean {
        public String stime;//开始时间
        public String etime;//结束时间
        public String pre_count;//已提交数量
        public String pre_money;//已提交金额
        public String finish_count;//个人交易完成 数量
        public String finish_money;//个人交易完成 金额
        public String cancel_count;//已取消交数量
        public String cancel_money;//已取消交易金额 
        public String succ_count;//汇总 交易完成数量
        public String succ_money;//汇总 交易完成金额
    }
}
