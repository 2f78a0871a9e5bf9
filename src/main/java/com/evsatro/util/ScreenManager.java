/*
 * Single shared helper that opens SinglePixelActivity in a new task and later closes it. The
 * activity registers itself when created, and the manager holds it only weakly so it does not keep
 * a destroyed activity alive. finishActivity does nothing if no activity is registered or it has
 * been collected.
 */
package com.evsatro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * 锁屏时打开一个 1 像素的页面让应用留在前台，亮屏或解锁时关掉它
 */
public class ScreenManager {

    private static ScreenManager mScreenManager;
    private final Context mContext;
    private WeakReference<Activity> mActivityRef;

    private ScreenManager(Context context) {
        this.mContext = context.getApplicationContext();
    }

    public static synchronized ScreenManager getScreenManagerInstance(Context context) {
        if (mScreenManager == null) {
            mScreenManager = new ScreenManager(context);
        }
        return mScreenManager;
    }

    /**
     * SinglePixelActivity 创建时登记自己
     */
    void setSingleActivity(Activity activity) {
        mActivityRef = new WeakReference<>(activity);
    }

    public void startActivity() {
        Intent intent = new Intent(mContext, SinglePixelActivity.class);
        // Needed because the application context has no activity task to start in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public void finishActivity() {
        Activity activity = mActivityRef == null ? null : mActivityRef.get();
        if (activity != null) {
            activity.finish();
            // Cleared after finishing, so a second call has nothing to finish.
            mActivityRef = null;
        }
    }
}
