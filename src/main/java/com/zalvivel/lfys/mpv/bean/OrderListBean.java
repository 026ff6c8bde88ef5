/*
 * Holds one page of orders from an order list. Each Order keeps its payment, discount and refund
 * values as strings. getTotalDiscount sums the coupon and store discounts by the same rules as
 * BarCodeBean. toBarCodeBean copies an order into a new BarCodeBean marked as a reprint.
 */
package com.zalvivel.lfys.mpv.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class OrderListBean extends BaseListBean{

    public List<Order> lists;
    public class Order implements Serializable {
        public String is_refund;//是否可以退款
        public String orderid;//平台订单号
        public String mch_orderid;//商户订单号
        public String trade_no;//三方订单号
        public String paystatus;//支付状态
        public String paymoney;//总金额(商家)
        public String pri_paymoney;//实收金额
        public String refundmoney;//已退款金额
        public String service;// 业务类型
        public String order_time;//下单时间
        public String paytime;//支付完成时间
        public String buyer_account;//支付用户帐号(微信是 openid)
        public String fund_bill_list;//支付宝支付,混合支付币种列表
        public String storediscount;//商家优惠金额
        public String receipt_amount;//用户实付金额, 默认=用户支付金额
        public String coupon_fee;// 优惠券金额, 默认= 0
        public String buyer_pay_amount;// 用户支付金额, 默认= 订单发起时订单金额
                                // (该字段不为空, 才可以使用支付宝优惠券)

        public String m_paytype;//币种
        public String paytype;
        public String bank_type;
        public String mid;//用户mid
        public String shopname;//门店名称(终端名称)
        public String remarks;//订单备注
        public String fix_qrcode;//是否是固定二维码, 1:固定二维码, 0:不是固定二维码

        public String getTotalDiscount(){
            // Example: coupon_fee "2" with storediscount "0.5" gives 2.5, returned as "2.50"; if
            // both are empty, the total is 0 and the result is an empty string.
            double couponFee = TextUtils.isEmpty(coupon_fee) ? 0f : Double.parseDouble(coupon_fee);
            double storeDiscount = TextUtils.isEmpty(storediscount) ? 0f : Double.parseDouble(storediscount);
            double total = couponFee + storeDiscount;
            return total == 0 ? "" : String.format("%.2f", total);
        }

        /**
         * 已有订单转成打印用的BarCodeBean,打印时标为重打
         */
        public BarCodeBean toBarCodeBean() {
            // The fields is_refund, refundmoney, bank_type, mid, shopname and fix_qrcode are not
            // carried over, and the BarCodeBean's point_amount stays null.
            BarCodeBean bean = new BarCodeBean();
            bean.orderid = orderid;
            bean.mch_orderid = mch_orderid;
            bean.trade_no = trade_no;
            bean.paystatus = paystatus;
            bean.paymoney = paymoney;
            bean.pri_paymoney = pri_paymoney;
            bean.service = service;
            bean.order_time = order_time;
            bean.paytime = paytime;
            bean.buyer_account = buyer_account;
            bean.fund_bill_list = fund_bill_list;
            bean.storediscount = storediscount;
            bean.receipt_amount = receipt_amount;
            bean.coupon_fee = coupon_fee;
            bean.buyer_pay_amount = buyer_pay_amount;
            // BarCodeBean keeps m_paytype private, hence the setter instead of direct assignment.
            bean.setM_paytype(m_paytype);
            bean.paytype = paytype;
            bean.remarks = remarks;
            // Set every time, so each bean built here reports itself as a reprint.
            bean.isReprint = true;
            return bean;
        }
    }
}
