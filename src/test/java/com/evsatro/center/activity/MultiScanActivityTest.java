/*
 * Robolectric tests for the multi-scan screen opened from the center home. scan hands a code
 * straight to the ZBarView as if the camera had read it. The tests cover an immediate receive with
 * a toast and a confirm screen for an order with customer info or for a sticker code. They also
 * cover an alert for a short sticker code or a delivered order, success and failure counters in
 * continuous mode, a finished order in self-pickup mode, and a lookup by typed code. Statuses and
 * courier ids are read back from the fake server's center_orders, and the main looper is idled
 * where delayed work must run first.
 */
package com.evsatro.center.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.AppTest;
import com.evsatro.center.model.ScanResultOrder;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MultiScanActivityTest extends AppTest {

    private MultiScanActivity scanner() {
        loginAs(TEL);
        CenterMainActivity main = start(CenterMainActivity.class);
        main.findViewById(R.id.tv_multi_scan).performClick();
        return start(MultiScanActivity.class, nextStarted());
    }

    private static void scan(MultiScanActivity scanner, String code) {
        // The assertion fails the test at once whenever deliverScanResult returns false.
        assertTrue(((ZBarView) scanner.findViewById(R.id.z_bar_view)).deliverScanResult(code));
    }

    /**
     * Finds a center order by id, returning null when it is absent.
     */
    private JSONObject centerOrder(String id) {
        for (Object o : server.list("center_orders")) {
            if (id.equals(((JSONObject) o).getString("id"))) return (JSONObject) o;
        }
        return null;
    }

    /** Lets the counters' delayed update run. */
    private static boolean later() {
        // Advances the main looper by 100 ms and returns true, so it can lead an && inside a
        // waitFor condition. The clock then moves forward each time the condition is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    @Test
    public void singleScanReceivesAndScanningGoesOn() {
        MultiScanActivity scanner = scanner();
        scan(scanner, "QR1001");
        waitFor(() -> ShadowToast.shownToastCount() > 0); // 收单成功
        assertEquals("1", centerOrder("1").getString("status"));
        assertEquals("1", centerOrder("1").getString("courier_id"));
        // Two seconds of looper time let delayed work from the first scan run before the second
        // code is delivered.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        scan(scanner, "QR1002"); // an order with customer info asks first
        Intent intent = nextStarted();
        assertEquals(ScanResultWithInfoActivity.class.getName(), intent.getComponent().getClassName());
        ScanResultWithInfoActivity info = start(ScanResultWithInfoActivity.class, intent);
        assertEquals("#21", text(info, R.id.tv_order_mark));
        TextView button = info.findViewById(R.id.button);
        assertEquals("立即收单", button.getText().toString());
        button.performClick();
        waitFor(info::isFinishing);
        assertEquals("1", centerOrder("2").getString("status"));
        assertEquals("1", centerOrder("3").getString("status")); // the same master order
    }

    @Test
    public void stickerCodeOpensItsOrderToReceive() {
        MultiScanActivity scanner = scanner();
        // The sticker code is the center_qr string followed by four underscore-joined parts. The
        // code refused in the next test has only two.
        scan(scanner, scanner.getString(R.string.center_qr) + "1_2_3_QR1001");
        Intent intent = nextStarted();
        assertEquals(ScanResultNoInfoActivity.class.getName(), intent.getComponent().getClassName());
        ScanResultNoInfoActivity info = start(ScanResultNoInfoActivity.class, intent);
        assertEquals("A001", text(info, R.id.tv_suquence));
        info.findViewById(R.id.btn_confirm).performClick();
        waitFor(info::isFinishing);
        assertEquals("1", centerOrder("1").getString("status"));
    }

    @Test
    public void shortStickerCodeIsRefusedAndScanningGoesOn() {
        MultiScanActivity scanner = scanner();
        scan(scanner, scanner.getString(R.string.center_qr) + "1_QR1001");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "无效的二维码".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the alert is dismissed lets the screen settle, and the next scan's
        // assertion checks that it accepts a code again.
        shadowOf(getMainLooper()).idle();
        scan(scanner, "QR1001");
    }

    @Test
    public void deliveredOrderIsRefusedWithTheServersMessage() {
        MultiScanActivity scanner = scanner();
        scan(scanner, "QR1005");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "该订单已送达".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void continuousScanCountsSuccessesAndFailures() {
        MultiScanActivity scanner = scanner();
        // Switches to continuous mode, where results go to the counters instead of separate
        // screens.
        scanner.findViewById(R.id.ll_mode_multi).performClick();
        scan(scanner, "QR1001");
        waitFor(() -> later() && "1".equals(text(scanner, R.id.tv_scan_multi_suc_count)));
        scan(scanner, "QR1005");
        waitFor(() -> later() && "1".equals(text(scanner, R.id.tv_scan_multi_fail_count)));
        scan(scanner, "QR1001"); // already received in this batch: skipped
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Three codes were read but the repeat was skipped, so the total is 2: one success and one
        // failure.
        assertEquals("2", text(scanner, R.id.tv_scan_multi_count));
        assertEquals("1", text(scanner, R.id.tv_scan_multi_suc_count));

        scanner.findViewById(R.id.tv_check_multi_scan_result).performClick();
        Intent intent = nextStarted();
        // The failures travel as parcelables in the intent, so they can be checked before the
        // result screen starts.
        List<ScanResultOrder> fail = intent.getParcelableArrayListExtra("failOrders");
        assertEquals("该订单已收单", fail.get(0).getReasonDesc());
        SucAndFailOrderActivity result = start(SucAndFailOrderActivity.class, intent);
        waitFor(() -> ((RecyclerView) result.findViewById(R.id.recycler_view)).getChildCount() == 1);
    }

    @Test
    public void selfPickupScanFinishesAnOrderInHand() {
        MultiScanActivity scanner = scanner();
        // In self-pickup mode, QR1004, the order already in hand, is expected to set order 4 to
        // status "3" without a further click.
        scanner.findViewById(R.id.ll_mode_customer).performClick();
        scan(scanner, "QR1004");
        Intent intent = nextStarted();
        assertEquals(ScanOverOrderActivity.class.getName(), intent.getComponent().getClassName());
        ScanOverOrderActivity over = start(ScanOverOrderActivity.class, intent);
        assertEquals("#23", text(over, R.id.tv_order_mark));
        assertEquals("3", centerOrder("4").getString("status"));
    }

    @Test
    public void typedCodeFindsOrdersToReceive() {
        MultiScanActivity scanner = scanner();
        scanner.findViewById(R.id.tv_input).performClick();
        InputCodeActivity input = start(InputCodeActivity.class, nextStarted());
        ((EditText) input.findViewById(R.id.et_input)).setText("0000");
        input.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> "未找到该识别码的订单".equals(text(input, R.id.tv_error)));
        ((EditText) input.findViewById(R.id.et_input)).setText("8801");
        input.findViewById(R.id.tv_confirm).performClick();
        RecyclerView rv = input.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getChildCount() == 2);
        assertEquals("2条", text(input, R.id.tv_result_num));
        // Receiving the second match sets order 3 to status "1".
        rv.getChildAt(1).findViewById(R.id.button).performClick();
        waitFor(() -> "1".equals(centerOrder("3").getString("status")));
    }
}
