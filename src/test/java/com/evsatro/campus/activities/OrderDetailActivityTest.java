/*
 * Robolectric tests for the campus order detail screen. The first test reaches it as a courier
 * would: it opens the campus home's single merchant row, then the order marked #31 in that
 * merchant's list. It checks that the intent carries order id 501, then reads the info tab and the
 * route tab once their fragments have views. The second test opens the screen with an order id the
 * fake server does not hold and waits for the error toast.
 */
package com.evsatro.campus.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evsatro.AppTest;
import com.evsatro.campus.fragments.DeliveryRouteFragment;
import com.evsatro.campus.fragments.OrderInfoFragment;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** A tall screen, so that every row of a list is laid out. */
@Config(qualifiers = "h1600dp")
public class OrderDetailActivityTest extends AppTest {

    /**
     * Matches the fragment class exactly, so subclasses do not count, and requires its view to
     * exist. A one-slot array carries the result out of the lambda. When several fragments match,
     * the last one in the manager's list wins.
     */
    private View tab(OrderDetailActivity detail, Class<? extends Fragment> type) {
        Fragment[] shown = new Fragment[1];
        waitFor(() -> {
            for (Fragment x : detail.getSupportFragmentManager().getFragments()) {
                if (x.getClass() == type && x.getView() != null) shown[0] = x;
            }
            return shown[0] != null;
        });
        return shown[0].getView();
    }

    @Test
    public void merchantsOrderShowsItsInfoAndRoute() {
        loginAs(TEL);
        CampusMainActivity main = start(CampusMainActivity.class);
        RecyclerView[] rv = new RecyclerView[1];
        // The assignment sits inside the condition, so rv is looked up again on each check until
        // the layout exists. Exactly one merchant row must be shown before it is clicked.
        waitFor(() -> (rv[0] = main.findViewById(R.id.recycler_view)) != null && rv[0].getChildCount() == 1);
        rv[0].getChildAt(0).performClick();
        MerchantActivity merchant = start(MerchantActivity.class, nextStarted());
        RecyclerView orders = merchant.findViewById(R.id.recycler_view);
        waitFor(() -> orders.getChildCount() == 3);
        // The rows are not assumed to come in a fixed order, so all three are checked for mark #31
        // instead of clicking one index.
        for (int i = 0; i < 3; i++) {
            if ("#31".equals(text(orders.getChildAt(i), R.id.tv_order_mark))) orders.getChildAt(i).performClick();
        }
        Intent intent = nextStarted();
        assertEquals("501", intent.getStringExtra("order_id"));

        OrderDetailActivity detail = start(OrderDetailActivity.class, intent);
        View info = tab(detail, OrderInfoFragment.class);
        // The info tab fills in after its load, so the mark is awaited first and the other fields
        // are read directly after it.
        waitFor(() -> "#31".equals(text(info, R.id.tv_order_mark)));
        assertEquals("赵六", text(info, R.id.tv_customer_name));
        assertEquals("样例餐厅", text(info, R.id.tv_get_name));
        assertEquals("订单号：NO0501", text(info, R.id.tv_order_no));
        assertEquals("01000001001", text(info, R.id.tv_get_tel));
        RecyclerView route = tab(detail, DeliveryRouteFragment.class).findViewById(R.id.recycler_view);
        waitFor(() -> route.getChildCount() == 1);
        assertEquals("商家出餐", text(route.getChildAt(0), R.id.tv_route));
    }

    @Test
    public void unknownOrderSaysSo() {
        loginAs(TEL);
        start(OrderDetailActivity.class, new Intent().putExtra("order_id", "999"));
        waitForToast("订单不存在");
    }
}
