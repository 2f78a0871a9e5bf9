/*
 * Checks that a battery broadcast is turned into a percent and that later log rows carry it. With
 * the home screen open, level 37 on a scale of 50 must become RunFastApplication.batteryLevel 74
 * (37 × 100 / 50). A push with extras C19 then has to produce exactly one log row whose event
 * contains C19 and whose phonebattery is 74.
 */
package com.evsatro.receivers;

import android.content.Intent;
import android.os.BatteryManager;

import com.evsatro.AppTest;
import com.evsatro.application.RunFastApplication;
import com.evsatro.normalMode.activities.NormalModeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.evsatro.jpush.PushMessageReceiverTest.extras;
import static com.evsatro.jpush.PushMessageReceiverTest.push;
import static com.evsatro.model.LogEventTest.rows;
import static org.junit.Assert.assertEquals;

public class BatteryReceiverTest extends AppTest {

    @Test
    public void batteryLevelIsKeptAsPercentAndCarriedByTheLogs() {
        loginAs(TEL);
        start(NormalModeActivity.class);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 50));
        waitFor(() -> RunFastApplication.batteryLevel == 74);
        push("通知", "内容", extras("C19"));
        waitFor(() -> rows("event LIKE ? AND phonebattery = 74", "%C19%") == 1);
    }
}
