/*
 * Prints the merchant copy of a coupon redemption receipt from code and verifyEntity. Both must be
 * set before print is called, because verifyEntity is dereferenced for the title, type, member
 * name and card number. The operator is the SP_USERNAME preference, or empty if none is saved, and
 * the print time is taken at the moment of printing.
 */
package com.zalvivel.lfys.module;

import android.content.Context;

import com.zalvivel.lfys.entity.resp.VerifyEntity;
import com.zalvivel.lfys.util.BluetoothPrintUtil;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.SharedPreferencesUtil;

import java.io.IOException;

/**
 * 卡券核销打印
 */
public class CouponPrintModule extends BasePrintModule {
    public String code;
    public VerifyEntity verifyEntity;
    private Context context;

    public CouponPrintModule(Context context) {
        this.context = context;
    }

    @Override
    public void print(BluetoothPrintUtil printUtil) {
        try {
            SharedPreferencesUtil sp = new SharedPreferencesUtil(context);
            String operator = sp.getString("SP_USERNAME","");
            printUtil.printAlignment(1); //居中
            printUtil.printLargeText("商户联-卡券核销");
            printUtil.printLine();
            printUtil.printAlignment(0);
            printUtil.printText("卡券名称:\n");
            // The coupon name goes on its own line in medium text below its label.
            printUtil.printMiddleText(verifyEntity.getTitle());
            printUtil.printLine();
            printUtil.printText("核销码:" + code + "\n");
            printUtil.printText("卡券类型:" + verifyEntity.getPasstype() + "\n");
            // The status line is fixed text; nothing here reads the actual state from
            // verifyEntity.
            printUtil.printText("核销状态:已核销\n");
            printUtil.printText("所属会员:" + verifyEntity.getTruename() + "\n");
            printUtil.printText("会员卡号:" + verifyEntity.getCardnum() + "\n");
            printUtil.printText("核销员:" + operator + "\n");
            printUtil.printText("打印时间:" + DateUtil.currentDatetime());
            printUtil.printLine(5);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
