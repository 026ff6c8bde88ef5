/*
 * Prints pre-authorization deposit receipts for bean in up to two copies, chosen by the print
 * preferences. The public print stores the printer in printUtil, which the private print then
 * uses, so the private one only works after that call; bean must also be set first. Each copy is
 * the same receipt with its own title, and only the merchant copy ends with a signature line.
 */
package com.zalvivel.lfys.module;

import android.content.Context;

import com.zalvivel.lfys.R;
import com.zalvivel.lfys.mpv.bean.DepositBillListBean;
import com.zalvivel.lfys.util.BluetoothPrintUtil;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.EnumUtil;
import com.zalvivel.lfys.util.SharedPreferencesUtil;

/**
 * 预授权支付打印
 */
public class DepositPrintModule extends BasePrintModule {
    protected BluetoothPrintUtil printUtil;
    protected Context context;

    public DepositBillListBean.DepositBillBean bean;
    /**
     * Pause in milliseconds between the merchant and customer copies; it blocks the calling
     * thread.
     */
    protected final int delay = 3000;

    public DepositPrintModule(Context context) {
        this.context = context;
    }

    /**
     * 连续打印商户联，顾客联需要间隔3秒
     */
    @Override
    public void print(BluetoothPrintUtil printUtil) {
        this.printUtil = printUtil;
        SharedPreferencesUtil sp = new SharedPreferencesUtil(context);
        //商家联
        if (sp.getBoolean(context.getString(R.string.sp_print_merchant_alliance), false)) {
            // The merchant copy's title falls back to 商户联 when none is saved.
            String merchantTitle = sp.getString(context.getString(R.string.sp_merchant_alliance_title), "商户联");
            this.print(R.string.sp_print_merchant_alliance, merchantTitle);
            //顾客联
            if (sp.getBoolean(context.getString(R.string.sp_print_customer_alliance), false)) {
                try {
                    // The pause happens only when both copies are enabled; with only the customer
                    // copy enabled, it prints at once.
                    Thread.sleep(delay);//延时3秒
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // The customer flag is read again here, so this one check covers both the case after the
        // merchant copy and the customer-only case.
        if (sp.getBoolean(context.getString(R.string.sp_print_customer_alliance), false)) {
            String customerTitle = sp.getString(context.getString(R.string.sp_customer_alliance_title), "顾客联");
            this.print(R.string.sp_print_customer_alliance, customerTitle);
        }
    }

    /**
     * 打印
     *
     * @param sharedPreferenceId 商家联或顾客联
     * @param text               商家联或顾客联文字
     */
    private void print(int sharedPreferenceId, String text) {
        SharedPreferencesUtil sp = new SharedPreferencesUtil(context);
        // The operator name is read from SP_USERNAME for each copy and is empty if unset.
        String operator = "操作店员:" + sp.getString("SP_USERNAME", "");
        try {
            printUtil.printAlignment(1);//居中
            printUtil.printLargeText(EnumUtil.MPayType.getName(bean.m_paytype));
            printUtil.printLine();
            String copyTitle = text;
            // A reprint marks the copy title, for example 商户联(重打).
            if (bean.isReprint) copyTitle += "(重打)";
            printUtil.printAlignment(0);
            printUtil.printLine();
            printUtil.printText(copyTitle + "\n");

            printUtil.printText("商户:" + sp.getString("NICKNAME", "") + "\n");
            printUtil.printText("门店:" + sp.getString("SHOPNAME", "") + "\n");
            printUtil.printText("收款终端:" + sp.getString("DEVICENAME", "") + "\n");
            printUtil.printText("单号:" + bean.orderid + "\n");
            printUtil.printText("下单时间:" + DateUtil.timestampToString(bean.order_time) + "\n");
            printUtil.printText("支付方式:" + EnumUtil.PayType.getName(bean.paytype) + "(预授权)\n");
            // The status line is printed only for paystatus "1"; other statuses leave it out.
            if ("1".equals(bean.paystatus))
                printUtil.printText("支付状态:支付成功\n");

            printUtil.printText("结算状态:" + EnumUtil.Cleartatus.getName(bean.is_pre) + "\n");
            printUtil.printMiddleText("消费金额:" + bean.paymoney + "\n");
            //结算结果显示
            if (EnumUtil.Cleartatus.PAY_SUCCESS.getId().equals(bean.is_pre)) { //已结算
                printUtil.printDashLine();
                printUtil.printMiddleText("业务记录:\n");
                printUtil.printText("冻结金额:" + bean.paymoney + "元\n");
                printUtil.printText("冻结时间:" + DateUtil.timestampToString(bean.paytime) + "\n");
                printUtil.printMiddleText("消费金额:" + bean.pri_paymoney + "元\n");
                // The settlement refund is the frozen amount minus the consumed amount, formatted
                // to two decimals: paymoney "100.00" and pri_paymoney "80.50" print 19.50. A value
                // that is not numeric throws and ends this copy at that point.
                double backMoney = Double.parseDouble(bean.paymoney) - Double.parseDouble(bean.pri_paymoney);
                printUtil.printText("结算退款:" + String.format("%.2f", backMoney) + "元\n");
                printUtil.printText("结算时间:" + DateUtil.timestampToString(bean.pretime) + "\n");
                printUtil.printText("结算备注:" + bean.info + "\n");
                printUtil.printDashLine();
            }
            printUtil.printText("支付账号:" + bean.buyer_account + "\n");
            printUtil.printText("支付时间:" + DateUtil.timestampToString(bean.paytime) + "\n");
            printUtil.printText("打印时间:" + DateUtil.currentDatetime() + "\n");
            printUtil.printText("订单备注:" + bean.remarks + "\n");
            printUtil.printText(operator + "\n");
            printUtil.printDashLine();
            // sharedPreferenceId only decides the signature line: the merchant copy gets it and
            // the customer copy does not.
            if (sharedPreferenceId == R.string.sp_print_merchant_alliance) {
                printUtil.printText("顾客签名:\n");
            }
            printUtil.printLine(4);
        } catch (Exception e) {
        }
    }
}
