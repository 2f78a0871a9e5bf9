/*
 * Robolectric tests for the single scan screen, with codes fed through ZBarView.deliverScanResult
 * in place of the camera. A code for a new order is received at once, which is checked by the
 * toast and by status "1" on the fake server. A code for the order already in hand opens the info
 * screen, whose button sets that order to status "3". A center code with too few parts raises an
 * alert, and after it is dismissed the camera must accept a code again.
 */
package com.evsatro.center.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.AppTest;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanActivityTest extends AppTest {

    private JSONObject centerOrder(String id) {
        for (Object o : server.list("center_orders")) {
            if (id.equals(((JSONObject) o).getString("id"))) return (JSONObject) o;
        }
        return null;
    }

    @Test
    public void scannedOrdersAreReceivedOrShownToConfirm() {
        loginAs(TEL);
        CenterMainActivity main = start(CenterMainActivity.class);
        main.findViewById(R.id.tv_scan).performClick();
        ScanActivity scanner = start(ScanActivity.class, nextStarted());
        ZBarView camera = scanner.findViewById(R.id.z_bar_view);
        assertTrue(camera.deliverScanResult("QR1001"));
        waitFor(() -> ShadowToast.shownToastCount() > 0); // 收单成功
        assertEquals("1", centerOrder("1").getString("status"));
        // Two seconds of looper time let delayed work from the first scan run before the second
        // code arrives.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(camera.deliverScanResult("QR1004")); // already in hand: confirm delivery
        Intent intent = nextStarted();
        assertEquals(ScanResultWithInfoActivity.class.getName(), intent.getComponent().getClassName());
        ScanResultWithInfoActivity info = start(ScanResultWithInfoActivity.class, intent);
        info.findViewById(R.id.button).performClick();
        waitFor(info::isFinishing);
        assertEquals("3", centerOrder("4").getString("status"));
    }

    @Test
    public void shortCenterCodeIsRefusedAndScanningGoesOn() {
        loginAs(TEL);
        ScanActivity scanner = start(ScanActivity.class);
        ZBarView camera = scanner.findViewById(R.id.z_bar_view);
        assertTrue(camera.deliverScanResult(scanner.getString(R.string.center_qr) + "1_QR1001"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "无效的二维码".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the dismissal posted, so the final assertion checks that scanning
        // has resumed.
        shadowOf(getMainLooper()).idle();
        assertTrue(camera.deliverScanResult("QR1001"));
    }
}
