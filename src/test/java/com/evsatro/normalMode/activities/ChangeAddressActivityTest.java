/*
 * Checks the address-change screens for order 5. `correct` presses the customer or pickup button
 * on the change screen and confirms it starts the correction screen. It then starts that screen
 * with the same intent, so the order extra carries over. The tests check a typed exception, a
 * typed customer address and a pickup point tapped on the map, all against the fake server's
 * order. The last test also opens the change-log screen on the stored log entry.
 */
package com.evsatro.normalMode.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.MapView;
import com.evsatro.AppTest;
import com.evsatro.model.Order;
import com.evsatro.normalMode.model.Abnormal_order_log;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class ChangeAddressActivityTest extends AppTest {

    private Order order(String id) {
        return JSON.parseObject(server.order(id).toJSONString(), Order.class);
    }

    /**
     * Any button name other than "customer" selects the pickup-address button.
     */
    private CorrectAddressActivity correct(String button) {
        loginAs(TEL);
        ChangeAddressActivity change = start(ChangeAddressActivity.class, new Intent().putExtra("order", order("5")));
        change.findViewById("customer".equals(button) ? R.id.btn_change_customer_address : R.id.btn_change_get_address).performClick();
        Intent next = nextStarted();
        assertEquals(CorrectAddressActivity.class.getName(), next.getComponent().getClassName());
        return start(CorrectAddressActivity.class, next);
    }

    @Test
    public void exceptionTypedInTheDialogIsStored() {
        loginAs(TEL);
        ChangeAddressActivity change = start(ChangeAddressActivity.class, new Intent().putExtra("order", order("5")));
        change.findViewById(R.id.btn_edit_exception).performClick();
        // The dialog opens asynchronously, so the test waits until it is showing before using its
        // views.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with an empty reason is refused with a toast, and the dialog stays open.
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitForToast("请输入异常原因");
        ((EditText) dialog.findViewById(R.id.et_reason)).setText("顾客电话打不通");
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitForToast("提交成功");
        waitFor(() -> !dialog.isShowing());

        JSONObject order = server.order("5");
        // Storing the exception sets the abnormal status to 1 and appends the typed text as the
        // first log entry's description.
        assertEquals(1, order.getIntValue("abnormal_status"));
        assertEquals("顾客电话打不通", order.getJSONArray("abnormal_order_log").getJSONObject(0).getString("desc"));
    }

    @Test
    public void typedCustomerAddressIsStoredOnTheOrder() {
        CorrectAddressActivity correct = correct("customer");
        assertEquals("样例小区5栋505", ((TextView) correct.findViewById(R.id.tv_address_old)).getText().toString());
        // Submitting before marking a point or typing an address is refused.
        correct.findViewById(R.id.btn_update_tag).performClick();
        waitForToast("请标记新坐标或者填写新地址");

        ((EditText) correct.findViewById(R.id.et_address_new)).setText("样例小区9栋909");
        correct.findViewById(R.id.btn_update_tag).performClick();
        waitForToast("修改成功");
        // A successful change opens the order detail screen.
        assertEquals(OrderDetailNorActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("样例小区9栋909", server.order("5").getString("customer_address"));
    }

    @Test
    public void pickupPointPickedOnTheMapIsStoredAndShownInTheChangeLog() {
        // Sets the courier's position before the map screen opens.
        fixAt(116.397, 39.909);
        String oldTag = server.order("5").getString("get_tag");
        CorrectAddressActivity correct = correct("get");
        MapView map = correct.findViewById(R.id.map_view);
        // Waits for layout, since the tap coordinates are derived from the map's size.
        waitFor(() -> map.getWidth() > 0);
        long down = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at a quarter of the width and height make a single tap that
        // marks the new pickup point.
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, map.getWidth() / 4f, map.getHeight() / 4f, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, map.getWidth() / 4f, map.getHeight() / 4f, 0));
        correct.findViewById(R.id.btn_update_tag).performClick();
        waitForToast("修改成功");

        JSONObject order = server.order("5");
        assertNotEquals(oldTag, order.getString("get_tag"));
        JSONObject entry = order.getJSONArray("abnormal_order_log").getJSONObject(0);
        // The log entry records the new pickup tag exactly as stored on the order.
        assertEquals(order.getString("get_tag"), entry.getString("new_get_tag"));

        // The `get` flag and the log entry, converted into its model class, are what the
        // change-log screen reads.
        LookAddressChangeActivity look = start(LookAddressChangeActivity.class, new Intent().putExtra("flag", "get")
                .putExtra("abnormal_order_log", JSON.parseObject(entry.toJSONString(), Abnormal_order_log.class)));
        assertEquals("取货地址变更", ((TextView) look.findViewById(R.id.tv_title)).getText().toString());
        // The change-log map must show two markers.
        assertEquals(2, ((MapView) look.findViewById(R.id.map_view)).getMap().getMapScreenMarkers().size());
    }
}
