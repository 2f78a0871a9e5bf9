/*
 * Checks the LitePal-backed event log kept while the normal-mode home runs. The test seeds one old
 * row and one row dated today, starts the home, and checks that the old row is pruned and today's
 * row kept. It then checks the push registration and connection rows, the row written when a
 * notification is opened, and the row written on destroy. Row counts go through `rows`, a where
 * clause with bound arguments on the LogEvent table.
 */
package com.evsatro.model;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;

import com.evsatro.AppTest;
import com.evsatro.normalMode.activities.NormalModeActivity;
import com.evsatro.util.CommonUtils;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LogEventTest extends AppTest {

    /** The saved rows that match the condition. */
    public static long rows(String where, String... args) {
        // `args` fills the `?` placeholders in order, so the registration-ID check compares values
        // without quoting them into SQL.
        return DatabaseUtils.queryNumEntries(LitePal.tableFor(LogEvent.class), "LogEvent", where, args);
    }

    private static void saveRow(String event, String date) {
        LogEvent row = new LogEvent();
        row.setEvent(event);
        row.setDate(date);
        row.save();
    }

    @Test
    public void homeLogsItsEventsAndDropsOtherDaysRows() {
        Application app = RuntimeEnvironment.getApplication();
        LitePal.deleteAll(LogEvent.class);
        // A row with a fixed old date, which the home must delete; the row dated
        // `CommonUtils.getDate()` must survive.
        saveRow("yesterday", "2000-01-01");
        saveRow("today", CommonUtils.getDate());
        loginAs(TEL);
        ActivityController<NormalModeActivity> home = setup(NormalModeActivity.class, null);
        // Moves the main looper on 2 s so delayed start-up work posted by the home runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> rows("event = 'yesterday'") == 0);
        assertEquals(1, rows("event = 'today'"));
        String id = JPushInterface.getRegistrationID(app);
        // The registration row's event text is the method tag, a tab and the ID, and the ID is
        // also stored in its own column.
        assertEquals(1, rows("event = ? AND registrationid = ?", "PushMessageReceiver.onRegister:\t" + id, id));
        assertEquals(1, rows("event = ? AND usertel = ?", "PushMessageReceiver.onConnected:\ttrue", TEL));

        // Drains every screen the home started, so the next `nextStarted` returns only what the
        // opened-notification broadcast starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens the home opened at start
        }
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName()));
        Intent opened = nextStarted();
        // Permission requests raised from the home's own thread may arrive first, so bridge
        // screens are skipped.
        while (opened.getComponent().getClassName().equals(BridgeActivity.class.getName())) {
            opened = nextStarted(); // a permission request the home's start sent from its own thread
        }
        assertEquals(NormalModeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, rows("event = 'PushMessageReceiver.onNotifyMessageOpened'"));

        home.pause().stop().destroy();
        // Destroying the home logs one row dated today.
        assertEquals(1, rows("event = 'NormalModeActivity onDestroy' AND date = ?", CommonUtils.getDate()));
    }
}
