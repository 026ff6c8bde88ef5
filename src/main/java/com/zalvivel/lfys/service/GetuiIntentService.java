package com.zalvivel.lfys.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.activity.HomeActivity;
import com.zalvivel.lfys.entity.FixQrcodeEntity;
import com.zalvivel.lfys.event.ClientIdEvent;
import com.zalvivel.lfys.tts.TTSUtil;
import com.zalvivel.lfys.util.EnumUtil;
import com.zalvivel.lfys.util.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 个推消息服务：收到clientid后发ClientIdEvent（Application据此绑定别名）；
 * 收到透传的固定二维码收款消息后按设置（sp_receive_msg / sp_msg_voice，默认开）通知并语音播报
 */
public class GetuiIntentService extends GTIntentService {
    private static final String CHANNEL_ID = "fix_qrcode";
    private static int notifyId = 0;

    @Override
    public void onReceiveClientId(Context context, final String clientid) {
        // 订阅者在主线程里用Handler重试，所以在主线程发出
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ClientIdEvent(clientid));
            }
        });
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        if (payload == null) {
            return;
        }
        FixQrcodeEntity entity;
        try {
            entity = new Gson().fromJson(new String(payload, "UTF-8"), FixQrcodeEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (entity == null || entity.data == null) {
            return;
        }
        SharedPreferencesUtil sp = new SharedPreferencesUtil(context);
        if (!sp.getBoolean(context.getString(R.string.sp_receive_msg), true)) {
            return;
        }
        String text = EnumUtil.MPayType.getName(entity.data.m_paytype) + "到账" + entity.data.paymoney + "元";
        showNotification(context, entity.data.qrname, text);
        if (sp.getBoolean(context.getString(R.string.sp_msg_voice), true)) {
            TTSUtil.getInstance(context).speak(text);
        }
    }

    private void showNotification(Context context, String qrname, String text) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "固定二维码收款",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("固定二维码收款" + (qrname == null ? "" : "(" + qrname + ")"))
                .setContentText(text)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        nm.notify(++notifyId, builder.build());
    }
}
