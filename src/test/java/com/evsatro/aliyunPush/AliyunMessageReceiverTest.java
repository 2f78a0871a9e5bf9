/*
 * Sends Aliyun push broadcasts to the app's own package. The test checks the sound each event
 * plays, the notice dialog and the log entry. It also checks that pushes with no event or expire
 * are still handled. Opening a notification stops the ringtone and starts the home screen in a
 * fresh task.
 */
package com.evsatro.aliyunPush;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.Ringtone;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.evsatro.AppTest;
import com.evsatro.normalMode.activities.NormalModeActivity;
import com.evsatro.util.SharedPreferenceUtil;
import com.example.runfastpeisong.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static com.evsatro.jpush.PushMessageReceiverTest.listenToSounds;
import static com.evsatro.jpush.PushMessageReceiverTest.logs;
import static com.evsatro.jpush.PushMessageReceiverTest.sound;
import static com.evsatro.jpush.PushMessageReceiverTest.sounds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AliyunMessageReceiverTest extends AppTest {

    @Before
    public void openSounds() {
        // Sound recording, shared with the JPush receiver test, is set up before each test.
        listenToSounds();
    }

    private static void send(String action, String event) {
        // The extras carry a title and summary, plus an event with an expiry 60 seconds ahead in
        // epoch seconds; at 1,000,000,000,000 ms that is 1000000060.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("title", "订单被退回").putExtra("summary", "内容")
                .putExtra("extraMap", "{\"event\":\"" + event + "\",\"expire\":\"" + (System.currentTimeMillis() / 1000 + 60) + "\"}"));
    }

    @Test
    public void returnedOrderRingsAndShowsTheNotice() {
        SharedPreferenceUtil.putBoolean("notification_sound", true);
        send(MessageReceiver.ACTION_NOTIFICATION, "C3");
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        // The sound played last is the returned-order clip.
        assertEquals(sound(R.raw.c3beituihui), sounds.get(sounds.size() - 1));
        // The dialog shows the push title.
        assertEquals("订单被退回", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        // The helper shared with the JPush receiver test is expected to count exactly one log
        // entry matching the C3 pattern.
        assertEquals(1, logs("AliyunPush%C3%"));
    }

    @Test
    public void pushWithoutEventOrExpireIsStillHandled() {
        SharedPreferenceUtil.putBoolean("notification_sound", true);
        // Neither an empty extra map nor an event without expiry may stop handling; the C1 push
        // still plays its clip first.
        for (String extras : new String[]{"{}", "{\"event\":\"C1\"}"}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MessageReceiver.ACTION_NOTIFICATION)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("extraMap", extras));
        }
        waitFor(() -> !sounds.isEmpty());
        assertEquals(sound(R.raw.c1xinzhipaidan), sounds.get(0));
    }

    @Test
    public void openedNotificationStopsTheSoundAndOpensTheHomeAlone() {
        SharedPreferenceUtil.putBoolean("notification_sound", true);
        send(MessageReceiver.ACTION_NOTIFICATION, "C1");
        waitFor(() -> !sounds.isEmpty());
        // The ringtone is read from the receiver's private static field, so the same object can be
        // checked after opening.
        Ringtone ringtone = ReflectionHelpers.getStaticField(AliyunMessageReceiver.class, "mRingtone");
        assertTrue(ringtone.isPlaying());

        send(MessageReceiver.ACTION_NOTIFICATION_OPENED, "C1");
        Intent home = nextStarted();
        assertEquals(NormalModeActivity.class.getName(), home.getComponent().getClassName());
        // Both flags must be set; the mask ignores any others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                home.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Opening the notification stops the ringtone that the first push started.
        assertFalse(ringtone.isPlaying());
    }
}
