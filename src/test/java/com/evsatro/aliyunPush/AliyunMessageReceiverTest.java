package com.evsatro.aliyunPush;

import android.app.AlertDialog;
import android.content.Intent;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.evsatro.AppTest;
import com.evsatro.util.SharedPreferenceUtil;
import com.example.runfastpeisong.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.evsatro.jpush.PushMessageReceiverTest.listenToSounds;
import static com.evsatro.jpush.PushMessageReceiverTest.logs;
import static com.evsatro.jpush.PushMessageReceiverTest.sound;
import static com.evsatro.jpush.PushMessageReceiverTest.sounds;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AliyunMessageReceiverTest extends AppTest {

    @Before
    public void openSounds() {
        listenToSounds();
    }

    @Test
    public void returnedOrderRingsAndShowsTheNotice() {
        SharedPreferenceUtil.putBoolean("notification_sound", true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MessageReceiver.ACTION_NOTIFICATION)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("title", "订单被退回").putExtra("summary", "内容")
                .putExtra("extraMap", "{\"event\":\"C3\",\"expire\":\"" + (System.currentTimeMillis() / 1000 + 60) + "\"}"));
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        assertEquals(sound(R.raw.c3beituihui), sounds.get(sounds.size() - 1));
        assertEquals("订单被退回", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        assertEquals(1, logs("AliyunPush%C3%"));
    }
}
