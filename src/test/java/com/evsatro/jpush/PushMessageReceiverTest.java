/*
 * Drives the app's push receiver the way the push service would, by broadcasting
 * notification-received intents with a title, an alert text and an extras JSON, then waits for
 * what the receiver visibly does. Before each test, `listenToSounds` raises the media volume and
 * installs a media-info provider that records every data source a media player opens into the
 * shared static `sounds` list. Each test compares that list with raw-resource URIs built by
 * `sound`, reads shown dialogs through the Robolectric shadows, and counts receiver log rows in
 * the LitePal table with `logs`. Tests that expect sound first switch the `notification_sound`
 * preference on.
 */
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
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.AppTest;
import com.evsatro.global.GlobalVariables;
import com.evsatro.model.User;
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

    public static void push(String title, String content, String extras) {
        // The intent is limited to the app's own package so only its receivers get it; any of the
        // three extras may be null, which the no-extras test relies on.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title)
                .putExtra(JPushInterface.EXTRA_ALERT, content)
                .putExtra(JPushInterface.EXTRA_EXTRA, extras));
    }

    public static String extras(String event) {
        // Expiry is in whole seconds, 60 s ahead. For example, 10,000,500 ms becomes 10,000 s
        // after integer division, then 10,060. The message field is the text the spoken-event test
        // expects in its dialog.
        return "{\"event\":\"" + event + "\",\"expire\":\"" + (System.currentTimeMillis() / 1000 + 60) + "\",\"message\":\"请尽快取餐\"}";
    }

    /** The sounds the app opened. */
    public static List<DataSource> sounds = new ArrayList<>();

    /** Media volume up, and the media player of this machine plays any sound for 1 s. */
    @Before
    public void openSounds() {
        // Runs before every test so no test sees another test's recorded sounds or a zero media
        // volume.
        listenToSounds();
    }

    public static void listenToSounds() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Volume 7 on the music stream; the final 0 passes no UI flags.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // Clears first because the list is static and the provider only ever appends.
        sounds.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            // Reports each source as lasting 1000 ms with no preparation delay, so a played sound
            // finishes almost at once.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    public static DataSource sound(int rawId) {
        Context app = RuntimeEnvironment.getApplication();
        return DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + rawId));
    }

    /** The saved LogEvent rows whose event is like the pattern. */
    public static long logs(String event) {
        // Callers pass a pattern such as `%"C2"%`, which counts every row whose event text
        // contains the quoted event code anywhere.
        return DatabaseUtils.queryNumEntries(LitePal.tableFor(LogEvent.class), "LogEvent", "event LIKE ?", new String[]{event});
    }

    @Test
    public void cancelledOrderRingsShowsTheNoticeAndMarksTheHome() {
        SharedPreferenceUtil.putBoolean("notification_sound", true);
        loginAs(TEL);
        // Every seeded notice gets status "1" before the home loads them.
        for (Object notice : server.list("notices")) {
            ((JSONObject) notice).put("status", "1");
        }
        User courier = GlobalVariables.INSTANCE.getUser();
        NormalModeActivity home = start(NormalModeActivity.class);
        View redPoint = home.findViewById(R.id.red_point);
        // The home replaces the global user object when it reloads the courier; waiting for that
        // keeps the push from racing the home's start.
        waitFor(() -> GlobalVariables.INSTANCE.getUser() != courier);

        push("订单已撤销", "订单 1001 已撤销", extras("C2"));
        waitFor(() -> redPoint.getVisibility() == View.VISIBLE);

        // Only the most recent sound is checked, since the home may have played others while
        // starting.
        assertEquals(sound(R.raw.c2c7chexiao), sounds.get(sounds.size() - 1));
        // The receiver keeps its ringtone in a private static field, read here by reflection.
        Ringtone ringtone = ReflectionHelpers.getStaticField(PushMessageReceiver.class, "mRingtone");
        assertTrue(ringtone.isPlaying());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("订单已撤销", shadowOf(dialog).getMessage().toString());
        // Exactly one log row carries the C2 code, so the push was logged once.
        assertEquals(1, logs("%\"C2\"%"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog must open the notification list screen.
        assertEquals(NotificationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void eachEventPlaysItsOwnSound() {
        SharedPreferenceUtil.putBoolean("notification_sound", true);
        // `events` and `raws` are parallel arrays. C7 reuses the C2/C7 cancel sound, G1 and G2
        // share one sound, and C21 plays the chat sound.
        String[] events = {"C1", "C3", "C7", "C10", "C11", "G1", "G2", "C17", "C18", "C21"};
        int[] raws = {R.raw.c1xinzhipaidan, R.raw.c3beituihui, R.raw.c2c7chexiao, R.raw.c10dingdanbeizhuanpai,
                R.raw.c11zidongjiedan, R.raw.g1qunyouxindingdan, R.raw.g1qunyouxindingdan,
                R.raw.c17qucanchaoshi, R.raw.c18songdachaoshi, R.raw.new_chat};
        for (int i = 0; i < events.length; i++) {
            push("通知", "内容", extras(events[i]));
            // Waits for any sound, then checks the latest; the event code is the assertion
            // message, so a failure names the event.
            waitFor(() -> !sounds.isEmpty());
            assertEquals(events[i], sound(raws[i]), sounds.get(sounds.size() - 1));
            // Clearing lets the next round's wait succeed only on that round's own sound.
            sounds.clear();
        }
    }

    @Test
    public void spokenMessageWaitsForTheEngineAndShowsItsText() {
        SharedPreferenceUtil.putBoolean("notification_sound", true);
        // With no existing synthesizer, the receiver has to create a new engine, and the text must
        // wait for that engine's init.
        PushMessageReceiver.mSpeechSynthesizer = null;
        push("语音", "内容", extras("C12"));
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        // The dialog shows the extras' `message`, not the push alert, and it appears before the
        // engine is ready.
        assertEquals("请尽快取餐", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Firing the init callback by hand must make the receiver speak the queued text.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("请尽快取餐", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void expiredMessageIsLoggedButDropped() {
        SharedPreferenceUtil.putBoolean("notification_sound", true);
        // Expiry one second in the past; the extras carry no message.
        push("订单已撤销", "内容", "{\"event\":\"C2\",\"expire\":\"" + (System.currentTimeMillis() / 1000 - 1) + "\"}");
        // Waiting for the log row shows the push was handled before the later checks assert it
        // played nothing and showed no dialog.
        waitFor(() -> logs("%\"C2\"%") == 1);
        assertTrue(sounds.isEmpty());
        assertEquals(null, ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void pushWithoutExtrasEventOrExpireIsStillHandled() {
        SharedPreferenceUtil.putBoolean("notification_sound", true);
        // Three malformed pushes in turn: no extras, an expiry without an event, and an event
        // without an expiry.
        push("通知", "内容", null);
        push("通知", "内容", "{\"expire\":\"" + (System.currentTimeMillis() / 1000 + 60) + "\"}");
        push("新订单", "内容", "{\"event\":\"C1\"}");
        waitFor(() -> !sounds.isEmpty());
        // Checking index 0 also shows that the first two pushes opened no sound.
        assertEquals(sound(R.raw.c1xinzhipaidan), sounds.get(0));
    }

    @Test
    public void userAndChatEventsReachTheHome() {
        loginAs(TEL);
        NormalModeActivity home = start(NormalModeActivity.class);
        // The chat icon is made visible first, so the new-message change below can be observed.
        home.findViewById(R.id.iv_chat).setVisibility(View.VISIBLE);
        push("账户变更", "您的账户已审核", extras("C13"));
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        // For C13 the dialog shows the push alert text.
        assertEquals("您的账户已审核", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

        push("新消息", "内容", extras("C21"));
        // C21 must swap the chat icon to the new-message drawable, checked through the resource id
        // the shadow drawable was created from.
        waitFor(() -> shadowOf(((ImageView) home.findViewById(R.id.iv_chat)).getDrawable()).getCreatedFromResId() == R.drawable.ic_chat_new_msg);
    }
}
