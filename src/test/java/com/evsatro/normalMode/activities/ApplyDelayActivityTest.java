/*
 * Checks the delay application for order 5. `open` copies the order from the fake server into an
 * `Order` extra. `pick` opens the picker dialog, finds its number wheels in view-tree order and
 * sets the scene and minutes rows before confirming. The tests then read the delay log that the
 * fake server stored on the order.
 */
package com.evsatro.normalMode.activities;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.AppTest;
import com.evsatro.model.Order;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ApplyDelayActivityTest extends AppTest {

    private ApplyDelayActivity open(String orderId) {
        loginAs(TEL);
        // A JSON round trip turns the server's map into the model class the screen expects in its
        // extra.
        Order order = JSON.parseObject(server.order(orderId).toJSONString(), Order.class);
        return start(ApplyDelayActivity.class, new Intent().putExtra("order", order));
    }

    /** Picks the scene and minutes rows on the picker and confirms. */
    private void pick(ApplyDelayActivity apply, int scene, int minutes) {
        apply.findViewById(R.id.ll_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        // Collects every number picker under the picker view, depth first; the tests assume the
        // scene wheel is first and the minutes wheel second.
        wheels(picker.findViewById(R.id.optionspicker), wheels);
        wheels.get(0).setValue(scene);
        wheels.get(1).setValue(minutes);
        picker.findViewById(R.id.tv_confirm).performClick();
    }

    private static void wheels(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            // Recurses into each child of a view group; other views are ignored.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void delayWithReasonSceneAndMinutesIsLoggedOnTheOrder() {
        ApplyDelayActivity apply = open("5");
        ((EditText) apply.findViewById(R.id.et_reason)).setText("商家出餐慢");
        // Rows 0 and 4 arrive at the server as scene "1" and delay_time "5".
        pick(apply, 0, 4);
        apply.findViewById(R.id.btn_submit).performClick();
        waitForToast("申请已提交，请继续完成配送");
        assertTrue(apply.isFinishing());

        JSONObject log = server.order("5").getJSONArray("delay_log").getJSONObject(0);
        assertEquals("商家出餐慢", log.getString("reason"));
        assertEquals("1", log.getString("scene"));
        assertEquals("5", log.getString("delay_time"));
        // No photo was attached, so the photo list is stored empty.
        assertEquals(0, log.getJSONArray("apply_photo").size());
    }

    @Test
    public void missingReasonOrTimeIsRefusedAndServerRefusalIsShown() {
        ApplyDelayActivity apply = open("5");
        // With nothing entered, the reason is checked first; the time is refused only once a
        // reason is given.
        apply.findViewById(R.id.btn_submit).performClick();
        waitForToast("请输入延时原因");
        ((EditText) apply.findViewById(R.id.et_reason)).setText("顾客不在家");
        apply.findViewById(R.id.btn_submit).performClick();
        waitForToast("请选择延时时间");

        pick(apply, 1, 9);
        apply.findViewById(R.id.btn_submit).performClick();
        waitForToast("申请已提交，请继续完成配送");
        // Scene row 1 is stored as scene "2".
        assertEquals("2", server.order("5").getJSONArray("delay_log").getJSONObject(0).getString("scene"));

        ApplyDelayActivity again = open("5");
        ((EditText) again.findViewById(R.id.et_reason)).setText("再次申请");
        pick(again, 1, 1);
        again.findViewById(R.id.btn_submit).performClick();
        waitForToast("已有待审核的延时申请");
        // A second application while one is pending is refused, and the log still holds only the
        // first entry.
        assertEquals(1, server.order("5").getJSONArray("delay_log").size());
    }
}
