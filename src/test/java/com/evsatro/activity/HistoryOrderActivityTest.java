/*
 * Opens the history screen from the mine centre and reads the order numbers each tab's fragment
 * shows. Type 1 must list two orders in a fixed order, and type 2, reached through the second tab,
 * must list one. A courier with no orders must see the no-record view in some fragment.
 */
package com.evsatro.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsatro.AppTest;
import com.evsatro.fragment.HistoryOrderFragment;
import com.example.runfastpeisong.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class HistoryOrderActivityTest extends AppTest {

    /** The order numbers the tab's list shows once laid out. */
    private static List<String> shown(HistoryOrderActivity history, int type) {
        // Only HistoryOrderFragments with the given type argument and a created view count; a tab
        // whose view does not exist yet gives an empty list. The 20000-pixel-tall layout makes
        // every row a child view, and rows without an order-number view are skipped.
        List<String> out = new ArrayList<>();
        for (Fragment f : history.getSupportFragmentManager().getFragments()) {
            if (f instanceof HistoryOrderFragment && f.getArguments().getInt("type") == type && f.getView() != null) {
                RecyclerView list = f.getView().findViewById(R.id.recycler_view);
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 20000);
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView no = list.getChildAt(i).findViewById(R.id.tv_order_no);
                    if (no != null) out.add(no.getText().toString());
                }
            }
        }
        return out;
    }

    @Test
    public void finishedAndRepealedTabsListTheCouriersOrders() {
        loginAs(TEL);
        MineCenterActivity mine = start(MineCenterActivity.class);
        mine.findViewById(R.id.ll_history_orders).performClick();
        Intent intent = nextStarted();
        assertEquals(HistoryOrderActivity.class.getName(), intent.getComponent().getClassName());
        HistoryOrderActivity history = start(HistoryOrderActivity.class, intent);
        // Waits for at least two rows, then requires exactly these two in this order.
        waitFor(() -> shown(history, 1).size() >= 2);
        assertEquals(Arrays.asList("订单号：NO0009", "订单号：NO0010"), shown(history, 1));

        ((ViewGroup) history.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
        waitFor(() -> shown(history, 2).size() == 1);
        assertEquals("订单号：NO0011", shown(history, 2).get(0));
    }

    @Test
    public void aCourierWithoutOrdersSeesNoRecord() {
        loginAs("13800000002");
        HistoryOrderActivity history = start(HistoryOrderActivity.class);
        waitFor(() -> {
            for (Fragment f : history.getSupportFragmentManager().getFragments()) {
                // Any fragment showing its no-record view ends the wait.
                if (f.getView() != null && f.getView().findViewById(R.id.tv_no_record).getVisibility() == View.VISIBLE) return true;
            }
            return false;
        });
    }
}
