/*
 * Checks the badges on the my-orders tabs after the list of type 3 loads: 1 on the first tab, 3 on
 * the second, and an empty third, since zero shows as empty. Moving order 5 to status "5" and
 * reloading type 4 gives "" and 4.
 */
package com.evsatro.normalMode.fragments;

import com.evsatro.normalMode.OrdersTest;
import com.evsatro.normalMode.activities.NormalModeActivity;
import com.example.runfastpeisong.R;
import com.flyco.tablayout.SlidingTabLayout;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MyOrdersFragmentTest extends OrdersTest {

    private NormalModeActivity home;

    @Test
    public void tabBadgesCountTheOrdersToCollectAndToDeliver() {
        home = openOrders();
        orders(home, 3);
        SlidingTabLayout tabs = fragment(home, MyOrdersFragment.class).getView().findViewById(R.id.tab_layout);
        waitFor(() -> "1".equals(badge(tabs, 0)) && "3".equals(badge(tabs, 1)));
        assertEquals("", badge(tabs, 2));

        server.order("5").put("status", "5");
        orders(home, 4);
        waitFor(() -> "".equals(badge(tabs, 0)) && "4".equals(badge(tabs, 1)));
    }
}
