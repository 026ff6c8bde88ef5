/*
 * Prints a generic receipt: the title centred in large text, a blank line, then the content
 * left-aligned and four feed lines. An IOException from the printer ends the receipt where it
 * stopped and is only logged.
 */
package com.zalvivel.lfys.module;

import com.zalvivel.lfys.util.BluetoothPrintUtil;

import java.io.IOException;

/**
 * 通用打印
 */
public class CommonPrintModule extends BasePrintModule {
    public String title;
    public String content;

    @Override
    public void print(BluetoothPrintUtil printUtil) {
        try {
            printUtil.printAlignment(1); //居中
            printUtil.printLargeText(title);
            printUtil.printLine();
            printUtil.printAlignment(0);
            printUtil.printLine();
            printUtil.printText(content);
            printUtil.printLine(4);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
