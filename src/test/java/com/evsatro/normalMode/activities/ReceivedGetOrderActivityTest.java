/*
 * Checks delivering collected orders from ReceivedGetOrderActivity, opened through the scan
 * screen's received-orders button. Rows are found by laying out a tall list and matching the
 * address text. confirm() clicks the confirm button and then the positive button of the newest
 * dialog. The tests toggle selections, read the count line and check order status on the server
 * afterward.
 */
package com.evsatro.normalMode.activities;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evsatro.AppTest;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReceivedGetOrderActivityTest extends AppTest {

    /**
     * Set by open(); confirm() and count() read it, so open() must run first.
     */
    private ReceivedGetOrderActivity received;

    /** The collected orders, as the scan screen's shortcut opens them. */
    private RecyclerView open() {
        loginAs(TEL);
        start(ScanGetOrdersActivity.class).findViewById(R.id.btn_received_order).performClick();
        received = start(ReceivedGetOrderActivity.class, nextStarted());
        return received.findViewById(R.id.recycler_view);
    }

    /** The laid-out row of the customer address (null while there is none). */
    private static View row(RecyclerView rv, String address) {
        // A 20000-pixel height lets all rows be laid out, so a null return means the order is gone
        // from the list, not scrolled away.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (address.equals(((TextView) rv.getChildAt(i).findViewById(R.id.tv_address)).getText().toString())) return rv.getChildAt(i);
        }
        return null;
    }

    private void confirm() {
        received.findViewById(R.id.btn_confirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private String count() {
        return ((TextView) received.findViewById(R.id.tv_num)).getText().toString();
    }

    @Test
    public void selectedOrdersAreDeliveredTogether() {
        RecyclerView rv = open();
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // Row 7 is selected; row 6 is toggled on and off again, which leaves one order selected.
        row(rv, "样例小区7栋707").findViewById(R.id.rl_select).performClick();
        row(rv, "样例小区6栋606").findViewById(R.id.rl_select).performClick();
        row(rv, "样例小区6栋606").findViewById(R.id.rl_select).performClick();
        assertEquals("（已勾选：1单）", count());
        confirm();
        waitForToast("送达成功");
        // Only order 7 moves to "6". Order 6 stays at "5", and the list then drops row 7.
        assertEquals("6", server.order("7").getString("status"));
        assertEquals("5", server.order("6").getString("status"));
        waitFor(() -> rv.getAdapter().getItemCount() == 2 && row(rv, "样例小区7栋707") == null);
        assertEquals("（已勾选：0单）", count());
    }

    @Test
    public void selectAllRefusedWhileAnOrderNeedsItsReceiptCode() {
        RecyclerView rv = open();
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // Confirming with nothing selected is refused with a toast.
        received.findViewById(R.id.btn_confirm).performClick();
        waitForToast("请选择订单");
        received.findViewById(R.id.ll_select_all).performClick();
        assertTrue(((CheckBox) received.findViewById(R.id.cb_all_select)).isChecked());
        assertEquals("（已勾选：3单）", count());
        confirm();
        // With all three selected, the order that needs a receipt code blocks the whole batch, so
        // order 7 stays at "5".
        waitForToast("订单#6需要收货码，请单独送达");
        assertEquals("5", server.order("7").getString("status"));
        // A second click on select-all clears every selection.
        received.findViewById(R.id.ll_select_all).performClick();
        assertEquals("（已勾选：0单）", count());
    }
}
