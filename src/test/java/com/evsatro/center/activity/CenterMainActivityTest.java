/*
 * Robolectric tests for the center-mode home and its batch flows. enterCenter sets focus_status on
 * the courier so that the normal-mode home shows a switch prompt, accepts the prompt and starts
 * the center home from the resulting intent. inHand waits for the type-1 orders list to have rows,
 * and dialogWith finds the showing dialog that holds a given view. From the in-hand list the tests
 * filter by tag, batch-transfer, edit tags, send to a station or to customers, and notify
 * customers. Each then checks toasts and the fake server's center_orders and voice_notices.
 */
package com.evsatro.center.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.AppTest;
import com.evsatro.center.fragment.OrdersFragment;
import com.evsatro.normalMode.activities.NormalModeActivity;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CenterMainActivityTest extends AppTest {

    /** Enters center mode the way the app offers it: the team's prompt on the normal-mode home. */
    private CenterMainActivity enterCenter() {
        // Set before login and start, since the prompt awaited below depends on the courier record
        // the home loads.
        server.courierByTel(TEL).put("focus_status", 1);
        loginAs(TEL);
        start(NormalModeActivity.class);
        // An alert counts only if its message equals the expected text exactly, so any other alert
        // shown earlier does not end the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "团队已开启校园配送模式，请切换到校园配送操作订单".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = nextStarted();
        assertEquals(CenterMainActivity.class.getName(), intent.getComponent().getClassName());
        return start(CenterMainActivity.class, intent);
    }

    /**
     * Lets the platform AlertDialog returned by getLatestAlertDialog be read through its shadow
     * for getMessage.
     */
    private static ShadowAlertDialog shadowOf(android.app.AlertDialog dialog) {
        return Shadows.shadowOf(dialog);
    }

    /** The in-hand (type 1) list, once loaded. */
    private View inHand(CenterMainActivity main) {
        Fragment[] list = new Fragment[1];
        waitFor(() -> {
            for (Fragment x : main.getSupportFragmentManager().getFragments()) {
                // More than one OrdersFragment can be attached, so they are told apart by the type
                // argument as well as the class.
                if (x instanceof OrdersFragment && x.getArguments().getInt("type") == 1 && x.getView() != null) {
                    list[0] = x;
                }
            }
            return list[0] != null && ((RecyclerView) list[0].getView().findViewById(R.id.recycler_view)).getChildCount() > 0;
        });
        return list[0].getView();
    }

    /** The shown dialog with the view (a dialog fragment shows after its transaction runs). */
    private Dialog dialogWith(int id) {
        Dialog[] shown = new Dialog[1];
        // The assignment inside anyMatch records each dialog as it is tested. Because the stream
        // stops at the first match, shown[0] ends up holding the first showing dialog that
        // contains the view.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(x -> x.isShowing() && (shown[0] = x).findViewById(id) != null));
        return shown[0];
    }

    private static AlertDialog latestSupportDialog() {
        // The cast works only when the latest dialog is a support AlertDialog; any other dialog
        // type throws ClassCastException here.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void filteredInHandOrdersGoToBatchTransfer() {
        View list = inHand(enterCenter());
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        assertEquals(1, rv.getChildCount());
        assertEquals("样例餐厅", text(rv.getChildAt(0), R.id.tv_merchant_name));
        assertEquals("#23", text(rv.getChildAt(0), R.id.tv_order_mark));

        list.findViewById(R.id.iv_filter).performClick();
        Dialog filter = dialogWith(R.id.flow_layout);
        ((ViewGroup) filter.findViewById(R.id.flow_layout)).getChildAt(0).performClick(); // 易碎
        filter.findViewById(R.id.btn_confirm).performClick();
        // Waits for the filter dialog to close so that the batch click acts on the filtered,
        // checked rows.
        waitFor(() -> !filter.isShowing());

        list.findViewById(R.id.iv_batch).performClick();
        latestSupportDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent transfer = nextStarted();
        assertEquals(BatchTransferActivity.class.getName(), transfer.getComponent().getClassName());
        // Only order 4 remains after the filter, so the transfer intent carries exactly that id.
        assertEquals(Arrays.asList("4"), transfer.getStringArrayListExtra("orderIds"));

        BatchTransferActivity screen = start(BatchTransferActivity.class, transfer);
        screen.findViewById(R.id.btn_confirm).performClick();
        waitForToast("中转成功");
        assertEquals("3", centerOrder("4").getString("status"));
        // last reads the newest entry of order 4's record, and the expected title names the tag
        // picked in the filter.
        assertEquals("已中转（易碎）", last(centerOrder("4").getJSONArray("record")));
    }

    private JSONObject centerOrder(String id) {
        for (Object o : server.list("center_orders")) {
            if (id.equals(((JSONObject) o).getString("id"))) return (JSONObject) o;
        }
        return null;
    }

    /**
     * Takes the title of the final record entry and throws on an empty array, because the index is
     * then -1.
     */
    private static String last(JSONArray record) {
        return record.getJSONObject(record.size() - 1).getString("title");
    }

    @Test
    public void batchWithoutSelectionIsRefused() {
        View list = inHand(enterCenter());
        list.findViewById(R.id.iv_batch).performClick();
        // With no filter applied, batch is refused by a toast.
        waitForToast("请筛选标签并选择订单");
    }

    @Test
    public void changedTagsKeepTheOrdersOtherTags() {
        View list = inHand(enterCenter());
        ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.btn_edit_tag).performClick();
        Dialog dialog = dialogWith(R.id.flow_layout);
        ((ViewGroup) dialog.findViewById(R.id.flow_layout)).getChildAt(1).performClick(); // 加急
        dialog.findViewById(R.id.tv_positive).performClick();
        waitForToast("修改成功");
        // Both ids are expected, so the tag the order already had stays beside the one picked.
        assertEquals(Arrays.asList("1", "2"), centerOrder("4").getJSONArray("tag_ids"));
    }

    @Test
    public void filteredRowsLeaveTheirTagsAlone() {
        View list = inHand(enterCenter());
        list.findViewById(R.id.iv_filter).performClick();
        Dialog filter = dialogWith(R.id.btn_confirm);
        filter.findViewById(R.id.btn_confirm).performClick();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // After the filter is confirmed, the single row shows its select marker, and editing tags
        // from that state must not open the tag dialog.
        waitFor(() -> rv.getChildCount() == 1 && rv.getChildAt(0).findViewById(R.id.iv_select).getVisibility() == View.VISIBLE);
        rv.getChildAt(0).findViewById(R.id.btn_edit_tag).performClick();
        answered();
        // No showing dialog contains tv_positive, which means the tag dialog never opened.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.tv_positive) != null));
    }

    /** A courier who doesn't transfer checks all in-hand orders and picks where the batch goes (tv_customer / tv_station). */
    private Intent batchSend(int where) {
        // With is_transfer set to 0, batch opens the send dialog read below instead of the
        // transfer prompt.
        server.courierByTel(TEL).put("is_transfer", 0);
        View list = inHand(enterCenter());
        list.findViewById(R.id.iv_filter).performClick();
        Dialog filter = dialogWith(R.id.btn_confirm);
        filter.findViewById(R.id.btn_confirm).performClick(); // all tags
        list.findViewById(R.id.iv_batch).performClick();
        Dialog send = dialogWith(R.id.tv_count);
        // text takes a view, so the count is read through the dialog's decor view. The value 1 is
        // the single in-hand order.
        assertEquals("1", text(send.getWindow().getDecorView(), R.id.tv_count));
        send.findViewById(where).performClick();
        return nextStarted();
    }

    @Test
    public void nonTransferCourierSendsCheckedOrdersToAStation() {
        Intent intent = batchSend(R.id.tv_station);
        assertEquals(BatchSendOrderToStationActivity.class.getName(), intent.getComponent().getClassName());

        BatchSendOrderToStationActivity screen = start(BatchSendOrderToStationActivity.class, intent);
        screen.findViewById(R.id.btn_confirm).performClick();
        // Confirming before a station is picked is refused first.
        waitForToast("请选择站点");
        ViewGroup stations = screen.findViewById(R.id.fl_station);
        // Two stations are listed. Child 1 is the second, and its id "2" is expected on order 4.
        waitFor(() -> stations.getChildCount() == 2);
        stations.getChildAt(1).performClick();
        screen.findViewById(R.id.btn_confirm).performClick();
        waitForToast("已送至样例二号站");
        assertEquals("2", centerOrder("4").getString("station_id"));
    }

    @Test
    public void checkedOrdersAreSentToCustomersOneByOne() {
        Intent intent = batchSend(R.id.tv_customer);
        assertEquals(BatchSendOrderToCustomerActivity.class.getName(), intent.getComponent().getClassName());
        BatchSendOrderToCustomerActivity screen = start(BatchSendOrderToCustomerActivity.class, intent);
        screen.findViewById(R.id.btn_confirm).performClick();
        waitForToast("送达成功");
        // The screen closes itself after delivering, and order 4 is then at status "3".
        assertTrue(screen.isFinishing());
        assertEquals("3", centerOrder("4").getString("status"));
    }

    @Test
    public void checkedOrdersCustomersAreNotified() {
        CenterMainActivity main = enterCenter();
        View list = inHand(main);
        list.findViewById(R.id.iv_filter).performClick();
        Dialog filter = dialogWith(R.id.btn_confirm);
        filter.findViewById(R.id.btn_confirm).performClick();
        TextView notify = main.findViewById(R.id.btn_notify);
        // Once the filter has checked the single in-hand order, the notify label shows the count
        // 1.
        assertEquals("批量通知取单（1）", notify.getText().toString());
        notify.performClick();
        latestSupportDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("通知成功");
        assertEquals("2", centerOrder("4").getString("status"));
        // Exactly one voice notice is expected on the server after notifying.
        assertEquals(1, server.list("voice_notices").size());
    }
}
