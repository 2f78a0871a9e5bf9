/*
 * Drives the courier home screen against the in-test server: log in, start the activity, click the
 * tab and state controls, then wait on server records, dialogs, fragments and toasts. One helper
 * picks out the newest showing alert that differs from a given one; another moves the logged-in
 * courier into team 2 with a deposit flag. Tests cover switching between the open-order and
 * my-order tabs, the unread-notice red point, and going to rest directly, by application, or
 * through an off-site confirmation. Others cover a courier with no address being sent to personal
 * info, and the music service, wake lock, job and receivers that live as long as the activity.
 */
package com.evsatro.normalMode.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.AppTest;
import com.evsatro.activity.PersonalInfoActivity;
import com.evsatro.model.MessageEvent;
import com.evsatro.normalMode.fragments.MyOrdersFragment;
import com.evsatro.normalMode.fragments.OpenOrdersFragment;
import com.evsatro.receivers.BatteryReceiver;
import com.evsatro.services.PlayerMusicService;
import com.evsatro.util.AliveJobService;
import com.evsatro.util.JobSchedulerManager;
import com.evsatro.util.SharedPreferenceUtil;
import com.example.runfastpeisong.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NormalModeActivityTest extends AppTest {

    /**
     * Waits until server.state() is non-null before returning the activity, so the tests only
     * click after that point.
     */
    private NormalModeActivity home() {
        NormalModeActivity home = start(NormalModeActivity.class);
        waitFor(() -> server.state() != null);
        return home;
    }

    /**
     * The alert shown before the click is passed in so that an older alert, still reported as
     * latest, is not taken for the new one. Progress dialogs shown during requests are skipped.
     * The one-element array lets the lambda hand the match back.
     */
    private AlertDialog nextAlert(AlertDialog before) {
        AlertDialog[] next = new AlertDialog[1];
        waitFor(() -> (next[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && next[0] != before && next[0].isShowing()
                && !(next[0] instanceof ProgressDialog));
        return next[0];
    }

    private String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Team 2 files state changes as applications, needs attendance within 500 m of 116.420,39.930. */
    private void joinTeam2(int depositPaid) {
        // Used before loginAs in each test that calls it. Passing 0 leaves the deposit unpaid and
        // 1 marks it paid.
        JSONObject courier = server.courierByTel(TEL);
        courier.put("team_id", "2");
        courier.put("deposit_paid", depositPaid);
    }

    @Test
    public void courierSeesOpenOrdersNoticesAndGoesToRest() {
        SharedPreferenceUtil.putBoolean("havesetphone", true); // no push-settings prompt among the dialogs
        loginAs(TEL);
        NormalModeActivity home = home();
        // Waiting for the red point confirms that the default notices hold an unread one.
        waitFor(() -> home.findViewById(R.id.red_point).getVisibility() == View.VISIBLE);
        // Index 0 of the fragment manager is taken as the open-orders tab, which is visible first.
        OpenOrdersFragment open = (OpenOrdersFragment) home.getSupportFragmentManager().getFragments().get(0);
        assertTrue(open.isVisible());

        home.findViewById(R.id.ll_my_order).performClick();
        waitFor(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MyOrdersFragment && f.isVisible()));
        assertFalse(open.isVisible());
        // While my orders is shown, the change-state bar is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.fl_change_state).getVisibility());
        home.findViewById(R.id.ll_open_order).performClick();
        waitFor(open::isVisible);

        // Captured before the click so that nextAlert only accepts a dialog shown after it.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        home.findViewById(R.id.ll_change_state).performClick();
        AlertDialog confirm = nextAlert(before);
        assertEquals("是否确认进入休息状态", message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the rest confirmation the courier's state becomes "-1", and the label then reads
        // as resting. Other tests check that an unchanged state stays "0".
        waitFor(() -> "-1".equals(server.courierByTel(TEL).getString("state")));
        TextView state = home.findViewById(R.id.tv_change_state);
        waitFor(() -> "您当前在休息中".equals(state.getText().toString()));
    }

    @Test
    public void noUnreadNoticeHidesTheRedPoint() {
        // Every notice is given status "1", so no unread notice is left to count.
        server.list("notices").forEach(n -> ((JSONObject) n).put("status", "1"));
        loginAs(TEL);
        View redPoint;
        synchronized (server) { // a push shows the point before the count is answered
            redPoint = start(NormalModeActivity.class).findViewById(R.id.red_point);
            EventBus.getDefault().post(new MessageEvent("showNotification"));
        }
        // The point shown by the push must be hidden again once the count comes back.
        waitFor(() -> redPoint.getVisibility() == View.GONE);
    }

    @Test
    public void unpaidDepositOpensTheDepositDialogOnly() {
        // Team 2 with deposit 0: the tap must open only the deposit dialog, never the change-state
        // dialog.
        joinTeam2(0);
        loginAs(TEL);
        NormalModeActivity home = home();
        home.findViewById(R.id.ll_change_state).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("DepositDialog") != null);
        assertEquals(null, home.getSupportFragmentManager().findFragmentByTag("ChangeStateDialog"));
    }

    @Test
    public void applicationTakesAReasonAndTheFixAndLeavesTheState() {
        // The deposit is paid, so the tap reaches the application dialog. The fix at
        // 116.4201,39.9301 is about 0.0001 degrees from 116.420,39.930, well inside the 500 m
        // circle.
        joinTeam2(1);
        loginAs(TEL);
        fixAt(116.4201, 39.9301);
        NormalModeActivity home = home();
        home.findViewById(R.id.ll_change_state).performClick();
        DialogFragment[] change = new DialogFragment[1];
        // Also waits for the dialog's view, because its buttons are looked up from it.
        waitFor(() -> (change[0] = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ChangeStateDialog")) != null
                && change[0].getView() != null);
        View dialog = change[0].getView();
        // With an empty reason the dialog refuses with a toast asking for one.
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitForToast("请输入原因");
        ((EditText) dialog.findViewById(R.id.et_reason)).setText("身体不适");
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitForToast("已发送申请");
        JSONArray applies = server.list("state_applies");
        // The newest application is the last in the server's list. Its tag begins with the fix's
        // longitude, 116.4201.
        JSONObject apply = applies.getJSONObject(applies.size() - 1);
        assertEquals("身体不适", apply.getString("reason"));
        assertEquals("-1", apply.getString("state"));
        assertTrue(apply.getString("tag").startsWith("116.4201"));
        // An application leaves the courier's own state at "0".
        assertEquals("0", server.courierByTel(TEL).getString("state"));
    }

    @Test
    public void awayFromTheTeamAsksAndThenForcesTheChange() {
        // need_attendance on the first team makes the fix at 116.500,39.990 count as off-site,
        // which brings up a second alert after the first confirm.
        JSONObject team = server.list("teams").getJSONObject(0);
        team.put("need_attendance", 1);
        fixAt(116.500, 39.990);
        loginAs(TEL);
        NormalModeActivity home = home();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        home.findViewById(R.id.ll_change_state).performClick();
        AlertDialog confirm = nextAlert(before);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Chained from the first confirm so that the off-site alert must be a different dialog.
        AlertDialog away = nextAlert(confirm);
        assertEquals("您未在规定地点进行操作\n是否确认进入休息状态", message(away));
        // Nothing changes on the server until the off-site alert is confirmed too.
        assertEquals("0", server.courierByTel(TEL).getString("state"));
        away.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "-1".equals(server.courierByTel(TEL).getString("state")));
        // The forced change stores the fix as "lng,lat" without trailing zeros, so 116.500,39.990
        // becomes "116.5,39.99".
        assertEquals("116.5,39.99", server.courierByTel(TEL).getString("tag"));
    }

    @Test
    public void noFixSendsNoAttendance() {
        // Attendance is required but no fixAt call is made, so locating fails and a toast reports
        // it.
        server.list("teams").getJSONObject(0).put("need_attendance", 1);
        loginAs(TEL);
        NormalModeActivity home = home();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        home.findViewById(R.id.ll_change_state).performClick();
        nextAlert(before).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("定位失败");
        // Once pending requests are answered, the state is still "0", so no change was applied.
        answered();
        assertEquals("0", server.courierByTel(TEL).getString("state"));
    }

    @Test
    public void courierWithoutAddressIsSentToPersonalInfo() {
        // The courier with this number is the one expected to lack an address, so the home screen
        // must start PersonalInfoActivity.
        loginAs("13800000002");
        start(NormalModeActivity.class);
        String wanted = PersonalInfoActivity.class.getName();
        waitFor(() -> {
            // getNextStartedActivity takes intents off Robolectric's queue one at a time, so the
            // wait steps past any activities started earlier.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && next.getComponent() != null && wanted.equals(next.getComponent().getClassName());
        });
    }

    /** The intent of the next service started of the type (null when there is none). */
    public static Intent startedService(Class<?> type) {
        // Drains the application's started-service queue up to and including the first match.
        // Services started before the match are discarded, and a later call only sees services
        // started after it.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && type.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void homeKeepsTheAppAliveUntilItCloses() {
        // the singleton is made again for this test's application (one per process in the app)
        ReflectionHelpers.setStaticField(JobSchedulerManager.class, "mJobManager", null);
        loginAs(TEL);
        // setup returns the controller so that the test can later pause, stop and destroy the
        // activity.
        ActivityController<NormalModeActivity> home = setup(NormalModeActivity.class, null);
        assertTrue(startedService(PlayerMusicService.class) != null);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The first pending job must target AliveJobService and be periodic.
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(AliveJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        // the job brings the music service back
        Robolectric.setupService(AliveJobService.class).onStartJob(null);
        // The earlier start was already consumed by the first startedService call, so this match
        // comes from onStartJob.
        assertTrue(startedService(PlayerMusicService.class) != null);

        // Tearing the activity down must cancel the job, release the wake lock and unregister the
        // battery and screen-off receivers.
        home.pause().stop().destroy();
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
        assertFalse(lock.isHeld());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof BatteryReceiver || w.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)));
    }
}
