package com.zalvivel.lfys.module;

import com.zalvivel.lfys.util.BluetoothPrintUtil;

/**
 * 基类
 */
public abstract class BasePrintModule {
    /**
     * 打印方法
     */
    public abstract void print(BluetoothPrintUtil printUtil);
}
