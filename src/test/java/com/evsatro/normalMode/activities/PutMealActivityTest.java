/*
 * Follows storing a meal: the order row's 存餐 button opens the box list, the chosen box opens the
 * put-meal screen, and a result comes back to close the list. The box order and the free cells
 * depend on the fix set by fixAt and the boxes on the in-test server. Other tests check that the
 * team-contact dialog does not come back after recreation, and that a failed fix lists no boxes.
 */
package com.evsatro.normalMode.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsatro.normalMode.OrdersTest;
import com.evsatro.views.SimpleDialog;
import com.example.runfastpeisong.R;
import com.yanzhenjie.permission.runtime.Permission;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PutMealActivityTest extends OrdersTest {

    @Test
    public void mealIsStoredInTheNearestBoxAndItsPickupCodeShown() {
        fixAt(116.430, 39.940); // beside 样例餐柜B
        NormalModeActivity home = openOrders();
        TextView put = waitForRow(orders(home, 4), "样例小区7栋707").findViewById(R.id.btn_put_meal);
        assertEquals("存餐", put.getText().toString());
        tap(put);
        // nextStarted returns the box-list intent that the button launched.
        MealBoxListActivity boxes = start(MealBoxListActivity.class, nextStarted());
        RecyclerView list = boxes.findViewById(R.id.recycler_view);
        // Two boxes are listed. Laying the list out creates the rows, so the nearest box, B, can
        // be read at position 0.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("样例餐柜B", text(list.getChildAt(0), R.id.tv_name));
        list.getChildAt(0).findViewById(R.id.tv_name).performClick();

        // The box list starts the put-meal screen for a result, which is replayed into it at the
        // end.
        ShadowActivity.IntentForResult opened = shadowOf(boxes).getNextStartedActivityForResult();
        PutMealActivity meal = start(PutMealActivity.class, opened.intent);
        assertEquals("样例餐柜B", text(meal, R.id.tv_box_name));
        meal.findViewById(R.id.btn_open).performClick(); // 小格, of which B has none
        SimpleDialog[] full = new SimpleDialog[1];
        // The no-free-cell message comes in a SimpleDialog fragment, found by type. Its view must
        // exist before the message text can be read.
        waitFor(() -> (full[0] = (SimpleDialog) meal.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SimpleDialog).findFirst().orElse(null)) != null && full[0].getView() != null);
        assertEquals("该餐柜没有空闲的格口，请联系团队", text(full[0].getView(), R.id.tv_message));
        // The negative button dismisses it, so another size can be picked.
        full[0].getView().findViewById(R.id.tv_negative).performClick();

        ((ViewGroup) meal.findViewById(R.id.flow_layout)).getChildAt(2).performClick(); // 大格
        // With child 2 of the flow layout chosen, opening succeeds.
        meal.findViewById(R.id.btn_open).performClick();
        waitFor(() -> meal.findViewById(R.id.ll_put_suc).getVisibility() == View.VISIBLE); // the door opens on the second poll
        // The shown pickup code is the one the server stored under cupboard_info, and the order's
        // status becomes "6".
        assertEquals(server.order("7").getJSONObject("cupboard_info").getString("get_code"), text(meal, R.id.tv_get_code));
        assertTrue(text(meal, R.id.tv_cell_no).endsWith("柜门已打开"));
        assertEquals("6", server.order("7").getString("status"));

        meal.findViewById(R.id.btn_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(meal).getResultCode());
        // Feeding RESULT_OK back to the box list makes it finish.
        shadowOf(boxes).receiveResult(opened.intent, shadowOf(meal).getResultCode(), null);
        assertTrue(boxes.isFinishing());
    }

    @Test
    public void teamContactDialogClosesWhenTheBoxListIsRecreated() {
        loginAs(TEL);
        // setup returns the controller so the activity can be recreated.
        ActivityController<MealBoxListActivity> boxes = setup(MealBoxListActivity.class, null);
        boxes.get().findViewById(R.id.tv_tip).performClick();
        answered();
        assertNotNull(fragment(boxes.get(), SimpleDialog.class));
        boxes.recreate();
        answered();
        // After recreation the new activity's fragment manager holds no SimpleDialog tag.
        assertNull(boxes.get().getSupportFragmentManager().findFragmentByTag("SimpleDialog"));
    }

    @Test
    public void noFixListsNoBoxes() {
        // Permission is granted but no fix is set, so the list reports a location failure and
        // stays empty.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.Group.LOCATION);
        loginAs(TEL);
        MealBoxListActivity boxes = start(MealBoxListActivity.class, new Intent().putExtra("orderId", "7"));
        waitForToast("定位失败");
        answered();
        assertEquals(0, ((RecyclerView) boxes.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
