/*
 * Tests the transfer screen. It gets the transfer targets as a JSON string in the "data" extra,
 * plus the order id, and shows a courier page and a group page in a ViewPager under one shared
 * search field. open logs in, fetches the targets straight from the server with the app's own
 * headers and starts the activity with them. Each test then picks a target, confirms, and checks
 * the server's copy of order 5.
 */
package com.evsatro.normalMode.activities;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.AppTest;
import com.evsatro.http.UrlConstants;
import com.evsatro.util.CommonUtils;
import com.example.runfastpeisong.R;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TransferActivityTest extends AppTest {

    /** The order detail's 转单 button: asks for the transfer objects and hands them on. */
    private TransferActivity open(String orderId) throws IOException {
        loginAs(TEL);
        Request.Builder get = new Request.Builder().url(UrlConstants.GET_TRANSFER_OBJECTS + "?order_id=" + orderId);
        // The app's headers are copied so the server accepts the request as the logged-in courier;
        // execute runs the call synchronously on the test thread.
        for (Map.Entry<String, String> header : CommonUtils.getHeader().entrySet()) get.header(header.getKey(), header.getValue());
        // Only the response's "data" member is passed on, as a string.
        String data = JSON.parseObject(new OkHttpClient().newCall(get.build()).execute().body().string()).getString("data");
        return start(TransferActivity.class, new Intent().putExtra("data", data).putExtra("order_id", orderId));
    }

    private View page(TransferActivity transfer, int i) {
        ViewPager pager = transfer.findViewById(R.id.pager);
        pager.setCurrentItem(i);
        // Page fragments may not exist yet, so the helper waits until the adapter holds page i
        // before reading its view.
        waitFor(() -> ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(i) != null);
        return ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(i).getView();
    }

    @Test
    public void searchedCourierGetsTheOrder() throws IOException {
        TransferActivity transfer = open("5");
        View couriers = page(transfer, 0);
        GridView grid = couriers.findViewById(R.id.grid_view);
        ((EditText) transfer.findViewById(R.id.et_search)).setText("李");
        // The grid filters as the search text changes: one courier matches the first text and none
        // the second.
        assertEquals(1, grid.getAdapter().getCount());
        ((EditText) transfer.findViewById(R.id.et_search)).setText("赵");
        assertEquals(0, grid.getAdapter().getCount());
        ((EditText) transfer.findViewById(R.id.et_search)).setText("李四");
        // Picks the first grid item that is still shown; a null view is passed because only the
        // position is used.
        grid.performItemClick(null, 0, 0);
        couriers.findViewById(R.id.btn_confirm).performClick();
        waitForToast("转单成功");
        assertTrue(transfer.isFinishing());

        JSONObject order = server.order("5");
        // A courier transfer leaves courier "2" on the order with status "3".
        assertEquals("2", order.getString("courier_id"));
        assertEquals("3", order.getString("status"));
    }

    @Test
    public void searchClearsThePickSoNoHiddenCourierOrGroupGetsTheOrder() throws IOException {
        // Adds a second courier record with a new id, name and phone, cloned so the shared record
        // is left unchanged.
        JSONObject zhao = (JSONObject) server.courierByTel("13800000002").clone();
        zhao.putAll(JSON.parseObject("{\"courier_id\":\"4\",\"user_name\":\"赵六\",\"tel\":\"13800000004\"}"));
        server.list("couriers").add(zhao);
        TransferActivity transfer = open("5");
        String[] search = {"赵", "二"};
        for (int i = 0; i < 2; i++) {
            View tab = page(transfer, i);
            ((GridView) tab.findViewById(R.id.grid_view)).performItemClick(null, 0, 0); // 李四, 样例一组
            ((EditText) transfer.findViewById(R.id.et_search)).setText(search[i]);
            // Clears earlier toasts so that waitForToast sees only the toast from this pass's
            // confirm.
            ShadowToast.reset();
            tab.findViewById(R.id.btn_confirm).performClick();
            waitForToast("请选择转单对象");
        }
        // The courier is still "1", so neither pass transferred the order.
        assertEquals("1", server.order("5").getString("courier_id"));
    }

    @Test
    public void orderGoesToAPickedGroupAndNothingPickedIsRefused() throws IOException {
        TransferActivity transfer = open("5");
        View groups = page(transfer, 1);
        groups.findViewById(R.id.btn_confirm).performClick();
        // Confirming with nothing picked is refused with a toast.
        waitForToast("请选择转单对象");

        GridView grid = groups.findViewById(R.id.grid_view);
        grid.performItemClick(null, 1, 1);
        groups.findViewById(R.id.btn_confirm).performClick();
        waitForToast("转单成功");
        JSONObject order = server.order("5");
        // A group transfer empties courier_id, sets status "2" and stores the picked group's id;
        // position 1 here gives group "2".
        assertEquals("", order.getString("courier_id"));
        assertEquals("2", order.getString("status"));
        assertEquals("2", order.getString("group_id"));
    }
}
