/*
 * Drives SettingActivity against the test server and local preferences. Toggling the sound switch
 * persists at once, and tapping the hand-refresh area flips the courier's server flag and the
 * switch. Logout must clear the token and go to login. Further tests show the swipe grab style
 * reaching the open grab list. They also show that hand refresh holds a pushed group order back
 * until the refresh bar is tapped.
 */
package com.evsatro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.global.GlobalVariables;
import com.evsatro.model.MessageEvent;
import com.evsatro.normalMode.OrdersTest;
import com.evsatro.normalMode.activities.NormalModeActivity;
import com.evsatro.util.SharedPreferenceUtil;
import com.example.runfastpeisong.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SettingActivityTest extends OrdersTest {

    @Test
    public void switchesAreKeptHandRefreshReachesTheServerAndLogoutEndsTheLogin() {
        loginAs(TEL);
        SettingActivity settings = start(SettingActivity.class);
        ((CompoundButton) settings.findViewById(R.id.switch_status)).setChecked(true);
        // The switch writes its preference right away, and a second SettingActivity reads the
        // checked state back.
        assertTrue(SharedPreferenceUtil.getBoolean("notification_sound"));
        assertTrue(((CompoundButton) start(SettingActivity.class).findViewById(R.id.switch_status)).isChecked());

        // The flag is read before the click, so the test works from either start value; 1 - before
        // flips 0 to 1 and 1 to 0.
        int before = server.courierByTel(TEL).getIntValue("hand_refresh_group_order");
        settings.findViewById(R.id.fl_switch_hand_refresh).performClick();
        waitForToast("修改成功");
        assertEquals(1 - before, server.courierByTel(TEL).getIntValue("hand_refresh_group_order"));
        // Starting from 0, the server now holds 1 and the switch shows checked.
        assertEquals(before == 0, ((CompoundButton) settings.findViewById(R.id.switch_hand_refresh)).isChecked());

        settings.findViewById(R.id.btn_logout).performClick();
        // Logout asks for confirmation first, and only the positive button goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The token is expected as an empty string, not null, since isEmpty() is called on it.
        assertTrue(SharedPreferenceUtil.getString("token").isEmpty());
    }

    /** The bottom menu's item of the given text, under the view. */
    private View menuItem(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The search is depth-first, in child index order, so the first matching TextView in that
        // order is returned. A branch that holds no match gives null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = menuItem(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void swipeGrabStyleIsKeptAndShownOnTheOpenGrabList() {
        ActivityController<NormalModeActivity> home = grabHome();
        RecyclerView rv = grabList(home.get()).getView().findViewById(R.id.recycler_view);
        // In the default style each row shows the plain grab button.
        assertEquals(View.VISIBLE, waitForRow(rv, "样例小区1栋101").findViewById(R.id.btn_main).getVisibility());

        home.pause();
        start(SettingActivity.class).findViewById(R.id.ll_set_grab_button_style).performClick();
        // The style is picked by its shown text from the dialog's view tree, not by position.
        menuItem(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "滑动抢单").performClick();
        waitForToast("修改成功");
        assertTrue(SharedPreferenceUtil.getBoolean("swipeButton", false));
        // The choice lands both in preferences and in the global flag the list reads.
        assertTrue(GlobalVariables.INSTANCE.isGrabSwipeButton());

        home.resume();
        waitFor(() -> {
            View row = row(rv, "样例小区1栋101");
            // The swipe style shows the swipe control and hides the plain button on the same row.
            return row != null && row.findViewById(R.id.rl_swipe_btn).getVisibility() == View.VISIBLE
                    && row.findViewById(R.id.btn_main).getVisibility() == View.GONE;
        });
    }

    @Test
    public void handRefreshHoldsNewGroupOrdersBehindTheRefreshBar() {
        // Starting from 0 makes the single click below switch hand refresh on.
        server.courierByTel(TEL).put("hand_refresh_group_order", 0);
        ActivityController<NormalModeActivity> home = grabHome();
        View grab = grabList(home.get()).getView();
        RecyclerView rv = grab.findViewById(R.id.recycler_view);
        waitForRow(rv, "样例小区1栋101");

        home.pause();
        start(SettingActivity.class).findViewById(R.id.fl_switch_hand_refresh).performClick();
        waitForToast("修改成功");
        home.resume();
        waitForRow(rv, "样例小区2栋202");
        answered(); // the reloads that the return started are done

        // The JSON text round trip gives a separate copy of order 1, so giving it id 13 and a new
        // address leaves the original row untouched.
        JSONObject order = JSON.parseObject(server.order("1").toJSONString());
        order.put("order_id", "13");
        order.put("customer_address", "样例小区13栋1313");
        server.list("orders").add(order);
        // A new group order's push is handed on this way.
        EventBus.getDefault().post(new MessageEvent("groupOrder"));
        View bar = grab.findViewById(R.id.ll_hand_refresh);
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        // While hand refresh is on, the new order stays out of the list until the bar is tapped.
        assertEquals(null, row(rv, "样例小区13栋1313"));
        bar.performClick();
        waitForRow(rv, "样例小区13栋1313");
    }
}
