/*
 * Robolectric tests for the center order info screen. The first opens it from the single row of
 * the in-hand list and checks the qr_id extra, the header fields and a two-entry record list. It
 * then collects and uncollects the merchant and checks the courier's collect_merchants on the fake
 * server after each step. The second starts the screen with an unknown qr_id and waits for the
 * server's error toast.
 */
package com.evsatro.center.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.evsatro.AppTest;
import com.evsatro.center.fragment.OrdersFragment;
import com.example.runfastpeisong.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OrderInfoActivityTest extends AppTest {

    @Test
    public void inHandOrderShowsItsTimelineAndItsMerchantIsCollectedAndUncollected() {
        loginAs(TEL);
        CenterMainActivity main = start(CenterMainActivity.class);
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment x : main.getSupportFragmentManager().getFragments()) {
                // As on the center home, the in-hand list is the OrdersFragment whose type
                // argument is 1.
                if (x instanceof OrdersFragment && x.getArguments().getInt("type") == 1 && x.getView() != null) {
                    list[0] = x.getView().findViewById(R.id.recycler_view);
                }
            }
            return list[0] != null && list[0].getChildCount() == 1;
        });
        list[0].getChildAt(0).performClick();
        Intent intent = nextStarted();
        assertEquals("QR1004", intent.getStringExtra("qr_id"));

        OrderInfoActivity info = start(OrderInfoActivity.class, intent);
        waitFor(() -> "#23".equals(text(info, R.id.tv_order_mark)));
        assertEquals("样例大学2号楼", text(info, R.id.tv_customer_address));
        assertEquals("收单时间", text(info, R.id.tv_status));
        RecyclerView record = info.findViewById(R.id.recycler_view);
        waitFor(() -> record.getChildCount() == 2);
        assertEquals("收藏商家", text(info, R.id.tv_collection));

        // Collecting goes through the icon and uncollecting through the label, so each view's
        // toggle is clicked once.
        info.findViewById(R.id.iv_collection).performClick();
        waitFor(() -> "已收藏商家".equals(text(info, R.id.tv_collection)));
        assertTrue(server.courierByTel(TEL).getJSONArray("collect_merchants").contains("1"));
        info.findViewById(R.id.tv_collection).performClick();
        waitFor(() -> "收藏商家".equals(text(info, R.id.tv_collection)));
        assertFalse(server.courierByTel(TEL).getJSONArray("collect_merchants").contains("1"));
    }

    @Test
    public void unknownOrderShowsTheServersMessage() {
        loginAs(TEL);
        start(OrderInfoActivity.class, new Intent().putExtra("qr_id", "QR9999"));
        waitForToast("订单不存在");
    }
}
