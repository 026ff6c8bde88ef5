package com.zalvivel.lfys.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvivel.lfys.R;

/**
 * 转圈的“加载中”对话框，点外面不关闭
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.progress_dialog);
        setContentView(R.layout.progress_loading);
        setCanceledOnTouchOutside(false);
        ImageView ivLoading = (ImageView) findViewById(R.id.iv_loading);
        AnimationDrawable animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.loading_process);
        ivLoading.setImageDrawable(animation);
        animation.start();
        ((TextView) findViewById(R.id.id_tv_loadingmsg)).setText("加载中");
    }
}
