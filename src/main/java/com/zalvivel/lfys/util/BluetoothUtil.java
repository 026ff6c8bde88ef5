/*
 * Keeps the chosen Bluetooth printer as a saved address and rebuilds a device from that address on
 * demand. connectDevice stores the address and then prints an empty receipt, so the print path
 * opens the link to the new printer. isPrinter and other callers go back through getPrinter(), so
 * the saved address is the only state these methods share.
 */
package com.zalvivel.lfys.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.text.TextUtils;

import com.zalvivel.lfys.module.BasePrintModule;

/**
 * 蓝牙与所选打印机：选中的打印机按地址记在SP_PRINTER_ADDRESS里
 */
public class BluetoothUtil {
    /** 打开蓝牙请求码，PrintSettingActivity.onActivityResult按它转发结果 */
    public static final int REQUEST_ENABLE_BT = 1;
    private static final String SP_PRINTER_ADDRESS = "SP_PRINTER_ADDRESS";

    /**
     * 当前选择的打印机，没选过或本机没有蓝牙时为null
     */
    public static BluetoothDevice getPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || Global.spUtil == null) {
            return null;
        }
        String address = Global.spUtil.getString(SP_PRINTER_ADDRESS, "");
        // An empty or malformed saved address fails here, for example the default "" when no
        // printer was ever chosen. Only the form XX:XX:XX:XX:XX:XX with upper-case hex passes.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            return null;
        }
        return adapter.getRemoteDevice(address);
    }

    public static boolean isBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * 请求用户打开蓝牙，结果回到activity的onActivityResult(REQUEST_ENABLE_BT, ...)
     */
    public static void openBluetooth(Activity activity) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(intent, REQUEST_ENABLE_BT);
    }

    /**
     * 把已配对的设备设为打印机并连接
     */
    public static void connectDevice(BluetoothDevice device) {
        if (device == null || Global.spUtil == null) {
            return;
        }
        // Saved before printing so that getPrinter() inside the print call already returns this
        // device.
        Global.spUtil.putString(SP_PRINTER_ADDRESS, device.getAddress());
        // print()先连上getPrinter()，空白小票只建立连接
        BluetoothPrintUtil.print(new BasePrintModule() {
            @Override
            public void print(BluetoothPrintUtil printUtil) {
            }
        });
    }

    /**
     * 是否为当前选择的打印机
     */
    public static boolean isPrinter(BluetoothDevice device) {
        BluetoothDevice printer = getPrinter();
        // Compares addresses rather than objects, since getPrinter() builds a new BluetoothDevice
        // on each call.
        return device != null && printer != null && TextUtils.equals(device.getAddress(), printer.getAddress());
    }
}
