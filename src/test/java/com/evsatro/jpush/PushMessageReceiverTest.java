package com.evsatro.jpush;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.database.DatabaseUtils;
import android.media.AudioManager;
import android.media.Ringtone;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.evsatro.AppTest;
import com.evsatro.activity.NotificationActivity;
import com.evsatro.model.LogEvent;
import com.evsatro.normalMode.activities.NormalModeActivity;
import com.evsatro.util.SharedPreferenceUtil;
import com.example.runfastpeisong.R;

import org.junit.Before;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushMessageReceiverTest extends AppTest {

    static void push(String title, String content, String extras) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title)
                .putExtra(JPushInterface.EXTRA_ALERT, content)
                .putExtra(JPushInterface.EXTRA_EXTRA, extras));
    }

    static String extras(String event) {
        return "{\"event\":\"" + event + "\",\"expire\":\"" + (System.currentTimeMillis() / 1000 + 60) + "\",\"message\":\"请尽快取餐\"}";
    }

    /** The sounds the app opened. */
    static List<DataSource> sounds = new ArrayList<>();

    /** Media volume up, and the media player of this machine plays any sound for 1 s. */
    @Before
    public void openSounds() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        sounds.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    static DataSource sound(int rawId) {
        Context app = RuntimeEnvironment.getApplication();
        return DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + rawId));
    }

    /** The saved LogEvent rows whose event is like the pattern. */
    static long logs(String event) {
        return DatabaseUtils.queryNumEntries(LitePal.tableFor(LogEvent.class), "LogEvent", "event LIKE ?", new String[]{event});
    }

    @Test
    public void cancelledOrderRingsShowsTheNoticeAndMarksTheHome() {
        SharedPreferenceUtil.putBoolean("notification_sound", true);
        loginAs(TEL);
        NormalModeActivity home = start(NormalModeActivity.class);
        
        push("订单已撤销", "订单 1001 已撤销", extras("C2"));
        waitFor(() -> home.findViewById(R.id.red_point).getVisibility() == View.VISIBLE);

        assertEquals(sound(R.raw.c2c7chexiao), sounds.get(sounds.size() - 1));
        Ringtone ringtone = ReflectionHelpers.getStaticField(PushMessageReceiver.class, "mRingtone");
        assertTrue(ringtone.isPlaying());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("订单已撤销", shadowOf(dialog).getMessage().toString());
        assertEquals(1, logs("%C2%"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(NotificationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
