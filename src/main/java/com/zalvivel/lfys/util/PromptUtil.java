/*
 * Static helpers that give the user short feedback: plain and centred large toasts, a progress
 * dialog with a frame animation, an exit confirmation and two alert dialogs. showProgressDialog
 * returns the dialog it opens so that the caller can keep it. NetUtil later passes that dialog to
 * closeProgressDialog.
 */
package com.zalvivel.lfys.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvivel.lfys.R;
import com.zalvivel.lfys.activity.BaseActivity;
import com.zalvivel.lfys.view.circleimageview.CustomAlertDialog;

public class PromptUtil {

    //短提示
    public static void toast(Context context, String msg) {

        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    //大字提示,放在中间
    public static void toastBig(Context context, String msg) {

        // Both the inflater and the parent lookup cast context to Activity, so this must be called
        // with an Activity. The inflated big_center_toast view becomes the toast's entire view.
        View toastRoot = ((Activity) context).getLayoutInflater().inflate(R.layout.big_center_toast,
                (ViewGroup) ((Activity) context).findViewById(R.id.toast_layout_root));
        TextView label = (TextView) toastRoot.findViewById(R.id.txt_msg);
        label.setText(msg);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastRoot);
        toast.show();
    }

    /**
     * 显示进度条
     */
    public static Dialog showProgressDialog(Context context, String message) {
        Dialog progressDialog = new Dialog(context, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.progress_loading);
        // Touches outside the dialog do not close it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        ImageView loadImage = (ImageView) progressDialog
                .findViewById(R.id.iv_loading);
        TextView msg = (TextView) progressDialog
                .findViewById(R.id.id_tv_loadingmsg);
        loadImage.setImageResource(R.drawable.loading_process);
        // The animation drawable is loaded from resources, set on the image and started
        // explicitly, because an AnimationDrawable does not run until start is called.
        AnimationDrawable animationDrawable = (AnimationDrawable) context
                .getResources().getDrawable(R.drawable.loading_process);
        loadImage.setImageDrawable(animationDrawable);
        animationDrawable.start();
        msg.setText(message);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * 关闭进度条
     */
    public static void closeProgressDialog(Dialog progressDialog) {
        // Null dialogs and dialogs that are no longer showing are ignored, so a second close after
        // one request has no effect.
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    //退出系统
    public static void ExitSystem(BaseActivity baseAty){
        // The OK listener closes the confirmation and then hands off to ScreenManager's exit. The
        // dialog is declared final so that the listener can reach it.
        final CustomAlertDialog customAlertDialog=new CustomAlertDialog(baseAty,"您确定要 退出吗？");
        customAlertDialog.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customAlertDialog!=null && customAlertDialog.isShowing()){
                    customAlertDialog.dismiss();
                }
                ScreenManager.getInstance().exit();
            }
        });
        customAlertDialog.show();
    }

    public static void showAlertDialog(final Context context, String msg, final boolean isFinish) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("提示").setMessage(msg)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // When isFinish is true, the context is cast to Activity and finished
                        // after the dialog closes, so callers passing true must pass an Activity.
                        if (isFinish)
                            ((Activity) context).finish();
                    }
                });
        // Because the dialog is not cancelable, the back key cannot close it; the button is the
        // only way to dismiss it.
        builder.setCancelable(false);
        builder.show();
    }

    public static void alertSystemDialog(Context context, String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // The window type is set to system alert before show, so the dialog appears as a
        // system-level window rather than inside the activity's window.
        alertDialog.setMessage(msg);
        /** 设置为系统级弹窗 */
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        /** 显示对话框 */
        alertDialog.show();
    }

}
