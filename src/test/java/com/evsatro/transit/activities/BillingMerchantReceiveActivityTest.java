/*
 * Tests the transit screens for receiving merchants' orders: the merchant list, picking a
 * merchant's orders to receive, and showing them afterwards. The first test walks from the station
 * list on CampusMainActivity through BillingMerchantReceiveActivity and
 * ReceiveOrderMerchantActivity. It starts each next screen from the intent the last one fired,
 * then opens a received order's detail. The other tests start a screen directly and check a
 * refused empty selection, the "#" section for a blank name, and a refresh that empties and then
 * refills the list.
 */
package com.evsatro.transit.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.AppTest;
import com.evsatro.campus.activities.CampusMainActivity;
import com.evsatro.transit.fragments.DeliveryRouteFragment;
import com.evsatro.transit.fragments.OrderInfoTransFragment;
import com.evsatro.transit.fragments.ReceivedFragment;
import com.evsatro.transit.model.TransMerchant;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** A tall screen, so that every row of a list is laid out. */
@Config(qualifiers = "h1600dp")
public class BillingMerchantReceiveActivityTest extends AppTest {

    /**
     * Searches the activity's fragments and one level of their child fragments for the exact class
     * (subclasses don't match) with a created view. It returns null, not an exception, when none
     * is ready, so callers can wait on it.
     */
    private static View view(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment x : activity.getSupportFragmentManager().getFragments()) {
            if (x.getClass() == type && x.getView() != null) return x.getView();
            for (Fragment y : x.getChildFragmentManager().getFragments()) {
                if (y.getClass() == type && y.getView() != null) return y.getView();
            }
        }
        return null;
    }

    @Test
    public void merchantsOrdersAreReceivedAndShownWithTheirDetail() {
        loginAs(TEL);
        CampusMainActivity main = start(CampusMainActivity.class);
        main.findViewById(R.id.tv_station).performClick();
        RecyclerView stations = main.findViewById(R.id.rv_station);
        // Tapping tv_station shows the station list, and its three rows must be laid out before
        // the first one is tapped.
        waitFor(() -> stations.getChildCount() == 3);
        stations.getChildAt(0).performClick();
        // The tap only records a started intent; the next screen is started from that intent here,
        // as each step below does.
        BillingMerchantReceiveActivity billing = start(BillingMerchantReceiveActivity.class, nextStarted());
        RecyclerView merchants = billing.findViewById(R.id.recycler_view);
        waitFor(() -> merchants.getChildCount() == 2);
        // The row named 样例餐厅 is tapped wherever it sits among the two.
        for (int i = 0; i < 2; i++) {
            if ("样例餐厅".equals(text(merchants.getChildAt(i), R.id.tv_name))) merchants.getChildAt(i).performClick();
        }
        ReceiveOrderMerchantActivity receive = start(ReceiveOrderMerchantActivity.class, nextStarted());
        RecyclerView orders = receive.findViewById(R.id.recycler_view);
        waitFor(() -> orders.getChildCount() == 3);
        // Select all, then confirm; the receipt only goes out after the alert's positive button.
        receive.findViewById(R.id.ll_select_all).performClick();
        receive.findViewById(R.id.btn_confirm).performClick();
        // The check is for the support-library AlertDialog, the type cast to next, so a latest
        // dialog of another type keeps the wait going.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        CampusMainActivity received = start(CampusMainActivity.class, nextStarted());
        RecyclerView[] rv = new RecyclerView[1];
        // The one-element array lets the lambda keep the found RecyclerView for the tap below,
        // since a lambda can't assign a local variable.
        waitFor(() -> view(received, ReceivedFragment.class) != null
                && (rv[0] = view(received, ReceivedFragment.class).findViewById(R.id.recycler_view)).getChildCount() == 3); // 501, 502 and 506
        rv[0].getChildAt(0).performClick();
        Intent intent = nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());

        OrderDetailActivity detail = start(OrderDetailActivity.class, intent);
        // Both fragments of the detail screen must have views, and the order mark must begin with
        // "#3" before the test ends.
        waitFor(() -> view(detail, OrderInfoTransFragment.class) != null && view(detail, DeliveryRouteFragment.class) != null
                && text(view(detail, OrderInfoTransFragment.class), R.id.tv_order_mark).startsWith("#3"));
    }

    @Test
    public void confirmWithoutSelectionIsRefused() {
        loginAs(TEL);
        // Builds the merchant extra directly, skipping the station and merchant screens.
        Intent intent = new Intent().putExtra("transMerchant", merchant());
        ReceiveOrderMerchantActivity receive = start(ReceiveOrderMerchantActivity.class, intent);
        waitFor(() -> ((RecyclerView) receive.findViewById(R.id.recycler_view)).getChildCount() == 3);
        receive.findViewById(R.id.btn_confirm).performClick();
        waitForToast("请选择订单");
    }

    @Test
    public void blankMerchantNameIsListedUnderHash() {
        // The second merchant in the server's list gets a blank name, and its row must then fall
        // under "#".
        server.list("merchants").getJSONObject(1).put("merchant_name", " ");
        loginAs(TEL);
        RecyclerView rv = start(BillingMerchantReceiveActivity.class).findViewById(R.id.recycler_view);
        waitFor(() -> rv.getChildCount() == 2);
        assertEquals("#", text(rv.getChildAt(1), R.id.tv_letter)); // "#" comes last
    }

    @Test
    public void refreshWithNoMerchantsEmptiesTheListAndALaterOneRefillsIt() {
        loginAs(TEL);
        BillingMerchantReceiveActivity billing = start(BillingMerchantReceiveActivity.class);
        RecyclerView rv = billing.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getChildCount() == 2);
        // With every merchant out of transit, the refresh must clear the rows already shown rather
        // than keep them.
        server.list("merchants").forEach(m -> ((JSONObject) m).put("transit", 0));
        billing.onRefresh();
        waitFor(() -> rv.getChildCount() == 0);
        server.list("merchants").forEach(m -> ((JSONObject) m).put("transit", 1));
        billing.onRefresh();
        waitFor(() -> rv.getChildCount() == 3);
        // The side letter bar must be visible again once the list has been refilled.
        assertEquals(View.VISIBLE, billing.findViewById(R.id.quickSideBarView).getVisibility());
    }

    /**
     * Id 1 and name 样例餐厅, the merchant the first test taps, whose three orders the receive screen
     * lists.
     */
    private static TransMerchant merchant() {
        TransMerchant merchant = new TransMerchant();
        merchant.setMerchant_id("1");
        merchant.setMerchant_name("样例餐厅");
        return merchant;
    }
}
