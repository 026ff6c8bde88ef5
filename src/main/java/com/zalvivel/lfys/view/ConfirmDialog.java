package com.zalvivel.lfys.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.WindowManager;

/**
 * 确认框：“确定”执行positiveEvent，“取消”关闭。
 * 用Application的Context弹出时须先调用setSystemWindow()
 */
public class ConfirmDialog {
    private Context context;
    private String title;
    private String message;
    private DialogInterface.OnClickListener positiveEvent;
    private boolean systemWindow = false;

    public ConfirmDialog(Context context) {
        this(context, null);
    }

    /**
     * @param title 标题，null时为“提示”
     */
    public ConfirmDialog(Context context, String title) {
        this.context = context;
        this.title = title == null ? "提示" : title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveEvent(DialogInterface.OnClickListener positiveEvent) {
        this.positiveEvent = positiveEvent;
    }

    /**
     * 以系统悬浮窗口显示（需要悬浮窗权限）
     */
    public void setSystemWindow() {
        systemWindow = true;
    }

    public void show() {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", positiveEvent)
                .setNegativeButton("取消", null)
                .create();
        if (systemWindow) {
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
    }
}
