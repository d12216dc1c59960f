/*
 * Counts the ticks of a java.util.Timer and reports a timeout once repeatCount ticks have passed.
 * Each task run posts a NORMAL message; mTimerHandler counts it on its own thread and, when the
 * count is reached, stops and calls the listener. start replaces any task already running. stop
 * cancels it and clears the count. After destroy, start only prints an IllegalStateException.
 */
package com.evtetor.wdeg.widget;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 可重置的计时器
 */
public class CanResetTimer {

    private Timer mTimer;
    private long delay, interval;
    private TimerTask mTimerTask;
    private int count = 0;

    private static final int NORMAL = 0;
    private static final int STOP = 1;
    private static final int RESET = 2;

    /**
     * The no-argument Handler binds to the looper of the thread that creates this object.
     */
    private Handler mTimerHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case NORMAL:
                    count++;
                    // Example: with delay 0, interval 1000 and repeatCount 3, the timeout fires on
                    // the third tick, about 2 s after start. With repeatCount 0, count is already
                    // 1 after the first tick, so no timeout is reported in normal use.
                    if (count == repeatCount) {
                        stop();
                        if (mListener != null) {
                            mListener.onTimeout(CanResetTimer.this);
                        }
                    }
                    break;
            }

        }
    };

    private OnTimingListener mListener;
    private int repeatCount = 0;

    public CanResetTimer(long delay, long interval, int repeatCount) {
        this.delay = delay;
        this.interval = interval;
        mTimer = new Timer();
        // Zero or negative counts are stored as 0.
        this.repeatCount = repeatCount <= 0 ? 0 : repeatCount;
    }

    public void setOnTimingListener(OnTimingListener listener) {
        mListener = listener;
    }

    /**
     * 开始计时
     */
    public void start() {
        // A TimerTask cannot be scheduled twice, so the old task is cancelled and a new one is
        // made each time.
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimerTask = new TimerTask() {

            @Override
            public void run() {

                Message message = new Message();
                message.what = NORMAL;
                mTimerHandler.sendMessage(message);

            }
        };

        try {
            mTimer.schedule(mTimerTask, delay, interval);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * 停止计时
     */
    public void stop() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        reset();
    }

    public void reset() {
        count = 0;
    }

    public void destroy() {
        stop();
        mTimer.cancel();
    }


    public interface OnTimingListener {
        void onTimeout(CanResetTimer canResetTimer);
    }

}
