/*
 * Counts down on the main thread from a fixed duration, calling onTick with the time left and
 * onFinish when it runs out. start records an absolute stop time on the elapsed-realtime clock and
 * posts the tick runnable. Each tick recomputes the remaining time from that clock, so late ticks
 * do not push the end time back. start, cancel and each tick share the cancelled flag and stop
 * time under the instance lock.
 */
package com.evsatro.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 倒计时：start 后立即并每隔 countDownInterval 毫秒回调 onTick(剩余毫秒)，到时回调 onFinish；
 * cancel 后不再回调
 */
public abstract class CountDownTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopTimeInFuture;
    private boolean cancelled;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized CountDownTimer start() {
        cancelled = false;
        // Removing any pending tick first makes a restart replace the previous countdown instead
        // of running two tick chains.
        handler.removeCallbacks(tick);
        // A zero or negative duration finishes at once, synchronously on the caller's thread, with
        // no onTick.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.post(tick);
        return this;
    }

    public synchronized void cancel() {
        cancelled = true;
        handler.removeCallbacks(tick);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            synchronized (CountDownTimer.this) {
                if (cancelled) {
                    return;
                }
                long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                    return;
                }
                onTick(millisLeft);
                // Checked again because onTick may itself have called cancel.
                if (!cancelled) {
                    // The delay is capped by the time left: with a 1000 ms interval and 300 ms
                    // left, the next run comes after 300 ms and calls onFinish instead of another
                    // onTick.
                    handler.postDelayed(this, Math.min(countDownInterval, millisLeft));
                }
            }
        }
    };
}
