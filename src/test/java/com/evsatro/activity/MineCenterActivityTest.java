/*
 * Tests the courier's mine centre: how it is reached, the profile and daily figures loaded from
 * the fake server, entries that start other screens, refusals for entries the courier may not use,
 * real-name status dialogs, and the mode sheet that switches to campus mode. Each test changes the
 * seeded courier on the server first. It then opens the centre through open, which logs in and
 * starts the screen with mode 0, so the screen loads the changed data.
 */
package com.evsatro.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.AppTest;
import com.evsatro.campus.activities.CampusMainActivity;
import com.evsatro.normalMode.activities.NormalModeActivity;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineCenterActivityTest extends AppTest {

    /** The mine centre as the main screen's centre button opens it (see centreButtonOpensTheMineCentre). */
    private MineCenterActivity open() {
        loginAs(TEL);
        return start(MineCenterActivity.class, new Intent(RuntimeEnvironment.getApplication(), MineCenterActivity.class).putExtra("mode", 0));
    }

    @Test
    public void centreButtonOpensTheMineCentre() {
        loginAs(TEL);
        NormalModeActivity home = start(NormalModeActivity.class);
        home.findViewById(R.id.btn_center).performClick();
        Intent intent = nextStarted();
        assertEquals(MineCenterActivity.class.getName(), intent.getComponent().getClassName());
        MineCenterActivity mine = start(MineCenterActivity.class, intent);
        assertEquals("抢派模式", text(mine, R.id.tv_mode));
        // The name arrives from the server after start, so it is awaited rather than asserted at
        // once.
        waitFor(() -> text(mine, R.id.tv_name).equals("张三"));
    }

    @Test
    public void profileAndTodaysFiguresComeFromTheServer() {
        server.courierByTel(TEL).put("user_name", "张三丰");
        MineCenterActivity mine = open();
        waitFor(() -> text(mine, R.id.tv_name).equals("张三丰"));
        // The phone is shown with its middle four digits masked.
        assertEquals("138****0001", text(mine, R.id.tv_tel));
        waitFor(() -> {
            // Each poll advances the main looper by 1100 ms, so a balance refresh posted with a
            // delay gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            return text(mine, R.id.tv_balance).equals("100.0");
        });
        // The count is only checked to be a whole number, since it depends on the seeded orders.
        assertTrue(text(mine, R.id.tv_count).matches("\\d+"));
    }

    @Test
    public void entriesOpenTheirScreens() {
        MineCenterActivity mine = open();
        // ids and screens are parallel arrays: the entry at index i must start the screen at the
        // same index, so the two must change together.
        int[] ids = {R.id.btn_setting, R.id.ll_personal_info, R.id.tv_level, R.id.tv_reward_punish, R.id.tv_my_appeal, R.id.ll_count, R.id.ll_balance,
                R.id.tv_receipt_payment, R.id.tv_deposit, R.id.tv_payroll_record, R.id.ll_get_order,
                R.id.ll_self_entry, R.id.ll_cooperation_team, R.id.ll_history_orders, R.id.tv_insurance};
        Class<?>[] screens = {SettingActivity.class, PersonalInfoActivity.class, LevelCenterActivity.class, RewardPunishCenterActivity.class, MyAppealActivity.class,
                SendStatisticsActivity.class, AccountBalanceActivity.class, ReceiptPaymentActivity.class,
                DepositActivity.class, XinZhiJieSuanActivity.class, GetOrderActivity.class, SelfEntryActivity.class,
                CooperationTeamActivity.class, HistoryOrderActivity.class, InsuranceActivity.class};
        for (int i = 0; i < ids.length; i++) {
            mine.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void entriesTheCourierMayNotUseShowWhy() {
        JSONObject courier = server.courierByTel(TEL);
        // These three flags and the level status 0 make the listed entries refuse with a toast
        // instead of opening a screen.
        courier.put("allow_quick_collect", 0);
        courier.put("show_send_page", 0);
        courier.getJSONObject("open_level_func").put("status", "0");
        MineCenterActivity mine = open();
        // Waiting for the get-order label to appear makes sure the server profile has been applied
        // before the refusals are tapped.
        waitFor(() -> mine.findViewById(R.id.tv_get_order).getVisibility() == View.VISIBLE);
        mine.findViewById(R.id.ll_get_order).performClick();
        waitForToast("没有操作权限");
        mine.findViewById(R.id.tv_level).performClick();
        waitForToast("暂未开启等级功能");
        mine.findViewById(R.id.tv_ranking).performClick();
        waitForToast("团队未开启排行榜");
        mine.findViewById(R.id.ll_self_entry).performClick();
        waitForToast("没有操作权限");
    }

    @Test
    public void realNameEntryExplainsEachStatus() {
        JSONObject auth = server.courierByTel(TEL).getJSONObject("real_name_auth");
        // Status 2 is a failed check: the dialog quotes the reason with advice to contact the team
        // and a phone number, and its positive button opens verification.
        auth.put("auth_status", 2);
        auth.put("desc", "照片模糊");
        MineCenterActivity mine = open();
        waitFor(() -> "未通过".equals(text(mine, R.id.tv_real_name_status)));
        mine.findViewById(R.id.tv_verified).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("照片模糊，如有疑问请联系团队"));
        assertTrue(shadowOf(dialog).getMessage().toString().contains("01000000001"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(VerifiedActivity.class.getName(), nextStarted().getComponent().getClassName());

        auth.put("auth_status", 0);
        // loginAs runs again after each status change so the next tap reads the new status. Status
        // 0 and 3 show titled dialogs, and 4 opens verification directly.
        loginAs(TEL);
        mine.findViewById(R.id.tv_verified).performClick();
        assertEquals("认证中", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        auth.put("auth_status", 3);
        loginAs(TEL);
        mine.findViewById(R.id.tv_verified).performClick();
        assertEquals("已失效", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        auth.put("auth_status", 4);
        loginAs(TEL);
        mine.findViewById(R.id.tv_verified).performClick();
        assertEquals(VerifiedActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void modeSheetSwitchesToCampusMode() {
        MineCenterActivity mine = open();
        mine.findViewById(R.id.tv_mode).performClick();
        // The mode sheet is a dialog; its root view is reached from a known child so both rl_trans
        // and the confirm button can be found.
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.rl_trans).getRootView();
        sheet.findViewById(R.id.rl_trans).performClick();
        sheet.findViewById(R.id.tv_confirm).performClick();
        Intent next = nextStarted();
        assertEquals(CampusMainActivity.class.getName(), next.getComponent().getClassName());
        // Confirming the campus choice stores mode 1 on the server and starts the campus main
        // screen.
        assertEquals("1", server.courierByTel(TEL).getString("mode"));
    }

    @Test
    public void modeSwitchWithoutTeamIsRefused() {
        // A team_id of 0 stands for no team: the switch is refused with a toast and the server's
        // mode stays 0.
        server.courierByTel(TEL).put("team_id", "0");
        MineCenterActivity mine = open();
        mine.findViewById(R.id.tv_mode).performClick();
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.rl_trans).getRootView();
        sheet.findViewById(R.id.rl_trans).performClick();
        sheet.findViewById(R.id.tv_confirm).performClick();
        waitForToast("请先加入团队");
        assertEquals("0", server.courierByTel(TEL).getString("mode"));
    }
}
