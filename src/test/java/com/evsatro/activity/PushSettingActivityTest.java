/*
 * Checks that the push setting screen's status text follows the system notification permission.
 * Notifications are turned off on the NotificationManager shadow before the screen opens from
 * SettingActivity. The test then checks the app notification settings intent that the row fires.
 * Pausing the controller, enabling notifications and resuming stands in for a return from system
 * settings, and the text must then change. The last row opens PhoneSetUpActivity.
 */
package com.evsatro.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.evsatro.AppTest;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushSettingActivityTest extends AppTest {

    @Test
    public void notificationStatusFollowsTheSystemSettingItOpens() {
        loginAs(TEL);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        start(SettingActivity.class).findViewById(R.id.ll_push_setting).performClick();
        // setup gives back an ActivityController, which lets the test drive pause and resume
        // below.
        ActivityController<PushSettingActivity> push = setup(PushSettingActivity.class, nextStarted());
        TextView status = push.get().findViewById(R.id.tv_notification_status);
        assertEquals("未开启", status.getText().toString());

        push.get().findViewById(R.id.ll_notification).performClick();
        Intent system = nextStarted();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, system.getAction());
        // The settings intent must name this app's package, otherwise the system screen would not
        // open on this app's settings.
        assertEquals(push.get().getPackageName(), system.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // The status only changes after resume, so the screen must read the permission again when
        // it comes back to the front.
        push.pause();
        shadowOf(notifications).setNotificationsEnabled(true);
        push.resume();
        assertEquals("已开启", status.getText().toString());

        push.get().findViewById(R.id.ll_phone_setup).performClick();
        PhoneSetUpActivity phone = start(PhoneSetUpActivity.class, nextStarted());
        assertEquals("接单设置", ((TextView) phone.findViewById(R.id.tv_title)).getText().toString());
    }
}
