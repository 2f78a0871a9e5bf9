/*
 * Registers one broadcast receiver for screen-on, screen-off and unlock broadcasts on the given
 * context and forwards each to the listener. The receiver is registered on the first
 * setScreenReceiverListener call, and later calls only swap the listener.
 * stopScreenReceiverListener unregisters it from the same context; after that, setting a listener
 * registers a new receiver.
 */
package com.evsatro.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听亮屏、锁屏、解锁
 */
public class ScreenReceiverUtil {

    private final Context mContext;
    private ScreenStateListener mStateListener;
    private ScreenBroadcastReceiver mScreenReceiver;

    public ScreenReceiverUtil(Context context) {
        // The context is kept as given, not as its application context, so the registration is
        // tied to this context's lifetime.
        this.mContext = context;
    }

    public void setScreenReceiverListener(ScreenStateListener listener) {
        this.mStateListener = listener;
        // The null check keeps the same receiver from being registered twice.
        if (mScreenReceiver == null) {
            mScreenReceiver = new ScreenBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            mContext.registerReceiver(mScreenReceiver, filter);
        }
    }

    public void stopScreenReceiverListener() {
        if (mScreenReceiver != null) {
            mContext.unregisterReceiver(mScreenReceiver);
            // Nulling it allows a later registration and makes a second stop do nothing.
            mScreenReceiver = null;
        }
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before a listener is set, or that have no action, are
            // dropped.
            if (mStateListener == null || intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_ON:
                    mStateListener.onScreenOn();
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    mStateListener.onScreenOff();
                    break;
                case Intent.ACTION_USER_PRESENT:
                    mStateListener.onUserPresent();
                    break;
                default:
                    break;
            }
        }
    }
}
