/*
 * Shows one order passed in as the INTENT_ENTITY extra and lets the user reprint it, start a
 * refund, re-query its status or open its refund details. fillData maps the order's refund and pay
 * status strings onto a status label, colour and button states, then copies amounts, pay type,
 * time, id and remarks into the views. refreshOrder writes fresh status fields into the same order
 * object and calls fillData again. Showing the order also fetches the shop staff list into shared
 * preferences when Global has no staff entry for the order's merchant.
 */
package com.zalvivel.lfys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.mpv.bean.BarCodeBean;
import com.zalvivel.lfys.mpv.bean.MerServiceBean;
import com.zalvivel.lfys.mpv.bean.OrderListBean;
import com.zalvivel.lfys.mpv.bean.ShopStaffBean;
import com.zalvivel.lfys.mpv.presenter.BasePresenter;
import com.zalvivel.lfys.mpv.presenter.CommonPresenter;
import com.zalvivel.lfys.mpv.view.BaseView;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.EnumUtil;
import com.zalvivel.lfys.util.Global;
import com.zalvivel.lfys.util.PrintUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * 订单详情-activity
 */

public class OrderDetailActivity extends BaseActivity {

    @ViewInject(R.id.tv_orderid)
    private TextView tvOrderid;
    @ViewInject(R.id.tv_paytype)
    private TextView tvPaytype;
    @ViewInject(R.id.tv_refund_money)
    private TextView tvRefundMoney;
    @ViewInject(R.id.tv_pay_status)
    private TextView tvPayStatus;
    @ViewInject(R.id.tv_primoney)
    private TextView tvPriMoney;
    @ViewInject(R.id.tv_paymoney)
    private TextView tvPayMoney;
    @ViewInject(R.id.tv_offical_discount)
    private TextView tvOfficalDiscount;
    @ViewInject(R.id.tv_merchant_discount)
    private TextView tvMerchantDiscount;
    @ViewInject(R.id.tv_paytime)
    private TextView tvPaytime;
    @ViewInject(R.id.ll_refund_detail)
    private LinearLayout llRefundDetail;
    @ViewInject(R.id.btn_reprint)
    private Button btnReprint;
    @ViewInject(R.id.btn_refund)
    private Button btnRefund;
    @ViewInject(R.id.tv_remarks)
    private TextView tvRemarks;

    /**
     * The order on screen. It is null when the extra is missing, and then fillData, reprint,
     * refund and refreshOrder return without acting.
     */
    private OrderListBean.Order order;

    @Override
    protected void initViews() {
        super.initViews();
        setTitleText(R.string.order_detail);
        order = (OrderListBean.Order) getIntent().getSerializableExtra("INTENT_ENTITY");
        fillData();
    }

    private void fillData() {
        if (order == null)
            return;

        //获取商户信息
        getShopStaff(order.mid);

        // Defaults set before the status branches: refund detail hidden and reprint disabled. Only
        // the branches below turn them on.
        llRefundDetail.setVisibility(View.GONE);
        btnReprint.setEnabled(false);
        // is_refund is checked before paystatus. "1" shows as voided and "2" as refunded. Any
        // other value falls through to paystatus: "1" paid, "2" failed, anything else pending.
        if ("1".equals(order.is_refund)) {
            tvPayStatus.setText("已撤销");
            tvPayStatus.setTextColor(getResources().getColor(R.color.font_normal));
        } else if ("2".equals(order.is_refund)) {
            btnReprint.setEnabled(true);
            llRefundDetail.setVisibility(View.VISIBLE);
            // A pri_paymoney at or below zero reads as a full refund. Any positive value, such as
            // "5.00", reads as a partial refund.
            if (Double.parseDouble(order.pri_paymoney) <= 0) {
                tvPayStatus.setText("已退款");
            } else {
                tvPayStatus.setText("部分退款");
            }
            tvPayStatus.setTextColor(getResources().getColor(R.color.red_normal));
        } else {
            if ("1".equals(order.paystatus)) {
                tvPriMoney.setText(order.pri_paymoney);
                btnReprint.setEnabled(true);
                // Refund is enabled only while pri_paymoney is above zero; "0.00" leaves the
                // button disabled.
                btnRefund.setEnabled(Double.parseDouble(order.pri_paymoney) > 0);
                tvPayStatus.setText("支付成功");
                tvPayStatus.setTextColor(getResources().getColor(R.color.green_normal));
            } else if ("2".equals(order.paystatus)) {
                tvPriMoney.setText("0.00");
                tvPayStatus.setText("支付失败");
                tvPayStatus.setTextColor(getResources().getColor(R.color.red_normal));
            } else {
                tvPriMoney.setText("0.00");
                tvPayStatus.setText("待支付");
                tvPayStatus.setTextColor(getResources().getColor(R.color.yellow_normal));
            }
        }
        // The pay-type label joins the EnumUtil name for m_paytype with the name for paytype, with
        // no separator.
        tvPaytype.setText(EnumUtil.MPayType.getName(order.m_paytype) + EnumUtil.PayType.getName(order.paytype));
        tvRefundMoney.setText(order.refundmoney);
        tvPayMoney.setText(order.paymoney);
        // Both discounts are shown with a leading minus sign added to the raw string.
        tvOfficalDiscount.setText("-" + order.coupon_fee);
        tvMerchantDiscount.setText("-" + order.storediscount);
        tvPaytime.setText(DateUtil.timestampToString(order.paytime));
        tvOrderid.setText(order.orderid);
        tvRemarks.setText(order.remarks);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_reprint:
                reprint();
                break;
            case R.id.btn_refund:
                refund();
                break;
            case R.id.btn_refresh_order:
                refreshOrder();
                break;
            case R.id.tv_refund_detail:
                // Builds the refund-query service name. With no stored service, MerServiceBean
                // derives it from m_paytype. Otherwise the text after the last dot is replaced, so
                // "a.b.pay" becomes "a.b.query_refund".
                String serviceString = "";
                if (TextUtils.isEmpty(order.service))
                    serviceString = new MerServiceBean(context).getType(order.m_paytype, ".query_refund");
                else
                    serviceString = order.service.substring(0, order.service.lastIndexOf(".")) + ".query_refund";
                Intent intent = new Intent(context, RefundDetailActivity.class);
                intent.putExtra("orderId", order.orderid);
                intent.putExtra("INTENT_SERVICE", serviceString);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 重新打印
     */
    private void reprint() {
        if (order == null)
            return;
        // Only paid orders (paystatus "1") are printed. The order is first converted to the
        // BarCodeBean form that PrintUtil prints.
        if (!"1".equals(order.paystatus))
            return;
        BarCodeBean bean = order.toBarCodeBean();
        PrintUtil.getInstance().print(bean);
    }

    /**
     * 退款
     */
    private void refund() {
        // Returns silently when Global.getRule("3") is false, before any order checks run.
        if (!Global.getRule("3"))
            return;
        if (order == null)
            return;
        if (!"1".equals(order.paystatus))
            return;
        // RefundActivity receives only the order id, under the key orderId.
        Bundle bundle = new Bundle();
        bundle.putString("orderId", order.orderid);
        launchActivity(RefundActivity.class, bundle);
    }

    /**
     * 更新订单状态
     * 请求后台查询订单，并刷新显示
     */
    private void refreshOrder() {
        if (order == null)
            return;

        // Only a successful reply updates the screen. paystatus, coupon_fee, storediscount and
        // paytime are copied onto the shown order, then fillData redraws every view. A failed or
        // null reply leaves the screen as it was.
        BaseView<BarCodeBean> listener = new BaseView<BarCodeBean>() {
            @Override
            public void onDataLoaded(BarCodeBean result) {
                if (result != null && result.isSuccess()) {
                    Global.showToast("更新成功");
                    order.paystatus = result.paystatus;
                    order.coupon_fee = result.coupon_fee;
                    order.storediscount = result.storediscount;
                    order.paytime = result.paytime;
                    fillData();
                }
            }
        };
        BasePresenter<BarCodeBean> presenter = new CommonPresenter<>(listener, context, BarCodeBean.class);
        // TreeMap keeps the request keys in sorted order; the service name travels as a parameter
        // beside the request path.
        Map<String, String> params = new TreeMap<>();
        params.put("service", "pay.comm.query_order");
        params.put("orderid", order.orderid);
        presenter.getData(params, "payapi/pay/query_order");
    }

    /**
     * 获取门店员工信息
     */
    private void getShopStaff(String mid) {
        // The lookup uses order.mid. When Global already has a staff entry for it, no request is
        // made.
        if (Global.getStaff(order.mid) != null)
            return;
        BaseView<ShopStaffBean> listener = new BaseView<ShopStaffBean>() {
            @Override
            public void onDataLoaded(ShopStaffBean result) {
                if (result != null && result.isSuccess()) {
                    // The whole successful reply is stored as JSON under SP_SHOP_STAFF. This fetch
                    // runs with the loading indicator turned off.
                    sputil.putString("SP_SHOP_STAFF", new Gson().toJson(result));
                }
            }
        };

        BasePresenter<ShopStaffBean> presenter = new CommonPresenter<>(listener, context, ShopStaffBean.class);
        presenter.setShowLoading(false);
        Map<String, String> params = new TreeMap<>();
        params.put("service", "mer.staff");
        presenter.getData(params, "bsapi/merchant/mer_staff");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_detail;
    }
}
