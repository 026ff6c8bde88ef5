/*
 * Prints an ordinary payment receipt in up to two copies, following the same flow as
 * DepositPrintModule: the merchant copy if enabled, a 3-second pause only when the customer copy
 * follows, then the customer copy if enabled. Unlike that module, every printed value comes from
 * the public fields, which the caller fills before print. The private print relies on the
 * printUtil that the public one stores.
 */
package com.zalvivel.lfys.module;

import android.content.Context;
import android.text.TextUtils;

import com.zalvivel.lfys.R;
import com.zalvivel.lfys.util.BluetoothPrintUtil;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.SharedPreferencesUtil;

/**
 * 普通支付
 */
public class PayPrintModule extends BasePrintModule {
    public String title;
    public String orderId;
    /**
     * addtime and paytime are timestamps, converted by DateUtil.timestampToString when printed.
     */
    public String addtime;
    public String payWay;
    public String payType;
    public String mMoney;
    public String priMoney;
    /**
     * Empty by default, so the discount line is left out unless the caller sets a value.
     */
    public String coupondiscount = "";
    /**
     * Empty by default, so an unset status prints 状态: with nothing after it.
     */
    public String payStatus = "";
    public String buyer;
    public String paytime;
    public String remarks;
    /**
     * When true, adds (重打) to each copy's title.
     */
    public boolean isReprint;
    protected BluetoothPrintUtil printUtil;
    protected Context context;
    protected final int delay = 3000;

    public PayPrintModule(Context context) {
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
            String merchantTitle = sp.getString(context.getString(R.string.sp_merchant_alliance_title), "商户联");
            this.print(R.string.sp_print_merchant_alliance, merchantTitle);
            //顾客联
            if (sp.getBoolean(context.getString(R.string.sp_print_customer_alliance), false)) {
                try {
                    // Sleeps on the caller's thread, and only when the customer copy also follows.
                    Thread.sleep(delay);//延时3秒
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Read again so the customer copy prints whether or not the merchant copy was printed
        // first.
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
        // Any exception ends this copy where it stopped and is only logged, and the other copy is
        // still tried.
        try {
            printUtil.printAlignment(1);//居中
            printUtil.printLargeText(title);
            printUtil.printLine();
            String copyTitle = text;
            if (isReprint) copyTitle += "(重打)";
            printUtil.printAlignment(0);
            printUtil.printText(copyTitle + "\n");

            printUtil.printText("商户:" + sp.getString("NICKNAME", "") + "\n");
            printUtil.printText("门店:" + sp.getString("SHOPNAME", "") + "\n");
            printUtil.printText("收款终端:" + sp.getString("DEVICENAME", "") + "\n");
            printUtil.printText("单号:" + orderId + "\n");
            printUtil.printText("下单时间:" + DateUtil.timestampToString(addtime) + "\n");
            printUtil.printText("支付方式:" + payWay + "\n");
            printUtil.printText("状态:" + payStatus + "\n");
            printUtil.printText("总金额:" + mMoney + "\n");
            if (!TextUtils.isEmpty(coupondiscount))
                printUtil.printMiddleText("优惠金额:" + coupondiscount + "\n");
            // 实收金额 shows priMoney, while mMoney is the total printed above it.
            printUtil.printMiddleText("实收金额:" + priMoney + "\n");
            printUtil.printText("支付账号:" + buyer + "\n");
            printUtil.printText("支付时间:" + DateUtil.timestampToString(paytime) + "\n");
            printUtil.printText("打印时间:" + DateUtil.currentDatetime() + "\n");
            printUtil.printText("订单备注:" + remarks + "\n");
            printUtil.printDashLine();
            // Only the merchant copy ends with a signature line before the four feed lines.
            if (sharedPreferenceId == R.string.sp_print_merchant_alliance) {
                printUtil.printText("顾客签名:\n");
            }
            printUtil.printLine(4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
