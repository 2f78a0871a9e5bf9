package com.evsatro.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.AppTest;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SelfEntryActivityTest extends AppTest {

    private static String text(SelfEntryActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private SelfEntryActivity open() {
        loginAs(TEL);
        MineCenterActivity mine = start(MineCenterActivity.class);
        mine.findViewById(R.id.ll_self_entry).performClick();
        Intent intent = nextStarted();
        assertEquals(SelfEntryActivity.class.getName(), intent.getComponent().getClassName());
        SelfEntryActivity entry = start(SelfEntryActivity.class, intent);
        waitFor(() -> text(entry, R.id.tv_team).equals("样例团队"));
        return entry;
    }

    @Test
    public void courierEntersAnOrderForAMerchantOfHisTeam() {
        SelfEntryActivity entry = open();
        entry.findViewById(R.id.tv_merchant).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = popup.getContentView().findViewById(R.id.peisongyuan_gridview);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.peisong_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("样例超市", text(entry, R.id.tv_merchant));
        ((EditText) entry.findViewById(R.id.et_customer_tel)).setText("13911112222");
        ((EditText) entry.findViewById(R.id.et_customer_address)).setText("样例小区1栋101");
        int before = server.list("orders").size();
        entry.findViewById(R.id.btn_submit).performClick();
        waitForToast("录单成功");
        JSONObject order = server.list("orders").getJSONObject(before);
        assertEquals("2", order.getString("merchant_id"));
        assertEquals("1", order.getString("courier_id"));
        assertEquals("样例小区1栋101", order.getString("customer_address"));
        assertEquals("", text(entry, R.id.et_customer_tel));
    }

    @Test
    public void anOrderNeedsMerchantAndACustomerToReach() {
        SelfEntryActivity entry = open();
        entry.findViewById(R.id.btn_submit).performClick();
        waitForToast("请选择配送团队和商户");
        entry.findViewById(R.id.tv_merchant).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = popup.getContentView().findViewById(R.id.peisongyuan_gridview);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.peisong_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        entry.findViewById(R.id.btn_submit).performClick();
        waitForToast("请填写客户电话和地址");
        ((EditText) entry.findViewById(R.id.et_customer_tel)).setText("12345");
        ((EditText) entry.findViewById(R.id.et_customer_address)).setText("样例小区");
        int before = server.list("orders").size();
        entry.findViewById(R.id.btn_submit).performClick();
        waitForToast("请填写正确的客户电话");
        assertEquals(before, server.list("orders").size());
    }
}
