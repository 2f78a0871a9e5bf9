/*
 * Receiver that turns battery-change broadcasts into a whole-number percentage kept in the static
 * RunFastApplication.batteryLevel; any other action is ignored.
 */
package com.evsatro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.evsatro.application.RunFastApplication;

/**
 * 记录电量百分比到 RunFastApplication.batteryLevel（注册 ACTION_BATTERY_CHANGED）
 */
public class BatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // A missing level defaults to -1 and is skipped, and a zero scale is skipped rather
            // than divided by, so the stored value keeps its last value; level 45 with scale 50
            // gives 45*100/50 = 90, and integer division drops any fraction.
            if (level >= 0 && scale > 0) {
                RunFastApplication.batteryLevel = level * 100 / scale;
            }
        }
    }
}
