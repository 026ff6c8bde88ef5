/*
 * Builds and prints a settlement slip for a period. getSummaryLog asks the server for totals. On a
 * successful reply, its callback stamps the period bounds on the bean and calls printClear.
 * printClear runs setData, which copies per-channel amounts and counts into this object's fields,
 * and then print, which turns those fields into slip text for PrintUtil. The fields are the only
 * link between the two steps, so print must run after setData. A listener registered before the
 * reply arrives is told once printing has been handed off.
 */
package com.zalvivel.lfys.util;

import android.content.Context;

import com.zalvivel.lfys.R;
import com.zalvivel.lfys.mpv.bean.GatherBean;
import com.zalvivel.lfys.mpv.presenter.BasePresenter;
import com.zalvivel.lfys.mpv.presenter.CommonPresenter;
import com.zalvivel.lfys.mpv.view.BaseView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ClearUtil {
    /**
     * Each channel keeps a success total, an actual-received (Pri) total, a refund total, and
     * success and refund counts. setData overwrites them and print reads them.
     */
    private double alipay = 0, alipayPri = 0, alipayRefund = 0;
    private int alipayNum = 0, alipayRefundNum = 0;

    private double wxpay = 0, wxpayPri = 0, wxpayRefund = 0;
    private int wxpayNum = 0, wxpayRefundNum = 0;

    /**
     * The bd fields are filled from bean.unpay. They are only updated when that block is present.
     */
    private double bdpay = 0, bdpayPri = 0, bdpayRefund = 0;
    private int bdpayNum = 0, bdpayRefundNum = 0;

    private double bestpay = 0, bestpayPri = 0, bestpayRefund = 0;
    private int bestpayNum = 0, bestpayRefundNum = 0;

    private double cash = 0, cashRefund = 0;
    private int cashNum = 0, cashRefundNum = 0;

    /**
     * These hold formatted strings set in setData, not raw timestamps.
     */
    private String userName = "";
    private String sTime = "";
    private String eTime = "";

    private Context context;
    private ClearListener listener;

    public ClearUtil(Context context) {
        this.context = context;
    }

    public void getSummaryLog() {
        // The period starts at the stored clear time. If none is stored, it starts at the
        // beginning of today as given by DateUtil.
        final String startTime = Global.spUtil.getString(Constants.SP_CLEAR_LOGIN_TIME, DateUtil.getDayForStart(DateUtil.currentDate()));
        // This is the current time in whole seconds. Integer division drops the milliseconds, so
        // 12345678 ms becomes "12345".
        final String endTime = System.currentTimeMillis() / 1000 + "";

        BaseView<GatherBean> view = new BaseView<GatherBean>() {

            @Override
            public void onDataLoaded(GatherBean bean) {
                // On a null or unsuccessful reply nothing is printed and the listener is not
                // called.
                if (bean != null && bean.isSuccess()) {
                    // The bean's bounds are replaced with the local ones because setData formats
                    // bean.sTime and bean.eTime for the slip.
                    bean.sTime = startTime;
                    bean.eTime = endTime;
                    printClear(bean);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            }
        };
        BasePresenter presenter = new CommonPresenter<>(view, context, GatherBean.class);
        Map<String, String> map = new TreeMap<>();

        // The preference defaults to true. When it is on, the summary is requested for this staff
        // account and device serial, with no time bounds in the request. When it is off, the
        // merchant-wide gather is requested for startTime..endTime. In both cases the slip shows
        // startTime and endTime.
        if (Global.spUtil.getBoolean(context.getString(R.string.sp_clear_current_device), true)) {
            map.put("staff_account", Global.spUtil.getString(Constants.SP_USERNAME, ""));
            map.put("guid", Global.getSn());
            map.put("service", Constants.mer_summary);
            presenter.getData(map, "bsapi/merchant/mer_summary");
        } else {

            map.put("order_time_s", startTime);
            map.put("order_time_e", endTime);
            map.put("service", Constants.mer_gather);
            presenter.getData(map, "bsapi/merchant/mer_gather");
        }
    }

    public void printClear(GatherBean bean) {
        setData(bean);
        print();
    }

    /**
     * Every field is parsed from a string. A missing alipay, wxpay, best or cashpay block, or a
     * non-numeric value, throws here before anything is printed.
     */
    private void setData(GatherBean bean) {
        sTime = DateUtil.timestampToString(bean.sTime);
        eTime = DateUtil.timestampToString(bean.eTime);
        userName = Global.spUtil.getString(Constants.SP_USERNAME, "");
        // pri_money is stored as the actual received amount, and succ_money as the gross success
        // amount.
        alipayPri = Double.parseDouble(bean.alipay.pri_money);
        alipay = Double.parseDouble(bean.alipay.succ_money);
        alipayRefund = Double.parseDouble(bean.alipay.ref_money);
        alipayNum = Integer.parseInt(bean.alipay.succ_count);
        alipayRefundNum = Integer.parseInt(bean.alipay.ref_count);
        wxpayPri = Double.parseDouble(bean.wxpay.pri_money);
        wxpay = Double.parseDouble(bean.wxpay.succ_money);
        wxpayRefund = Double.parseDouble(bean.wxpay.ref_money);
        wxpayNum = Integer.parseInt(bean.wxpay.succ_count);
        wxpayRefundNum = Integer.parseInt(bean.wxpay.ref_count);
        // When unpay is absent, the bd fields keep their earlier values: 0 on a new instance, or
        // the previous call's figures.
        if (bean.unpay != null) {
            bdpayPri = Double.parseDouble(bean.unpay.pri_money);
            bdpay = Double.parseDouble(bean.unpay.succ_money);
            bdpayRefund = Double.parseDouble(bean.unpay.ref_money);
            bdpayNum = Integer.parseInt(bean.unpay.succ_count);
            bdpayRefundNum = Integer.parseInt(bean.unpay.ref_count);
        }
        bestpayPri = Double.parseDouble(bean.best.pri_money);
        bestpay = Double.parseDouble(bean.best.succ_money);
        bestpayRefund = Double.parseDouble(bean.best.ref_money);
        bestpayNum = Integer.parseInt(bean.best.succ_count);
        bestpayRefundNum = Integer.parseInt(bean.best.ref_count);

        // For cash, pri_money is stored as the cash amount.
        cash = Double.parseDouble(bean.cashpay.pri_money);
        cashRefund = Double.parseDouble(bean.cashpay.ref_money);
        cashNum = Integer.parseInt(bean.cashpay.succ_count);
        cashRefundNum = Integer.parseInt(bean.cashpay.ref_count);

    }

    private void print() {
        // The header comes from stored merchant, shop and device names plus the operator read in
        // setData.
        String dataTop = "商户:" + Global.spUtil.getString(Constants.SP_NICKNAME, "") + "\n"
                + "门店:" + Global.spUtil.getString(Constants.SP_SHOPNAME, "") + "\n"
                + "收款终端:" + Global.spUtil.getString(Constants.SP_DEVICENAME, "") + "\n"
                + "操作员ID:" + userName + "\n"
                + PrintUtil.dashed + "\n";

        int totalNum = 0;
        double totalMoney = 0;
        double totalPay = 0;
        double totalRefund = 0;
        // A channel appears only if it has payments or refunds. For example, 2 payments totalling
        // 10.00, 1 refund of 3.00 and a received amount of 9.50 add 10, 9.5, 3 and 2 to the four
        // totals. The refund count is not added to totalNum.
        if (alipayNum != 0 || alipayRefundNum != 0) {
            totalMoney += alipay;
            totalPay += alipayPri;
            totalRefund += alipayRefund;
            totalNum += alipayNum;
            dataTop += "支付宝:\n"
                    + "收款：" + alipayNum + "，" + formatMoney(alipay) + "\n"
                    + "退款：" + alipayRefundNum + "，" + formatMoney(alipayRefund) + "\n"
                    + "小计实收金额：" + formatMoney(alipayPri) + "\n"
                    + PrintUtil.dashed + "\n";
        }

        if (wxpayNum != 0 || wxpayRefundNum != 0) {
            totalMoney += wxpay;
            totalPay += wxpayPri;
            totalRefund += wxpayRefund;
            totalNum += wxpayNum;
            dataTop += "微信:\n"
                    + "收款：" + wxpayNum + "，" + formatMoney(wxpay) + "\n"
                    + "退款：" + wxpayRefundNum + "，" + formatMoney(wxpayRefund) + "\n"
                    + "小计实收金额：" + formatMoney(wxpayPri) + "\n"
                    + PrintUtil.dashed + "\n";
        }

        if (bdpayNum != 0 || bdpayRefundNum != 0) {
            totalMoney += bdpay;
            totalPay += bdpayPri;
            totalRefund += bdpayRefund;
            totalNum += bdpayNum;
            dataTop += "云闪付:\n"
                    + "收款：" + bdpayNum + "，" + formatMoney(bdpay) + "\n"
                    + "退款：" + bdpayRefundNum + "，" + formatMoney(bdpayRefund) + "\n"
                    + "小计实收金额：" + formatMoney(bdpayPri) + "\n"
                    + PrintUtil.dashed + "\n";
        }

        if (bestpayNum != 0 || bestpayRefundNum != 0) {
            totalMoney += bestpay;
            totalPay += bestpayPri;
            totalRefund += bestpayRefund;
            totalNum += bestpayNum;
            dataTop += "翼支付:\n"
                    + "收款：" + bestpayNum + "，" + formatMoney(bestpay) + "\n"
                    + "退款：" + bestpayRefundNum + "，" + formatMoney(bestpayRefund) + "\n"
                    + "小计实收金额：" + formatMoney(bestpayPri) + "\n"
                    + PrintUtil.dashed + "\n";
        }

        // The order count covers successful payments only. The slip ends with the period, the
        // print time and a signature line.
        String totalStr = dataTop + "总金额:" + formatMoney(totalMoney) + " 成功订单数:" + totalNum + "\n实收总计:" + formatMoney(totalPay) + " 退款总计:" + formatMoney(totalRefund) + "\n"
                + "开始时间:" + sTime + "\n" + "结束时间:" + eTime + "\n" + "打印时间:" + DateUtil.currentDatetime() + "\n"
                + PrintUtil.dashed + "\n" + "操作员签名:";

        List<PrintMould> list = new ArrayList<>();

        // The list is printed in order: a large centred title, then the whole body as one
        // left-aligned text block.
        list.add(new PrintMould("结算单", PrintMould.Alignment.CENTER, PrintMould.FontSize.LARGE, PrintMould.PrintType.TEXT));
        list.add(new PrintMould(totalStr, PrintMould.Alignment.LEFT, PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));

        PrintUtil.getInstance().print(list);
    }

    /**
     * Rounds to two decimals, so 3.456 becomes "3.46". String.format uses the default locale.
     */
    public String formatMoney(double money) {
        return String.format("%.2f", money);
    }

    /**
     * Only the listener set when a reply arrives is notified, so set it before calling
     * getSummaryLog.
     */
    public void setListener(ClearListener listener) {
        this.listener = listener;
    }

    public interface ClearListener {
        void onSuccess();
    }
}
