/*
 * Covers appealing a punishment. The reward/punish centre lists a reward row without an appeal
 * button and a punishment row with one. The appeal screen takes a reason and a photo and stores
 * both in the punishment's appeal on the server. When the paused centre resumes, it shows a
 * success dialog and the row's new status, and MyAppealActivity lists the appeal. The second test
 * seeds an appeal with status "-1". The appeal is made again from MyAppealActivity: a blank reason
 * is refused, and a real one resets the status to "0".
 */
package com.evsatro.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.AppTest;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class RewardPunishCenterActivityTest extends AppTest {

    /**
     * Builds a fresh row from the adapter on each call, so every read reflects the adapter's data
     * at that moment and needs no layout.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void punishmentIsAppealedWithReasonAndPhotoAndShowsInMyAppeals() {
        loginAs(TEL);
        MineCenterActivity mine = start(MineCenterActivity.class);
        mine.findViewById(R.id.tv_reward_punish).performClick();
        // The controller is kept so the centre can be paused while the appeal screen runs and
        // resumed afterwards, as happens when returning to it.
        ActivityController<RewardPunishCenterActivity> centre = setup(RewardPunishCenterActivity.class, nextStarted());
        ListView logs = centre.get().findViewById(R.id.list_view);
        waitFor(() -> logs.getAdapter().getCount() == 2);
        assertEquals("奖励", text(row(logs, 0), R.id.tv_status));
        assertEquals(View.GONE, row(logs, 0).findViewById(R.id.btn_appeal).getVisibility());
        assertEquals("惩罚", text(row(logs, 1), R.id.tv_status));
        row(logs, 1).findViewById(R.id.btn_appeal).performClick();
        Intent intent = nextStarted();
        assertEquals(AppealPunishActivity.class.getName(), intent.getComponent().getClassName());

        centre.pause();
        AppealPunishActivity appeal = start(AppealPunishActivity.class, intent);
        assertEquals("惩罚原因：订单超时送达", text(appeal, R.id.tv_desc));
        ((EditText) appeal.findViewById(R.id.et_reason)).setText("商家出餐晚了");
        GridView grid = appeal.findViewById(R.id.gv_pic);
        // Reuses InsuranceActivityTest's photo-picking helper on the first grid cell; the grid
        // must grow to two cells once the photo is in.
        InsuranceActivityTest.pickPhoto(grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_pic));
        waitFor(() -> grid.getAdapter().getCount() == 2);
        appeal.findViewById(R.id.btn_submit).performClick();
        waitForToast("申述成功");
        JSONObject stored = server.list("punishments").getJSONObject(0).getJSONObject("appeal");
        assertEquals("商家出餐晚了", stored.getString("reason"));
        // appeal_img is a comma-separated list, and one photo gives exactly one entry.
        assertEquals(1, stored.getString("appeal_img").split(",").length);

        centre.resume();
        // The dialog and the "申诉中" status only show after resume, so the centre must reload or
        // react on resume; both are awaited together.
        waitFor(() -> centre.get().getSupportFragmentManager().findFragmentByTag("AppealSuccessfullyDialog") != null
                && "申诉中".equals(text(row(logs, 1), R.id.tv_status)));

        mine.findViewById(R.id.tv_my_appeal).performClick();
        MyAppealActivity mineAppeals = start(MyAppealActivity.class, nextStarted());
        ListView appeals = mineAppeals.findViewById(R.id.list_view);
        waitFor(() -> appeals.getAdapter().getCount() == 1);
        assertEquals("申诉中：商家出餐晚了", text(row(appeals, 0), R.id.tv_status));
    }

    @Test
    public void rejectedAppealMayBeMadeAgainButNotWithABlankReason() {
        // Seeds the first punishment with an appeal whose status is "-1" before login, so
        // MyAppealActivity shows it as rejected and offers to appeal again.
        server.list("punishments").getJSONObject(0).put("appeal", JSONObject.parseObject(
                "{\"reason\":\"路上堵车\",\"appeal_img\":\"\",\"status\":\"-1\",\"create_time\":\"2026-12-01 10:00:00\"}"));
        loginAs(TEL);
        MyAppealActivity appeals = start(MyAppealActivity.class);
        ListView list = appeals.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("申诉驳回：路上堵车", text(row(list, 0), R.id.tv_status));
        row(list, 0).findViewById(R.id.btn_appeal).performClick();
        AppealPunishActivity appeal = start(AppealPunishActivity.class, nextStarted());
        ((EditText) appeal.findViewById(R.id.et_reason)).setText("   ");
        appeal.findViewById(R.id.btn_submit).performClick();
        waitForToast("请填写申诉理由");
        ((EditText) appeal.findViewById(R.id.et_reason)).setText("确实堵车，有截图");
        appeal.findViewById(R.id.btn_submit).performClick();
        waitForToast("申述成功");
        JSONObject stored = server.list("punishments").getJSONObject(0).getJSONObject("appeal");
        assertNotNull(stored);
        // A new appeal replaces the stored one: its status goes back to "0" and the reason is the
        // new text.
        assertEquals("0", stored.getString("status"));
        assertEquals("确实堵车，有截图", stored.getString("reason"));
    }
}
