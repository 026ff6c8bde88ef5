/*
 * Formats payment and refund receipts and prints them through a printer service bound over AIDL.
 * init stores the application context and binds the service, and the connection callbacks set or
 * clear the static woyouService. Each receipt method reloads shop, device, staff and copy settings
 * from SharedPreferences through setPrintData, builds a shared list of PrintMould rows, then
 * derives a merchant copy, a customer copy or both, and passes each to print(List). That method
 * hands the rows to a pool thread, which sends alignment, text, line feeds and a raw byte command
 * to the service. init must run before any receipt method, because setPrintData reads mContext.
 */
package com.zalvivel.lfys.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zalvivel.lfys.R;
import com.zalvivel.lfys.mpv.bean.BarCodeBean;
import com.zalvivel.lfys.mpv.bean.OrderListBean;
import com.zalvivel.lfys.mpv.bean.RefundDetailBean;
import com.zalvivel.lfys.mpv.bean.RefundOrderBean;
import com.zalvivel.lfys.mpv.bean.ShopStaffBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import woyou.aidlservice.jiuiv5.IWoyouService;

public class PrintUtil {

    /**
     * Header lines with their labels already prefixed. setPrintData overwrites them before every
     * receipt, so these initial values only last until the first print.
     */
    private String merchant = "";
    private String store = "";
    private String deviceName = "";
    /**
     * Which copies to print. Both receipt methods return early when both flags are false.
     */
    private boolean printMerchant = true;
    private boolean printCustomer = true;
    private boolean printOrderCode = true;
    private String allianceMerchant = Constants.merchant_alliance_title_default;
    private String allianceCustomer = Constants.customer_alliance_title_default;
    private String allianceEnd = "";
    private String operator = "";
    private String printTime = "";

    /**
     * Milliseconds the calling thread sleeps between queuing the merchant copy and the customer
     * copy, and only when both copies are printed.
     */
    private final int PERIOD = 3000; // 打印间隔
    private static PrintUtil printUtil;
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected; print(List)
     * checks it before queuing any job.
     */
    private static IWoyouService woyouService;
    private static Context mContext;
    public static String dashed = "-----------------------------";
    public static String sign = "顾客签名:";

    private PrintUtil() {
    }

    /**
     * Reads the settings again on every receipt, so a change in SharedPreferences takes effect on
     * the next print. printTime is taken at this call, not when the job later reaches the printer.
     */
    private void setPrintData() {
        SharedPreferencesUtil sp = new SharedPreferencesUtil(mContext);
        merchant = "商户:" + sp.getString(Constants.SP_NICKNAME, "");
        store = "门店:" + sp.getString(Constants.SP_SHOPNAME, "");
        deviceName = "收款终端:" + sp.getString(Constants.SP_DEVICENAME, "");
        operator = "操作店员:" + sp.getString(Constants.SP_USERNAME, "");
        printTime = "打印时间:" + new SimpleDateFormat(DateUtil.FORMAT_DATETIME).format(new Date());
        printMerchant = sp.getBoolean(mContext.getString(R.string.sp_print_merchant_alliance), true);
        printCustomer = sp.getBoolean(mContext.getString(R.string.sp_print_customer_alliance), true);
        allianceMerchant = sp.getString(mContext.getString(R.string.sp_merchant_alliance_title), Constants.merchant_alliance_title_default);
        allianceCustomer = sp.getString(mContext.getString(R.string.sp_customer_alliance_title), Constants.customer_alliance_title_default);
        printOrderCode = sp.getBoolean(mContext.getString(R.string.sp_print_order_code), false);
        allianceEnd = sp.getString(mContext.getString(R.string.sp_alliance_end), "");
    }

    /**
     * Keeps the application context so the static field does not hold on to a short-lived one.
     * bindService is asynchronous, so a receipt printed straight after init is dropped until
     * onServiceConnected has set woyouService.
     */
    public static void init(Context context) {
        mContext = context.getApplicationContext();
        initSunmiPrinter();
    }

    // ==== 下面是sunmi打印 =======================================

    private static void initSunmiPrinter() {
        ServiceConnection connService = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                woyouService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                woyouService = IWoyouService.Stub.asInterface(service);
            }
        };
        // An explicit intent by package and action. BIND_AUTO_CREATE starts the service if it is
        // not already running.
        Intent intent = new Intent();
        intent.setPackage("woyou.aidlservice.jiuiv5");
        intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        mContext.bindService(intent, connService, Context.BIND_AUTO_CREATE);
    }

    /**
     * Created on the first call. The single instance holds per-receipt settings that setPrintData
     * overwrites on each print.
     */
    public static PrintUtil getInstance() {
        if (printUtil == null) {
            printUtil = new PrintUtil();
        }
        return printUtil;
    }

    /**
     * 打印订单
     */
    public void print(BarCodeBean data) {
        if (data == null) {
            return;
        }

        // Must come before the check below, because the copy flags are read from SharedPreferences
        // here.
        setPrintData();
        if (!printCustomer && !printMerchant) {
            return;
        }


        // Rows shared by both copies. Each copy is built from a new ArrayList of these rows, so
        // inserting a title into one copy leaves the other unchanged.
        List<PrintMould> content = new ArrayList<>();
        String payTypeTitle = EnumUtil.MPayType.getName(data.getM_paytype());

        content.add(new PrintMould(payTypeTitle, PrintMould.Alignment.CENTER, PrintMould
                .FontSize.LARGE, PrintMould.PrintType.TEXT));
        content.add(new PrintMould(merchant, PrintMould.Alignment.LEFT,
                PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));
        content.add(new PrintMould(store, PrintMould.Alignment.LEFT,
                PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));
        content.add(new PrintMould(deviceName, PrintMould.Alignment.LEFT,
                PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));
        content.add(new PrintMould("单号:" + data.orderid, PrintMould.Alignment.LEFT,
                PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));
        content.add(new PrintMould("下单时间:" + DateUtil.timestampToString(data.order_time),
                PrintMould.Alignment.LEFT, PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));
        content.add(new PrintMould("支付方式:" + payTypeTitle + EnumUtil.PayType.getName(data.paytype),
                PrintMould.Alignment.LEFT, PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));
        content.add(new PrintMould("支付状态:成功", PrintMould.Alignment.LEFT, PrintMould.FontSize
                .NORMAL, PrintMould.PrintType.TEXT));
        content.add(new PrintMould("总金额:" + data.paymoney, PrintMould.Alignment.LEFT,
                PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));
        content.add(new PrintMould("实收金额:" + data.paymoney, PrintMould.Alignment.LEFT,
                PrintMould.FontSize.LARGE, PrintMould.PrintType.TEXT));
        // Only added when the discount text is non-empty, so a receipt without a discount has no
        // empty discount line.
        if (!TextUtils.isEmpty(data.getTotalDiscount())) {
            content.add(new PrintMould("优惠金额:" + data.getTotalDiscount(), PrintMould.Alignment.LEFT,
                    PrintMould.FontSize.LARGE, PrintMould.PrintType.TEXT));
        }
        content.add(new PrintMould("支付账号:" + data.buyer_account, PrintMould.Alignment.LEFT,
                PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));
        content.add(new PrintMould("支付时间:" + DateUtil.timestampToString(data.paytime),
                PrintMould.Alignment.LEFT, PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));
        content.add(new PrintMould(printTime,
                PrintMould.Alignment.LEFT, PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));
        content.add(new PrintMould("订单备注:" + data.remarks,
                PrintMould.Alignment.LEFT, PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));
        content.add(new PrintMould(operator,
                PrintMould.Alignment.LEFT, PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));

        if (printMerchant) {
            List<PrintMould> merchants = new ArrayList<>(content);
            String allianceTitle = allianceMerchant;
            if (data.isReprint) {
                allianceTitle += "(重打)";
            }
            // Index 1 puts the copy title right after the centred pay-type heading and before the
            // merchant line. The dashed line and the signature line go only on the merchant copy.
            merchants.add(1, new PrintMould(allianceTitle, PrintMould.Alignment.LEFT, PrintMould
                    .FontSize.NORMAL, PrintMould.PrintType.TEXT));
            merchants.add(new PrintMould(dashed, PrintMould.Alignment.LEFT, PrintMould.FontSize
                    .NORMAL, PrintMould.PrintType.TEXT));
            merchants.add(new PrintMould(sign, PrintMould.Alignment.LEFT, PrintMould
                    .FontSize.NORMAL, PrintMould.PrintType.TEXT));
            print(merchants);
            // Sleeps on the calling thread, so a caller on the main thread blocks for PERIOD. Each
            // copy runs as its own pool task and the pool has many threads, so this gap is what
            // spaces the two jobs apart. If the thread is interrupted, the customer copy is queued
            // at once.
            if (printCustomer) {
                try {
                    Thread.sleep(PERIOD);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        if (printCustomer) {
            List<PrintMould> customers = new ArrayList<>(content);
            String allianceTitle = allianceCustomer;
            if (data.isReprint) {
                allianceTitle += "(重打)";
            }
            customers.add(1, new PrintMould(allianceTitle, PrintMould.Alignment.LEFT,
                    PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));
            print(customers);
        }
    }

    /**
     * Only orderBean is checked for null. order is read below without a check, so callers must
     * pass a non-null order.
     */
    public void print(OrderListBean.Order order, RefundOrderBean orderBean, RefundDetailBean refundDetailBean) {
        if (orderBean == null) {
            return;
        }
        setPrintData();

        if (!printCustomer && !printMerchant) {
            return;
        }

        // Builds one multi-line string from all refund records, so the whole refund history prints
        // as a single row.
        String refundInfo = "";
        if (refundDetailBean != null) {
            for (RefundDetailBean.RefundBean refundBean : refundDetailBean.lists) {
                String end = "\n" + dashed;
                // Every record ends with a dashed line, and all but the last also get a trailing
                // newline. With two records, the first ends in "\n" + dashed + "\n" and the second
                // in "\n" + dashed, and sunmiPrint adds the final newline after the row. indexOf
                // returns the first equal entry, so this position test assumes that no two records
                // are equal.
                if (refundDetailBean.lists.indexOf(refundBean) < refundDetailBean.lists.size() - 1) {
                    end = "\n" + dashed + "\n";
                }
                // cashier stays empty when the refunding staff member is not found, even if the
                // authorising one is. When both are found and the authoriser has a non-empty mid,
                // the line reads authoriser name + 授权 + staff name.
                ShopStaffBean.StaffBean staff = Global.getStaff(refundBean.mid);
                ShopStaffBean.StaffBean mgrStaff = Global.getStaff(refundBean.auth_mid);
                String cashier = "";
                if (staff != null) {
                    cashier = staff.username;
                    if (mgrStaff != null && !TextUtils.isEmpty(mgrStaff.mid)) {
                        cashier = mgrStaff.username + "授权" + staff.username;
                    }
                }

                refundInfo += "退款时间:" + DateUtil.timestampToString(refundBean.refundtime) + "\n"
                        + "退款金额:" + refundBean.refundmoney + "\n"
                        + "退款原因:" + refundBean.reason + "\n"
                        + "操作员:" + cashier + end;
            }
        }

        List<PrintMould> content = new ArrayList<>();
        String payTypeTitle = EnumUtil.MPayType.getName(order.m_paytype);

        content.add(new PrintMould(payTypeTitle, PrintMould.Alignment.CENTER, PrintMould
                .FontSize.LARGE, PrintMould.PrintType.TEXT));
        content.add(new PrintMould(store, PrintMould.Alignment.LEFT, PrintMould.FontSize
                .NORMAL, PrintMould.PrintType.TEXT));
        content.add(new PrintMould(deviceName, PrintMould.Alignment.LEFT,
                PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));
        content.add(new PrintMould("单号:" + orderBean.orderid, PrintMould.Alignment.LEFT,
                PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));
        content.add(new PrintMould("下单时间:" + DateUtil.timestampToString(order.order_time),
                PrintMould.Alignment.LEFT, PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));
        content.add(new PrintMould("支付方式:" + EnumUtil.PayType.getName(order.paytype),
                PrintMould.Alignment.LEFT, PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));
        content.add(new PrintMould("状态:已退款", PrintMould.Alignment.LEFT, PrintMould.FontSize
                .NORMAL, PrintMould.PrintType.TEXT));
        content.add(new PrintMould("支付金额:" + order.paymoney, PrintMould.Alignment.LEFT, PrintMould
                .FontSize.NORMAL, PrintMould.PrintType.TEXT));
        content.add(new PrintMould("支付账号:" + order.buyer_account, PrintMould.Alignment.LEFT,
                PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));
        content.add(new PrintMould("支付时间:" + DateUtil.timestampToString(order.paytime),
                PrintMould.Alignment.LEFT, PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));
        content.add(new PrintMould(dashed, PrintMould.Alignment.LEFT, PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));
        // Skipped when refundDetailBean is null or its list is empty.
        if (!TextUtils.isEmpty(refundInfo))
            content.add(new PrintMould(refundInfo, PrintMould.Alignment.LEFT, PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));

        content.add(new PrintMould("总金额:" + order.paymoney, PrintMould.Alignment.LEFT, PrintMould
                .FontSize.NORMAL, PrintMould.PrintType.TEXT));
        content.add(new PrintMould("实收金额:" + order.pri_paymoney, PrintMould.Alignment.LEFT,
                PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));
        content.add(new PrintMould("累计退款:" + order.refundmoney, PrintMould.Alignment.LEFT,
                PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));
        content.add(new PrintMould(dashed, PrintMould.Alignment.LEFT, PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));
        content.add(new PrintMould(operator,
                PrintMould.Alignment.LEFT, PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));

        if (printMerchant) {
            List<PrintMould> merchants = new ArrayList<>(content);
            // Refund copies mark their title with [退款单] and never add a reprint suffix.
            merchants.add(1, new PrintMould(allianceMerchant + "[退款单]", PrintMould.Alignment.LEFT,
                    PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));
            // Only the merchant copy ends with the signature line. The dashed line before the
            // operator line is already part of the shared rows.
            merchants.add(new PrintMould(sign, PrintMould.Alignment.LEFT, PrintMould
                    .FontSize.NORMAL, PrintMould.PrintType.TEXT));
            print(merchants);
            if (printCustomer) {
                try {
                    Thread.sleep(PERIOD);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        if (printCustomer) {
            List<PrintMould> customers = new ArrayList<>(content);
            customers.add(1, new PrintMould(allianceCustomer + "[退款单]", PrintMould.Alignment.LEFT,
                    PrintMould.FontSize.NORMAL, PrintMould.PrintType.TEXT));
            print(customers);
        }
    }

    /**
     * 打印内容
     */
    public void print(List<PrintMould> content) {
        // While the service is not connected, the rows are dropped without notice and nothing is
        // kept for a later retry.
        if (woyouService != null) {
            sunmiPrint(content);
        }
    }

    /**
     * The rows are read on a pool thread after this method returns, so the caller must not change
     * the list afterwards. The receipt methods meet this by building a fresh list for each copy.
     */
    private void sunmiPrint(List<PrintMould> content) {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    for (PrintMould mould : content) {
                        int align = mould.alignment.getAlign();
                        woyouService.setAlignment(align, null);
                        if (mould.printType == PrintMould.PrintType.TEXT) {
                            // LARGE rows go through printTextWithFont with an empty typeface and
                            // size 48, and every other text row goes through printText. Each row
                            // gets a newline appended.
                            if (mould.fontSize == PrintMould.FontSize.LARGE) {
                                woyouService.printTextWithFont(mould.text + "\n", "", 48, null);
                            } else {
                                woyouService.printText(mould.text + "\n", null);
                            }
                        } else if (mould.printType == PrintMould.PrintType.BARCODE) {
                            ImageUtil.CreateOneDCode(mould.text);
                        }
                    }
                    // After all rows come five line feeds, then AUTO_CUT as raw bytes. A
                    // RemoteException on any call ends this job, skipping the remaining rows, the
                    // feed and AUTO_CUT.
                    woyouService.lineWrap(5, null);
                    woyouService.sendRAWData(AUTO_CUT, null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sent unchanged through sendRAWData at the end of every job, after the line feeds.
     */
    private final byte AUTO_CUT[] = {0x1D, 0x56, 0x42, 0};
}
