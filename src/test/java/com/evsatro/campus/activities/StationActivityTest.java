/*
 * Robolectric tests for a campus station screen whose pager holds a waiting tab, a taken tab and a
 * customer-taken tab. One test enters campus mode through the personal center's mode sheet, which
 * also sets the courier's mode to "1" on the fake server; the others log in and open the campus
 * home directly. stationOne then opens the second row of the station list, and tab waits until a
 * tab's list shows a given number of rows. Action tests check the toast and the status written to
 * the server's campus_orders list, and abnormal taken orders must stay out of both single
 * selection and select-all.
 */
package com.evsatro.campus.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.AppTest;
import com.evsatro.activity.MineCenterActivity;
import com.evsatro.campus.fragments.CustomerTakeFragment;
import com.evsatro.campus.fragments.TakedFragment;
import com.evsatro.campus.fragments.WaitTakeFragment;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** A tall screen, so that every row of a list is laid out. */
@Config(qualifiers = "h1600dp")
public class StationActivityTest extends AppTest {

    /** Enters campus mode the way the app offers it: the mode sheet of the personal center. */
    private CampusMainActivity enterCampus() {
        loginAs(TEL);
        MineCenterActivity mine = start(MineCenterActivity.class, new Intent().putExtra("mode", 0));
        mine.findViewById(R.id.tv_mode).performClick();
        // Each click goes to the latest dialog, so the row is picked first and then the sheet is
        // confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_trans).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Intent intent = nextStarted();
        assertEquals(CampusMainActivity.class.getName(), intent.getComponent().getClassName());
        // The switch is checked on the server's courier record as well as by the started intent.
        assertEquals("1", server.courierByTel(TEL).getString("mode"));
        return start(CampusMainActivity.class, intent);
    }

    private StationActivity stationOne(CampusMainActivity main) {
        main.findViewById(R.id.tv_station).performClick();
        RecyclerView rv = main.findViewById(R.id.rv_station);
        // Three rows are expected: position 0 is the merchant entry checked in
        // merchantEntryKeepsItsNameAfterScrolling, and position 1 is the first station, which is
        // opened here.
        waitFor(() -> rv.getChildCount() == 3);
        assertEquals("样例一号站", text(rv.getChildAt(1), R.id.tv_name));
        rv.getChildAt(1).performClick();
        StationActivity station = start(StationActivity.class, nextStarted());
        assertEquals("样例一号站", text(station, R.id.tv_title));
        return station;
    }

    /**
     * Same lookup as in the detail test, but the condition also requires the tab's recycler_view
     * to show exactly rows children. Callers can therefore read rows by index as soon as it
     * returns.
     */
    private View tab(StationActivity station, Class<? extends Fragment> type, int rows) {
        Fragment[] shown = new Fragment[1];
        waitFor(() -> {
            for (Fragment x : station.getSupportFragmentManager().getFragments()) {
                if (x.getClass() == type && x.getView() != null) shown[0] = x;
            }
            return shown[0] != null && ((RecyclerView) shown[0].getView().findViewById(R.id.recycler_view)).getChildCount() == rows;
        });
        return shown[0].getView();
    }

    /**
     * Linear search of campus_orders by order_id that returns null when the id is absent. A
     * missing id therefore shows up as a NullPointerException at the status assertion.
     */
    private JSONObject campusOrder(String id) {
        for (Object o : server.list("campus_orders")) {
            if (id.equals(((JSONObject) o).getString("order_id"))) return (JSONObject) o;
        }
        return null;
    }

    @Test
    public void ordersBroughtToTheStationAreTakenInABatch() {
        StationActivity station = stationOne(enterCampus());
        View wait = tab(station, WaitTakeFragment.class, 1);
        // The edit button belongs to the activity, not to the tab's view, so it is looked up on
        // station.
        station.findViewById(R.id.btn_edit).performClick();
        wait.findViewById(R.id.ll_select_all).performClick();
        assertEquals("（已勾选：1单）", text(wait, R.id.tv_num));
        wait.findViewById(R.id.btn_confirm).performClick();
        waitForToast("取单成功");
        // Order 506 is the single waiting row, and taking it is expected to set its status to "2".
        assertEquals("2", campusOrder("506").getString("status"));
    }

    /**
     * Skips the mode sheet and opens the campus home directly. Pager index 1 is the taken tab.
     */
    private StationActivity stationOnTakenTab() {
        loginAs(TEL);
        StationActivity station = stationOne(start(CampusMainActivity.class));
        ((ViewPager) station.findViewById(R.id.pager)).setCurrentItem(1);
        return station;
    }

    @Test
    public void takenOrdersGoToTheCustomerSinglyOrInABatchButNotWhenAbnormal() {
        StationActivity station = stationOnTakenTab();
        View taked = tab(station, TakedFragment.class, 2);
        RecyclerView rv = taked.findViewById(R.id.recycler_view);
        View first = rv.getChildAt(0), second = rv.getChildAt(1);
        // Row order is not fixed, so the abnormal row is found by its abnormal description and the
        // other row is treated as the normal one.
        View abnormal = "餐品洒漏".equals(text(first, R.id.tv_abnormal_desc)) ? first : second;
        View normal = abnormal == first ? second : first;

        station.findViewById(R.id.btn_edit).performClick();
        assertEquals("退出", ((TextView) station.findViewById(R.id.btn_edit)).getText().toString());
        // The rows show their select marker only once edit mode reaches them, so the clicks wait
        // for it.
        waitFor(() -> abnormal.findViewById(R.id.rl_select).getVisibility() == View.VISIBLE);
        // The abnormal row must be refused with a toast rather than selected, which the count of
        // one below confirms.
        abnormal.performClick();
        waitForToast("请先解除异常");
        normal.performClick();
        assertEquals("（已勾选：1单）", text(taked, R.id.tv_num));
        taked.findViewById(R.id.btn_confirm).performClick();
        waitForToast("取单成功");
        // Only 503, the normal order, moves to "3". 504, the abnormal one, keeps "2".
        assertEquals("3", campusOrder("503").getString("status"));
        assertEquals("2", campusOrder("504").getString("status"));
    }

    @Test
    public void selectAllLeavesAbnormalTakenOrdersOut() {
        StationActivity station = stationOnTakenTab();
        View taked = tab(station, TakedFragment.class, 2);
        station.findViewById(R.id.btn_edit).performClick();
        // Select-all is expected to pick only the normal row, so the statuses match the manual
        // selection in the previous test.
        taked.findViewById(R.id.ll_select_all).performClick();
        taked.findViewById(R.id.btn_confirm).performClick();
        waitForToast("取单成功");
        assertEquals("3", campusOrder("503").getString("status"));
        assertEquals("2", campusOrder("504").getString("status"));
    }

    @Test
    public void merchantEntryKeepsItsNameAfterScrolling() {
        // Adds 57 stations (ids 3 to 59) to the two already there. With the merchant entry at
        // position 0, the adapter then holds 60 items, which the wait below checks.
        for (int i = 3; i < 60; i++) server.list("stations").add(new JSONObject().fluentPut("station_id", "" + i).fluentPut("station_name", "站" + i));
        loginAs(TEL);
        CampusMainActivity main = start(CampusMainActivity.class);
        main.findViewById(R.id.tv_station).performClick();
        RecyclerView rv = main.findViewById(R.id.rv_station);
        waitFor(() -> rv.getAdapter().getItemCount() == 60 && rv.getChildCount() > 0);
        // Scrolling to the end recycles the holder for position 0, and scrolling back binds it
        // again. The assertion therefore checks that the entry's name is bound afresh and not left
        // over from a reused station row.
        rv.scrollToPosition(59);
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) == null);
        rv.scrollToPosition(0);
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        assertEquals("商家收货", text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.tv_name));
    }

    @Test
    public void singleTakenOrderGoesToTheCustomer() {
        StationActivity station = stationOnTakenTab();
        View taked = tab(station, TakedFragment.class, 2);
        RecyclerView rv = taked.findViewById(R.id.recycler_view);
        // Only the normal row's own send button is clicked; the abnormal row is left alone.
        for (int i = 0; i < 2; i++) {
            if (!"餐品洒漏".equals(text(rv.getChildAt(i), R.id.tv_abnormal_desc))) rv.getChildAt(i).findViewById(R.id.btn_send).performClick();
        }
        waitForToast("取单成功");
        assertEquals("3", campusOrder("503").getString("status"));
        // The sent order leaves the taken list, so two rows become one.
        waitFor(() -> rv.getChildCount() == 1);
    }

    @Test
    public void customerTakenOrdersAreListedAndOpenTheirDetail() {
        loginAs(TEL);
        StationActivity station = stationOne(start(CampusMainActivity.class));
        ((ViewPager) station.findViewById(R.id.pager)).setCurrentItem(2);
        View customer = tab(station, CustomerTakeFragment.class, 1);
        assertEquals(View.GONE, station.findViewById(R.id.btn_edit).getVisibility());
        ((RecyclerView) customer.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // The row's click starts a screen whose intent carries order id 507.
        assertEquals("507", nextStarted().getStringExtra("order_id"));
    }
}
