/*
 * Countdown label: start runs a Timer task at once and then every second. Each tick posts a
 * message to a Handler on the view's thread, which shows maxTime through format and then
 * decrements it. When maxTime drops below zero, the handler cancels the timer and calls the
 * listener's onFinish.
 */
package com.zalvivel.lfys.view.circleimageview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class TimerTextView extends TextView {
    private Timer timer;
    private int maxTime;
    private String format;
    private TimerTextViewListener listener;

    public TimerTextView(Context context) {
        super(context);
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start()
    {
        if(timer!=null){
            timer.cancel();
            timer=null;
        }

        // With maxTime 3, the ticks at 0, 1, 2 and 3 seconds show 3, 2, 1 and 0, and the tick at 4
        // seconds finishes.
        timer=new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run() {
                Message msg=handler.obtainMessage();
                msg.what=maxTime;
                handler.sendMessage(msg);
            }
        },0,1000);
    }

    public void stop(){
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
    }

    public TimerTextView setListener(TimerTextViewListener listener) {
        this.listener = listener;
        return this;
    }

    public TimerTextView setMaxTime(int maxTime) {
        this.maxTime = maxTime;
        return this;
    }

    public TimerTextView setFormat(String format) {
        this.format = format;
        return this;
    }



    private Handler handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if(maxTime>=0)
            {
                // format needs one integer specifier, such as "%d s". The countdown uses up
                // maxTime and leaves it at -1, so call setMaxTime again before restarting, or the
                // first tick finishes.
                setText(String.format(format,maxTime--));
            }
            else
            {
                timer.cancel();
                if(listener!=null)
                    listener.onFinish();
            }
        }
    };

    public static interface TimerTextViewListener
    {
        void onFinish();
    }
}
