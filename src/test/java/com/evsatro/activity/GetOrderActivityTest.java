/*
 * Opens the pickup keypad from the mine centre and types a phone tail with one correction. The one
 * matching order is collected: the server's order 1 must move to status 5, the digit boxes must
 * clear and the list must empty.
 */
package com.evsatro.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evsatro.AppTest;
import com.example.runfastpeisong.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GetOrderActivityTest extends AppTest {

    /**
     * Index i holds the id of digit key i, so c - '0' maps a typed character to its key.
     */
    private static final int[] KEYS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
            R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};

    @Test
    public void typedPhoneTailFromTheMineCentreCollectsTheOrder() {
        loginAs(TEL);
        start(MineCenterActivity.class).findViewById(R.id.ll_get_order).performClick();
        GetOrderActivity keypad = start(GetOrderActivity.class, nextStarted());
        for (char c : "125".toCharArray()) keypad.findViewById(KEYS[c - '0']).performClick();
        // After 1, 2, 5 the delete removes the 5, leaving the third box empty; typing 3 and 4 then
        // makes the tail 1234.
        keypad.findViewById(R.id.btn_delete).performClick();
        assertEquals("", text(keypad, R.id.tv_3));
        for (char c : "34".toCharArray()) keypad.findViewById(KEYS[c - '0']).performClick();
        RecyclerView rv = keypad.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("该手机尾号共查询出1条记录，请核实后收单", text(keypad, R.id.tv_tips));
        // Laid out so the row's address and collect button exist as child views.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        assertEquals("样例小区1栋101", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_address)).getText().toString());
        rv.getChildAt(0).findViewById(R.id.btn_get_order).performClick();
        waitForToast("收单成功");
        assertEquals("5", server.order("1").getString("status"));
        assertEquals("", text(keypad, R.id.tv_1));
        assertEquals(0, rv.getAdapter().getItemCount());
    }
}
