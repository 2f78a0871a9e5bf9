/*
 * Covers entering orders by hand on SelfEntryActivity. open() reaches the screen from the mine
 * centre, checks that the static tuanduiMap holds two teams, and picks the first team from a popup
 * name grid. The tests then cover a complete order with merchant, customer and a time slot for
 * tomorrow; the validation toasts, including a team change that clears the merchant; and a
 * MyPopWindow transfer that must leave no thread running MyPopWindow code.
 */
package com.evsatro.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.AppTest;
import com.evsatro.views.MyPopWindow;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SelfEntryActivityTest extends AppTest {

    private SelfEntryActivity open() {
        loginAs(TEL);
        MineCenterActivity mine = start(MineCenterActivity.class);
        mine.findViewById(R.id.ll_self_entry).performClick();
        Intent intent = nextStarted();
        assertEquals(SelfEntryActivity.class.getName(), intent.getComponent().getClassName());
        SelfEntryActivity entry = start(SelfEntryActivity.class, intent);
        answered();
        assertEquals(2, SelfEntryActivity.tuanduiMap.size());
        entry.findViewById(R.id.tv_team).performClick();
        choose(0);
        assertEquals("样例团队", text(entry, R.id.tv_team));
        return entry;
    }

    /** Taps the i-th name in the name grid of the latest MyPopWindow (the choice lands 50 ms later). */
    private static void choose(int i) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = popup.getContentView().findViewById(R.id.peisongyuan_gridview);
        // The grid cell is built through the adapter and its button clicked directly, so the popup
        // needs no layout pass.
        grid.getAdapter().getView(i, null, grid).findViewById(R.id.peisong_button).performClick();
        // 100 ms of main-looper time covers the 50 ms delay before the choice lands.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void courierEntersAnOrderForAMerchantOfHisTeam() {
        SelfEntryActivity entry = open();
        entry.findViewById(R.id.tv_merchant).performClick();
        choose(1);
        assertEquals("样例超市", text(entry, R.id.tv_merchant));
        ((EditText) entry.findViewById(R.id.et_customer_tel)).setText("13911112222");
        ((EditText) entry.findViewById(R.id.et_customer_address)).setText("样例小区1栋101");
        entry.findViewById(R.id.tv_send_time).performClick();
        View times = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // tv_date1 is tapped before the list item, and the stored deadline below shows it stands
        // for tomorrow.
        times.findViewById(R.id.tv_date1).performClick();
        ((ListView) times.findViewById(R.id.usertimepopwindow_listview)).performItemClick(null, 58, 0); // 09:30
        // The order count before submitting gives the index of the new order, whatever orders the
        // server was seeded with.
        int before = server.list("orders").size();
        entry.findViewById(R.id.btn_submit).performClick();
        waitForToast("录单成功");
        JSONObject order = server.list("orders").getJSONObject(before);
        // The deadline joins tomorrow's ISO date with the chosen slot, for example a run on a
        // given day expects the next day's date followed by " 09:30:00".
        assertEquals(LocalDate.now().plusDays(1) + " 09:30:00", order.getString("deadline"));
        assertEquals("2", order.getString("merchant_id"));
        assertEquals("1", order.getString("courier_id"));
        assertEquals("样例小区1栋101", order.getString("customer_address"));
        // A successful submit clears the customer phone field.
        assertEquals("", text(entry, R.id.et_customer_tel));
    }

    @Test
    public void anOrderNeedsMerchantAndACustomerToReach() {
        SelfEntryActivity entry = open();
        int before = server.list("orders").size();
        entry.findViewById(R.id.btn_submit).performClick();
        waitForToast("请选择配送团队和商户");
        entry.findViewById(R.id.tv_merchant).performClick();
        // Only a merchant is chosen here, with phone and address still empty, so validation moves
        // on to the customer check.
        choose(0);
        entry.findViewById(R.id.btn_submit).performClick();
        waitForToast("请填写客户电话和地址");
        entry.findViewById(R.id.tv_team).performClick();
        // Switching to the second team must clear the merchant, since a merchant belongs to one
        // team, so submitting fails the team and merchant check again.
        choose(1);
        assertEquals("", text(entry, R.id.tv_merchant));
        entry.findViewById(R.id.btn_submit).performClick();
        waitForToast("请选择配送团队和商户");
        // None of the refused submits may reach the server, so the order count is unchanged.
        assertEquals(before, server.list("orders").size());
    }

    @Test
    public void transferConfirmLeavesNoThreadRunning() {
        loginAs(TEL);
        SelfEntryActivity entry = start(SelfEntryActivity.class);
        // The popup is built directly with empty couriers and groups, and its transfer button is
        // clicked. Once a toast appears, the test waits until no live thread has a MyPopWindow
        // frame in its stack, which shows any work it started has ended.
        new MyPopWindow(entry, "{\"couriers\":[],\"groups\":[]}", "1").getContentView().findViewById(R.id.zhuandan_button).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().equals(MyPopWindow.class.getName()))));
    }
}
