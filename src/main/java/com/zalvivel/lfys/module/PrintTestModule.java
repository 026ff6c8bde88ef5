/*
 * Prints a fixed sample receipt through the BluetoothPrintUtil passed to print. It prints the
 * title in large text, then the order number, the current time, the payer and a signature line.
 * The order number is the creation time in milliseconds, so each new instance gets a different
 * one.
 */
package com.zalvivel.lfys.module;

import com.zalvivel.lfys.util.BluetoothPrintUtil;
import com.zalvivel.lfys.util.DateUtil;

import java.io.IOException;

public class PrintTestModule extends BasePrintModule {
    //标题
    public String title = "测试标题";
    //订单号
    public String orderId = ""+System.currentTimeMillis();
    //支付时间
    public String payTime = "2017-01-01 14:12:56";
    //支付账号
    public String buyer = "test";
    @Override
    public void print(BluetoothPrintUtil printUtil) {
        try {
            // Replaces the preset pay time with the current time on each call, so the initial
            // value is never printed.
            payTime = DateUtil.currentDatetime();
            printUtil.printAlignment(1);
            printUtil.printLargeText(title);
            printUtil.printLine();
            printUtil.printAlignment(0);
            printUtil.printLine();
            printUtil.printText("订单号:" + orderId + "\n");
            printUtil.printText(payTime + "\n");
            printUtil.printText("付款人:" + buyer + "\n");
            printUtil.printDashLine();
            printUtil.printText("顾客签名:" + "\n");
            printUtil.printLine(4);
        } catch (IOException e) {
            // Failures are only logged, so a print that breaks part-way returns normally.
            e.printStackTrace();
        }
    }
}
