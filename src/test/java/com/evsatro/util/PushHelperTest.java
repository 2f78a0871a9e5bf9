/*
 * Checks that the home screen registers the courier's push tags on both services, plus an alias on
 * Aliyun, and that logging out from settings clears them. kept reads the string set each push
 * service saved in its preferences file. It gives an empty set when the key is absent, so the
 * logout wait passes whether a key was emptied or removed.
 */
package com.evsatro.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.evsatro.AppTest;
import com.evsatro.activity.SettingActivity;
import com.evsatro.global.GlobalVariables;
import com.evsatro.normalMode.activities.NormalModeActivity;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushHelperTest extends AppTest {

    /** What the JPush ("jpush_standin") or Aliyun ("aliyun_push_standin") stand-in keeps for this device. */
    private static Set<String> kept(String push, String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(push, Context.MODE_PRIVATE).getStringSet(key, new HashSet<>());
    }

    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    @Test
    public void homeSetsTheCourierTagsAndLogoutClearsThem() {
        loginAs(TEL);
        start(NormalModeActivity.class);
        // Ten seconds of main-looper time let any delayed tag setup run before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Set<String> topics = set("courier_1", "team_1");
        waitFor(() -> kept("jpush_standin", "tags").equals(topics) && kept("aliyun_push_standin", "tags").equals(topics)
                && kept("aliyun_push_standin", "aliases").equals(set("courier_1")));
        // The topics are also kept as a JSON array string, and the same string is saved under the
        // "topics" preference.
        assertEquals("[\"courier_1\",\"team_1\"]", GlobalVariables.INSTANCE.getTopics());
        assertEquals(GlobalVariables.INSTANCE.getTopics(), SharedPreferenceUtil.getString("topics"));

        SettingActivity settings = start(SettingActivity.class);
        settings.findViewById(R.id.btn_logout).performClick();
        // Logout only happens after the alert's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> kept("jpush_standin", "tags").isEmpty() && kept("aliyun_push_standin", "tags").isEmpty()
                && kept("aliyun_push_standin", "aliases").isEmpty());
    }
}
