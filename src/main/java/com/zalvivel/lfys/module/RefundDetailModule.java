/*
 * Prints a refund slip for the RefundListBean.RefundBean held in bean. The slip shows a heading,
 * the original and refund numbers, the amount in medium text, the refund time, the reason and the
 * operator's real name. getStaff finds that name by parsing the shop staff list cached as JSON in
 * SharedPreferences under SP_SHOP_STAFF and matching on mid. The Context given to the constructor
 * is used only for that lookup.
 */
package com.zalvivel.lfys.module;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalvivel.lfys.mpv.bean.RefundListBean;
import com.zalvivel.lfys.mpv.bean.ShopStaffBean;
import com.zalvivel.lfys.util.BluetoothPrintUtil;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.SharedPreferencesUtil;

import java.io.IOException;

public class RefundDetailModule extends BasePrintModule {
    public RefundListBean.RefundBean bean;
    private Context context;

    public RefundDetailModule(Context context) {
        this.context = context;
    }

    @Override
    public void print(BluetoothPrintUtil printUtil) {
        // Nothing is printed until the caller assigns bean.
        if (null == bean) return;
        try {
            printUtil.printAlignment(1);
            printUtil.printLargeText("退款单");
            printUtil.printLine();

            printUtil.printAlignment(0);
            printUtil.printTextLn("原单号:" + bean.orderid);
            printUtil.printTextLn("退款单号:" + bean.refund_no);
            printUtil.printMiddleText("退款金额:" + bean.refundmoney + "\n");
            printUtil.printTextLn("退款时间:" + DateUtil.timestampToString(bean.refundtime));
            printUtil.printTextLn("退款理由:" + bean.reason);
            printUtil.printTextLn("操作员:" + getStaff(bean.mid));
            printUtil.printLine(4);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Looks up the staff member's real name from the cached staff list
    public String getStaff(String mid) {
        // This empty string is returned when there is no cache, the response is not a success or
        // no staff entry matches, so the operator line then prints with a blank name.
        String staff = "";
        String staffStr = new SharedPreferencesUtil(context).getString("SP_SHOP_STAFF", "");
        if (!TextUtils.isEmpty(staffStr)) try {
            ShopStaffBean shopStaff = new Gson().fromJson(staffStr, ShopStaffBean.class);
            if (null == shopStaff || !shopStaff.isSuccess()) return staff;
            for (ShopStaffBean.StaffBean bean : shopStaff.lists) {
                // The first entry whose mid equals the refund's mid wins.
                if (bean.mid.equals(mid)) {
                    staff = bean.truename;
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception from parsing or the loop lands here, including one from a null list,
            // and the name stays empty.
            e.printStackTrace();
        }
        return staff;
    }
}
