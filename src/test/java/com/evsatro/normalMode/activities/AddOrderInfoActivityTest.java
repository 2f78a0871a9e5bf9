/*
 * Checks the confirm-delivery screen for order 8: with the courier fix set before login, the fake
 * server's fee appears, and confirming stores the status, price and the fix as the customer point.
 */
package com.evsatro.normalMode.activities;

import android.content.Intent;
import android.widget.TextView;

import com.evsatro.AppTest;
import com.example.runfastpeisong.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AddOrderInfoActivityTest extends AppTest {

    @Test
    public void feeIsCalculatedAtTheCourierPositionAndTheOrderDeliveredWithIt() {
        fixAt(116.405, 39.915);
        loginAs(TEL);
        AddOrderInfoActivity addInfo = start(AddOrderInfoActivity.class,
                new Intent().putExtra("order_id", "8").putExtra("order_price", "30"));
        TextView fee = addInfo.findViewById(R.id.tv_pay_fee);
        waitFor(() -> fee.getText().length() > 0);
        // The fee field fills in asynchronously, so the test waits before comparing.
        assertEquals("￥5.00", fee.getText().toString());

        addInfo.findViewById(R.id.btn_confirm).performClick();
        waitForToast("送达成功");
        assertEquals("6", server.order("8").getString("status"));
        assertEquals("30.00", server.order("8").getString("order_price"));
        // The customer tag is the fix written as "lng,lat".
        assertEquals("116.405,39.915", server.order("8").getString("customer_tag"));
    }
}
