/*
 * Wraps one CountDownTimer that forwards each one-second tick, and the finish, to an optional
 * listener. It also tracks in isStart whether a countdown is running: start and cancel set the
 * flag around the timer calls, and the timer's finish clears it.
 */
package com.zennerel.extension.common.utils;

import android.os.CountDownTimer;

import com.zennerel.extension.common.intefaecs.ICountDownListener;

/**
 * A CountDownTimer with a running flag. It ticks every second and can be started again after it
 * finished or was cancelled. It must be created on a thread with a Looper (the main thread);
 * the listener is called on that thread.
 */
public class CountTimeUtils {

    private static final long TICK_INTERVAL_MILLIS = 1000;

    private final CountDownTimer countDownTimer;
    private boolean isStart;

    public CountTimeUtils(long millisInFuture, final ICountDownListener listener) {
        // millisInFuture is fixed here, so every start counts down the same length.
        countDownTimer = new CountDownTimer(millisInFuture, TICK_INTERVAL_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                // Cleared before the listener runs, so the listener may start the timer again.
                isStart = false;
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
    }

    public void start() {
        // The flag is set before the timer starts, so a finish reported during
        // countDownTimer.start still leaves it false.
        isStart = true;
        countDownTimer.start();
    }

    public void cancel() {
        isStart = false;
        countDownTimer.cancel();
    }

    /**
     * True from start() until the timer finishes or is cancelled.
     */
    public boolean isStart() {
        return isStart;
    }

}
