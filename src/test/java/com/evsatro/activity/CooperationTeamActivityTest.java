/*
 * Tests the cooperation-team screen. A courier who must pick a team (need_select_team 1) cannot
 * back out and is moved to the chosen team. Ending a cooperation is refused while orders are open,
 * and otherwise succeeds and sends the courier to login with the token cleared. An answer that
 * arrives after the screen is destroyed opens no dialog. Join requests are listed only when
 * R.integer.is_oem reads 1. rows lays out the RecyclerView so its children can be read, and the
 * OemBuild shadow changes that one resource for a single test.
 */
package com.evsatro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evsatro.AppTest;
import com.evsatro.global.GlobalVariables;
import com.evsatro.normalMode.activities.NormalModeActivity;
import com.evsatro.util.SharedPreferenceUtil;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CooperationTeamActivityTest extends AppTest {

    /**
     * Logs in, then starts the screen with need_select_team; 1 is the mode where a team must be
     * chosen.
     */
    private CooperationTeamActivity open(String tel, int needSelectTeam) {
        loginAs(tel);
        return start(CooperationTeamActivity.class, new Intent(RuntimeEnvironment.getApplication(), CooperationTeamActivity.class)
                .putExtra("need_select_team", needSelectTeam));
    }

    /** Waits until the list shows the given number of rows and lays them out. */
    private RecyclerView rows(CooperationTeamActivity a, int count) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        // A RecyclerView creates child views only when laid out, so without this 1080 by 1920 pass
        // getChildAt would find no rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private String name(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
    }

    private AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void courierWhoMustChooseCannotLeaveAndSwitchesToTheChosenTeam() {
        CooperationTeamActivity teams = open("13800000003", 1);
        RecyclerView list = rows(teams, 2);
        assertEquals("样例团队", name(list, 0));
        assertEquals("示例团队", name(list, 1));
        // In choose mode the rows show no dismiss button.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btn_dismiss_cooperation).getVisibility());

        // Back is refused with a toast while a team must be chosen, and the activity stays open.
        teams.onBackPressed();
        waitForToast("请选择团队");
        assertFalse(teams.isFinishing());

        // The toast count before the choice lets the wait below demand a new toast after the
        // switch, not the earlier one.
        int toasts = ShadowToast.shownToastCount();
        list.getChildAt(1).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's record must move to team 2 and a new toast must show before the home
        // screen's start is checked.
        waitFor(() -> "2".equals(server.courierByTel("13800000003").getString("team_id")) && ShadowToast.shownToastCount() > toasts);
        assertEquals(NormalModeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void endingACooperationForcesANewLoginUnlessOrdersAreOpen() {
        CooperationTeamActivity teams = open(TEL, 0);
        RecyclerView list = rows(teams, 2);
        // Edit mode shows the dismiss buttons; laying out again rebinds the rows with them.
        teams.findViewById(R.id.btn_edit).performClick();
        list.layout(0, 0, 1080, 1920);

        // Team 1 still has this courier's orders under way: the server refuses and says why.
        list.getChildAt(0).findViewById(R.id.btn_dismiss_cooperation).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's refusal comes back in a second dialog, recognised by its message.
        waitFor(() -> "您在该团队还有未完成的订单，不能解除关联".equals(shadowOf(latestDialog()).getMessage().toString()));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        list.getChildAt(1).findViewById(R.id.btn_dismiss_cooperation).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Ending team 2 succeeds: the success dialog shows, and the server keeps one related team.
        waitFor(() -> "解除成功".equals(shadowOf(latestDialog()).getTitle().toString()));
        assertEquals(1, server.courierByTel(TEL).getJSONArray("relate_teams").size());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Confirming the success dialog starts login and clears the token both in shared
        // preferences and in GlobalVariables.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(SharedPreferenceUtil.getString("token").isEmpty());
        // The in-memory token may be null or empty; either counts as logged out.
        assertTrue(GlobalVariables.INSTANCE.getToken() == null || GlobalVariables.INSTANCE.getToken().isEmpty());
    }

    @Test
    public void anAnswerThatComesAfterLeavingShowsNothing() {
        loginAs(TEL);
        // The controller is kept so the activity's pause, stop and destroy can be driven by hand
        // below.
        ActivityController<CooperationTeamActivity> teams = setup(CooperationTeamActivity.class, null);
        RecyclerView list = rows(teams.get(), 2);
        teams.get().findViewById(R.id.btn_edit).performClick();
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.btn_dismiss_cooperation).performClick();
        AlertDialog confirm = latestDialog();
        // The click, the idle and the destroy all run while this thread holds the lock on server;
        // answered() is called only after it is released.
        synchronized (server) { // the refusal comes after the screen is gone
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            teams.pause().stop().destroy();
        }
        answered();
        // The latest dialog is still the confirmation, so the late refusal opened nothing.
        assertEquals(confirm, latestDialog());
    }

    @Test
    public void courierWhoseOnlyRequestIsPendingSeesNoTeamInThisBuild() {
        // The join requests are listed only in an OEM build (R.integer.is_oem 1); this build has 0.
        server.courierByTel("13800000002").put("team_id", "0");
        // No current team (team_id 0) and one related team still pending (appeal_status 0): the
        // empty view shows, and the list and edit button are hidden.
        server.courierByTel("13800000002").put("relate_teams", JSON.parseArray("[{\"team_id\":\"2\",\"appeal_status\":\"0\"}]"));
        CooperationTeamActivity teams = open("13800000002", 0);
        assertEquals(View.VISIBLE, teams.findViewById(R.id.ll_no_tuandui).getVisibility());
        assertEquals(View.GONE, teams.findViewById(R.id.recycler_view).getVisibility());
        assertEquals(View.GONE, teams.findViewById(R.id.btn_edit).getVisibility());
    }

    /** An OEM build: the app reads R.integer.is_oem as 1. */
    @Implements(Resources.class)
    public static class OemBuild extends ShadowResources {
        /**
         * The shadowed Resources instance, used to read the real value of every other integer.
         */
        @RealObject Resources resources;

        @Implementation
        protected int getInteger(int id) {
            TypedValue value = new TypedValue();
            // Resolves the id through the real resources with references followed; only is_oem is
            // replaced by 1, and every other id returns its stored data.
            resources.getValue(id, value, true);
            return id == R.integer.is_oem ? 1 : value.data;
        }
    }

    @Test
    @Config(shadows = OemBuild.class)
    public void courierWithNoTeamSeesTheJoinRequestsInAnOemBuild() {
        server.courierByTel("13800000002").put("team_id", "0");
        // Two requests in this order: appeal_status 0 must show as under review and -1 as
        // rejected.
        server.courierByTel("13800000002").put("relate_teams", JSON.parseArray("[{\"team_id\":\"1\",\"appeal_status\":\"0\"},{\"team_id\":\"2\",\"appeal_status\":\"-1\"}]"));
        CooperationTeamActivity teams = open("13800000002", 0);
        RecyclerView list = rows(teams, 2);
        assertEquals("样例团队", name(list, 0));
        assertEquals("审核中", ((TextView) list.getChildAt(0).findViewById(R.id.tv_status)).getText().toString());
        assertEquals("被拒绝", ((TextView) list.getChildAt(1).findViewById(R.id.tv_status)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btn_dismiss_cooperation).getVisibility());
        // Without a team, the notice explains that the request awaits the team's approval, and the
        // edit button stays hidden.
        assertEquals("系统已提交您的入驻申请，待团队审核通过后方可达成合作", ((TextView) teams.findViewById(R.id.tv_notice)).getText().toString());
        assertEquals(View.GONE, teams.findViewById(R.id.btn_edit).getVisibility());
    }
}
