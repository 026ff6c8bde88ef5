/*
 * Prints refund receipts using order data inherited from PayPrintModule, such as title, orderId,
 * payWay, the amounts and the two timestamps, plus refund fields the caller sets. The public print
 * reads two SharedPreferences flags to choose a merchant copy, a customer copy, both or neither.
 * Each chosen copy goes through the private print with its preference key id and copy title. When
 * both are enabled, the merchant copy prints first and the thread sleeps for delay before the
 * customer copy. The printer handle is stored in printUtil before either copy, because the private
 * print writes only through that field.
 */
package com.zalvivel.lfys.module;

import android.content.Context;
import android.text.TextUtils;

import com.zalvivel.lfys.R;
import com.zalvivel.lfys.util.BluetoothPrintUtil;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.SharedPreferencesUtil;

/**
 * 退款单
 */
public class RefundMoudule extends PayPrintModule {
    public String refundTime = "";//退款时间
    /**
     * Optional preformatted block printed as is between the payment lines and a dashed line, so it
     * must carry its own line breaks; it is skipped when null or empty.
     */
    public String refundDetail;
    public String currentRefund = "";//当前退款
    /**
     * Printed as the running refund total on every copy.
     */
    public String totalRefund = "";//累计退款
    public String refundReason = "";//退款原因
    private String operator = "";//操作员
    /**
     * Appended to each copy's title, e.g. the default "商户联" becomes "商户联[退款单]".
     */
    private String refundOrder = "[退款单]";

    public RefundMoudule(Context context) {
        super(context);
    }

    @Override
    public void print(BluetoothPrintUtil printUtil) {
        // Must be assigned before either copy is printed, since the private print reads the
        // printer from this field.
        this.printUtil = printUtil;
        SharedPreferencesUtil spu = new SharedPreferencesUtil(context);
        //是否打印商户联
        boolean printMerchant = spu.getBoolean(context.getString(R.string.sp_print_merchant_alliance), false);
        if (printMerchant) {
            String mtTitle = spu.getString(context.getString(R.string.sp_merchant_alliance_title), "商户联");
            // The preference key id doubles as the copy marker that the private print compares to
            // decide on a signature line.
            print(R.string.sp_print_merchant_alliance, mtTitle);
            //需要延迟打印
            //是否打印顾客联
            boolean printCustomer = spu.getBoolean(context.getString(R.string.sp_print_customer_alliance), false);
            // The pause happens only when a customer copy follows, so a lone merchant copy returns
            // without waiting.
            if (printCustomer) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        //是否打印顾客联
        boolean printCustomer = spu.getBoolean(context.getString(R.string.sp_print_customer_alliance), false);
        if (printCustomer) {
            String ctTitle = spu.getString(context.getString(R.string.sp_customer_alliance_title), "顾客联");
            print(R.string.sp_print_customer_alliance, ctTitle);
        }
    }

    /**
     * Prints one copy; alliance is expected to be one of the two preference key ids, and only the
     * merchant id adds a signature line.
     */
    private void print(int alliance, String allianceTitle) {
        SharedPreferencesUtil spu = new SharedPreferencesUtil(context);
        // This local name hides the operator field and is built from SP_USERNAME, giving "操作店员:"
        // alone when no user is stored.
        String operator = "操作店员:" + spu.getString("SP_USERNAME", "");
        try {
            printUtil.printAlignment(1);
            printUtil.printLargeText(title);
            printUtil.printLine();
            // Appending to the parameter changes only this copy's title, so the suffix is not
            // added twice when both copies print.
            allianceTitle += refundOrder;

            printUtil.printAlignment(0);
            printUtil.printText(allianceTitle + "\n");
            printUtil.printText("商户:" + spu.getString("NICKNAME", "") + "\n");
            printUtil.printText("门店:" + spu.getString("SHOPNAME", "") + "\n");
            printUtil.printText("收款终端:" + spu.getString("DEVICENAME", "") + "\n");
            printUtil.printText("单号:" + orderId + "\n");//订单号
            // Both order and pay times are stored as timestamps and converted to text through
            // DateUtil.
            printUtil.printText("下单时间:" + DateUtil.timestampToString(addtime) + "\n");
            printUtil.printText("支付方式:" + payWay + "\n");
            printUtil.printText("状态:" + payStatus + "\n");
            printUtil.printText("支付账号:" + buyer + "\n");
            printUtil.printText("支付时间:" + DateUtil.timestampToString(paytime) + "\n");
            printUtil.printDashLine();
            if (!TextUtils.isEmpty(refundDetail)) {
                printUtil.printText(refundDetail);
                printUtil.printText(BluetoothPrintUtil.dashed + "\n");
            }
            printUtil.printText("总金额:" + mMoney + "\n");//总金额(商家)
            printUtil.printText("实收金额:" + priMoney + "\n");//实收金额
            printUtil.printText("累计退款:" + totalRefund + "\n");//累计退款
            printUtil.printDashLine();
            printUtil.printText("打印时间:" + DateUtil.currentDatetime() + "\n");
            printUtil.printText(operator + "\n");
            printUtil.printDashLine();
            // Compares against the resource id, so the customer copy carries no signature line.
            if (alliance == R.string.sp_print_merchant_alliance) {
                printUtil.printText("顾客签名:" + "\n");
            }
            printUtil.printLine(4);

        } catch (Exception e) {

        }
    }

}
