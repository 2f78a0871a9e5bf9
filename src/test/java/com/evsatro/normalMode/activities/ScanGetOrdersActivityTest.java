/*
 * Exercises the order-collection screen's two tabs. One is a keypad that looks orders up by the
 * last four digits of the customer phone; the other is a camera view fed scan results directly.
 * Collecting moves an order on the in-test server to status "5" and sets its courier_id. The
 * keypad collects either one row or all matches after a count confirmation. An unknown scanned
 * code shows a failure dialog whose negative button leads to GetOrderActivity.
 */
package com.evsatro.normalMode.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evsatro.AppTest;
import com.evsatro.activity.GetOrderActivity;
import com.example.runfastpeisong.R;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.Predicate;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanGetOrdersActivityTest extends AppTest {

    /**
     * Indexed by digit, so KEYS[c - '0'] is the button for that character.
     */
    private static final int[] KEYS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
            R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};

    private View keypad() {
        loginAs(TEL);
        ScanGetOrdersActivity scan = start(ScanGetOrdersActivity.class);
        ViewPager pager = scan.findViewById(R.id.pager);
        // Page 1 is the keypad. Its fragment exists only once the pager has created it, hence the
        // wait.
        pager.setCurrentItem(1);
        waitFor(() -> ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(1) != null);
        return ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(1).getView();
    }

    private void type(View pad, String tail) {
        // Each character must be 0 to 9: '5' gives KEYS[5], and any other character indexes
        // outside the array and throws.
        for (char c : tail.toCharArray()) pad.findViewById(KEYS[c - '0']).performClick();
    }

    @Test
    public void orderFoundByPhoneTailIsCollected() {
        View pad = keypad();
        type(pad, "1234");
        RecyclerView rv = pad.findViewById(R.id.recycler_view);
        // Tail 1234 matches one order, order 1, which the row's button collects.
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
        // Order 4 gets a phone ending in 5678, so that tail matches two orders, 2 and 4.
        server.order("4").put("customer_tel", "13900005678");
        View pad = keypad();
        type(pad, "5678");
        waitFor(() -> pad.findViewById(R.id.btn_get_all_order).getVisibility() == View.VISIBLE);
        pad.findViewById(R.id.btn_get_all_order).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The confirmation states the match count before anything is collected.
        assertEquals("共计2单，是否确认收单", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("收单成功2单\n收单失败0单");
        assertEquals("5", server.order("2").getString("status"));
        assertEquals("5", server.order("4").getString("status"));
    }

    /** The scan page's camera view (the first tab). */
    private ZBarView camera() {
        loginAs(TEL);
        ScanGetOrdersActivity scan = start(ScanGetOrdersActivity.class);
        ViewPager pager = scan.findViewById(R.id.pager);
        waitFor(() -> ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(0) != null);
        // Page 0 is the camera tab; zxingview is looked up in its fragment's view.
        return ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(0).getView().findViewById(R.id.zxingview);
    }

    /** The latest dialog, once it shows and holds the condition. */
    private Dialog dialog(Predicate<Dialog> shows) {
        Dialog[] latest = new Dialog[1];
        // The dialog must be showing and must pass the predicate, so an older dialog that is still
        // latest is skipped.
        waitFor(() -> (latest[0] = ShadowDialog.getLatestDialog()) != null && latest[0].isShowing() && shows.test(latest[0]));
        return latest[0];
    }

    @Test
    public void scannedCodeCollectsItsOrderAndScanningGoesOn() {
        ZBarView camera = camera();
        assertTrue(camera.deliverScanResult("NO0001"));
        // Waits for the success dialog by its title before checking the server.
        dialog(d -> "收单成功".equals(String.valueOf(shadowOf(d).getTitle())));
        assertEquals("5", server.order("1").getString("status"));
        assertEquals("1", server.order("1").getString("courier_id"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600)); // the dialog closes itself
        // A second scan after the dialog closes must collect order 4 as well, which shows that
        // scanning resumed.
        assertTrue(camera.deliverScanResult("NO0004"));
        waitFor(() -> "5".equals(server.order("4").getString("status")));
    }

    @Test
    public void unknownCodeShowsTheReasonAndOffersTypingTheCode() {
        ZBarView camera = camera();
        assertTrue(camera.deliverScanResult("NO9999"));
        // Matches on the message view, because this dialog carries its text in
        // android.R.id.message.
        Dialog failed = dialog(d -> d.findViewById(android.R.id.message) != null
                && "未找到该订单".equals(((TextView) d.findViewById(android.R.id.message)).getText().toString()));
        ((android.support.v7.app.AlertDialog) failed).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button starts GetOrderActivity, where the code can be typed.
        assertEquals(GetOrderActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
