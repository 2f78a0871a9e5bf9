/*
 * Robolectric tests for the center home's waiting-merchant tab and the merchant order screen it
 * opens. merchants waits until the tab exists and its refresh has ended, so the list or the empty
 * view reflects the server's answer. One test follows a merchant row to its dial intent, then to
 * its order screen, then to a navigation intent carrying coordinates and the address. The other
 * sets every center order to status "1" and expects the empty view in place of the list.
 */
package com.evsatro.center.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.AppTest;
import com.evsatro.center.fragment.MerchantFragment;
import com.evsatro.normalMode.activities.DaoHangActivity;
import com.example.runfastpeisong.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MerchantOrderActivityTest extends AppTest {

    /** The center home's waiting-merchant tab, once its answer is in. */
    private View merchants() {
        loginAs(TEL);
        CenterMainActivity main = start(CenterMainActivity.class);
        Fragment[] tab = new Fragment[1];
        waitFor(() -> {
            for (Fragment x : main.getSupportFragmentManager().getFragments()) {
                if (x instanceof MerchantFragment && x.getView() != null) tab[0] = x;
            }
            // The wait keys on the refresh having ended rather than on a row count, so the
            // empty-data test can use the same helper.
            return tab[0] != null && !((SwipeRefreshLayout) tab[0].getView().findViewById(R.id.refresh_layout)).isRefreshing();
        });
        return tab[0].getView();
    }

    @Test
    public void merchantWithWaitingOrdersIsCalledOpenedAndNavigatedTo() {
        View tab = merchants();
        RecyclerView rv = tab.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter().getItemCount() == 3 && rv.getChildCount() > 0); // two merchants and the footer
        View row = rv.getChildAt(0);
        assertEquals("样例餐厅", text(row, R.id.tv_merchant_name));
        assertEquals("订单数：2笔", text(row, R.id.tv_order_num));
        row.findViewById(R.id.tv_tel).performClick();
        // The phone view starts a dial intent built from the merchant's number.
        assertEquals("tel:01000001001", nextStarted().getData().toString());

        row.performClick();
        Intent intent = nextStarted();
        MerchantOrderActivity screen = start(MerchantOrderActivity.class, intent);
        RecyclerView orders = screen.findViewById(R.id.recycler_view);
        waitFor(() -> orders.getAdapter().getItemCount() == 4 && orders.getChildCount() > 1); // header, two orders, footer
        assertEquals("样例路10号", text(orders.getChildAt(0), R.id.tv_merchant_address));
        assertEquals("C0001", text(orders.getChildAt(1), R.id.tv_order_no));

        orders.getChildAt(0).findViewById(R.id.tv_navigation).performClick();
        Intent nav = nextStarted();
        assertEquals(DaoHangActivity.class.getName(), nav.getComponent().getClassName());
        assertEquals(116.400, nav.getDoubleExtra("lo", 0), 1e-9);
        assertEquals(39.910, nav.getDoubleExtra("ln", 0), 1e-9);
        assertEquals("样例路10号", nav.getStringExtra("address"));
    }

    @Test
    public void noWaitingOrdersShowsTheEmptyView() {
        // Every order is changed before the tab loads, so no merchant has a waiting order.
        for (Object o : server.list("center_orders")) ((JSONObject) o).put("status", "1");
        View tab = merchants();
        waitFor(() -> tab.findViewById(R.id.ll_no_order).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.recycler_view).getVisibility());
    }
}
