package com.zalvivel.lfys.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * 语音播报（系统TextToSpeech，中文）
 */
public class TTSUtil implements TextToSpeech.OnInitListener {
    private static TTSUtil instance;
    private Context context;
    private TextToSpeech tts;
    private boolean ready = false;
    /** 引擎还没初始化好时要播报的文字，初始化完成后补播 */
    private String pending;

    private TTSUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TTSUtil getInstance(Context context) {
        if (instance == null) {
            instance = new TTSUtil(context);
        }
        return instance;
    }

    /**
     * 初始化语音引擎，重复调用无影响
     */
    public synchronized void initialTts() {
        if (tts == null) {
            tts = new TextToSpeech(context, this);
        }
    }

    @Override
    public synchronized void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            tts.shutdown();
            tts = null;
            return;
        }
        tts.setLanguage(Locale.CHINA);
        ready = true;
        if (pending != null) {
            speak(pending);
            pending = null;
        }
    }

    /**
     * 播报文字，排在正在播报的内容之后
     */
    public synchronized void speak(String text) {
        if (text == null) {
            return;
        }
        if (!ready) {
            pending = text;
            initialTts();
            return;
        }
        tts.speak(text, TextToSpeech.QUEUE_ADD, null, String.valueOf(System.currentTimeMillis()));
    }
}
