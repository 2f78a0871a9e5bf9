/*
 * Checks the open-orders tab badges: 2 and 1 after type 2 loads. With state "-1" stored locally,
 * reloading types 3 and 2 empties both badges, so nothing is counted while the courier is at rest.
 */
package com.evsatro.normalMode.fragments;

import com.evsatro.normalMode.OrdersTest;
import com.evsatro.normalMode.activities.NormalModeActivity;
import com.evsatro.util.SharedPreferenceUtil;
import com.example.runfastpeisong.R;
import com.flyco.tablayout.SlidingTabLayout;

import org.junit.Test;

public class OpenOrdersFragmentTest extends OrdersTest {

    private NormalModeActivity home;

    @Test
    public void tabBadgesCountTheGroupAndAssignedOrdersAndClearAtRest() {
        home = openOrders();
        orders(home, 2);
        SlidingTabLayout tabs = fragment(home, OpenOrdersFragment.class).getView().findViewById(R.id.tab_layout);
        waitFor(() -> "2".equals(badge(tabs, 0)) && "1".equals(badge(tabs, 1)));

        SharedPreferenceUtil.putString("state", "-1");
        orders(home, 3);
        orders(home, 2);
        waitFor(() -> "".equals(badge(tabs, 0)) && "".equals(badge(tabs, 1)));
    }
}
