/*
 * Opens a merchant from the campus main list, whose single row shows three orders, and checks the
 * merchant screen. Select-all must skip an order that has no basket, and confirming marks only the
 * selected orders as received. A station tag must filter the list. An order without a basket can
 * be given one through the marking dialog, after which select-all takes it too.
 */
package com.evsatro.campus.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.AppTest;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** A tall screen, so that every row of a list is laid out. */
@Config(qualifiers = "h1600dp")
public class MerchantActivityTest extends AppTest {

    private MerchantActivity merchant() {
        loginAs(TEL);
        CampusMainActivity main = start(CampusMainActivity.class);
        // A one-element array lets the lambda store the list it finds.
        RecyclerView[] rv = new RecyclerView[1];
        // The wait lasts until the list exists and holds exactly one merchant row.
        waitFor(() -> (rv[0] = main.findViewById(R.id.recycler_view)) != null && rv[0].getChildCount() == 1);
        assertEquals("3单", text(rv[0].getChildAt(0), R.id.tv_count));
        rv[0].getChildAt(0).performClick();
        MerchantActivity merchant = start(MerchantActivity.class, nextStarted());
        // The merchant screen is ready once all three of its orders are rows.
        waitFor(() -> ((RecyclerView) merchant.findViewById(R.id.recycler_view)).getChildCount() == 3);
        return merchant;
    }

    private JSONObject campusOrder(String id) {
        // This is a linear search of the server's campus orders, and it returns null when no order
        // has that id.
        for (Object o : server.list("campus_orders")) {
            if (id.equals(((JSONObject) o).getString("order_id"))) return (JSONObject) o;
        }
        return null;
    }

    @Test
    public void merchantsMarkedOrdersAreReceivedInABatch() {
        MerchantActivity merchant = merchant();
        merchant.findViewById(R.id.ll_select_all).performClick();
        assertEquals("（已勾选：2单）", text(merchant, R.id.tv_num)); // 505 has no basket yet
        merchant.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the batch is confirmed, the app returns to the campus main screen on tab 1.
        Intent intent = nextStarted();
        assertEquals(CampusMainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("tab", 0));
        assertEquals("1", campusOrder("501").getString("status"));
        assertEquals("1", campusOrder("502").getString("status"));
        // Order 505 was never selected, so its status stays "0".
        assertEquals("0", campusOrder("505").getString("status"));
    }

    @Test
    public void stationTagFiltersTheOrders() {
        MerchantActivity merchant = merchant();
        ViewGroup tags = merchant.findViewById(R.id.flow_layout);
        // There are three tags, and index 2 is the second station.
        assertEquals(3, tags.getChildCount());
        tags.getChildAt(2).performClick(); // 样例二号站
        RecyclerView rv = merchant.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getChildCount() == 1);
        // Only order #32 belongs to that station.
        assertEquals("#32", text(rv.getChildAt(0), R.id.tv_order_mark));
    }

    @Test
    public void orderWithoutBasketIsMarkedToAStationsBasket() {
        MerchantActivity merchant = merchant();
        RecyclerView rv = merchant.findViewById(R.id.recycler_view);
        View row = null;
        for (int i = 0; i < rv.getChildCount(); i++) {
            // The row is found by its mark; if several match, the last one wins.
            if ("#35".equals(text(rv.getChildAt(i), R.id.tv_order_mark))) row = rv.getChildAt(i);
        }
        row.findViewById(R.id.btn_mark_station).performClick();
        // The wait lasts until the marking dialog shows its two station choices.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.fl_station) != null
                && ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.fl_station)).getChildCount() == 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.fl_station)).getChildAt(0).performClick();
        dialog.findViewById(R.id.tv_positive).performClick();
        // A station alone is refused; a basket is also needed.
        waitForToast("请选择站点和筐");
        ((ViewGroup) dialog.findViewById(R.id.fl_kep)).getChildAt(1).performClick(); // 二号筐
        dialog.findViewById(R.id.tv_positive).performClick();
        waitForToast("标记成功");
        // The server keeps basket "2" for order 505.
        assertEquals("2", campusOrder("505").getString("kep_id"));
        waitFor(() -> {
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (text(rv.getChildAt(i), R.id.tv_station).equals("样例一号站  二号筐")) return true;
            }
            return false;
        });
        merchant.findViewById(R.id.ll_select_all).performClick();
        // With its basket set, 505 is now taken by select-all, giving three.
        assertEquals("（已勾选：3单）", text(merchant, R.id.tv_num));
    }
}
