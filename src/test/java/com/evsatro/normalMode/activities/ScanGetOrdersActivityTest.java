package com.evsatro.normalMode.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evsatro.AppTest;
import com.example.runfastpeisong.R;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ScanGetOrdersActivityTest extends AppTest {

    private static final int[] KEYS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
            R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};

    private View keypad() {
        loginAs(TEL);
        ScanGetOrdersActivity a = start(ScanGetOrdersActivity.class);
        ViewPager pager = a.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        waitFor(() -> ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(1) != null);
        return ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(1).getView();
    }

    private void type(View pad, String tail) {
        for (char c : tail.toCharArray()) pad.findViewById(KEYS[c - '0']).performClick();
    }

    @Test
    public void orderFoundByPhoneTailIsCollected() {
        View pad = keypad();
        type(pad, "1234");
        RecyclerView rv = pad.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.getChildAt(0).findViewById(R.id.btn_get_order).performClick();
        waitForToast("收单成功");
        assertEquals("5", server.order("1").getString("status"));
        assertEquals("1", server.order("1").getString("courier_id"));
    }

    @Test
    public void allOrdersOfATailAreCollectedAtOnce() {
        server.order("4").put("customer_tel", "13900005678");
        View pad = keypad();
        type(pad, "5678");
        waitFor(() -> pad.findViewById(R.id.btn_get_all_order).getVisibility() == View.VISIBLE);
        pad.findViewById(R.id.btn_get_all_order).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("共计2单，是否确认收单", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("收单成功2单\n收单失败0单");
        assertEquals("5", server.order("2").getString("status"));
        assertEquals("5", server.order("4").getString("status"));
    }
}
