/*
 * Opens the order detail screen, either from a row of the home screen's order lists or straight
 * from an intent, and checks its info and route tabs against order records edited on the in-test
 * server. detail() goes through openOrders, clicks the row with the given address and starts the
 * activity with the intent that click launched. tab() waits for a fragment of a class and returns
 * its view; item() binds one list row through the adapter. Tests cover fees, exception and delay
 * logs, a delivered order, an unknown order, the route log and dial links, loading by id and trade
 * number, and the photo viewer.
 */
package com.evsatro.normalMode.activities;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.normalMode.OrdersTest;
import com.evsatro.normalMode.fragments.DeliveryRouteNorFragment;
import com.evsatro.normalMode.fragments.OrderInfoNorFragment;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrderDetailNorActivityTest extends OrdersTest {

    private NormalModeActivity home;

    /** Opens the order's detail from its row in the list of the type. */
    private OrderDetailNorActivity detail(int type, String address) {
        home = openOrders();
        // orders(home, type) picks the list for that number. The clicked row launches the detail
        // intent, which nextStarted hands back to start the activity with the same extras.
        waitForRow(orders(home, type), address).performClick();
        return start(OrderDetailNorActivity.class, nextStarted(OrderDetailNorActivity.class));
    }

    private View tab(OrderDetailNorActivity detail, Class<? extends Fragment> type) {
        Fragment[] shown = new Fragment[1];
        // Polls until a fragment of the class is attached, because the tabs appear after start.
        waitFor(() -> (shown[0] = fragment(detail, type)) != null);
        return shown[0].getView();
    }

    /** The list's row at the position, as its adapter binds it. */
    private static View item(View info, int list, int position) {
        ListView lv = info.findViewById(list);
        // Binding through getView with no convert view avoids laying out the ListView. The row
        // returned is a fresh view, not one on screen.
        return lv.getAdapter().getView(position, null, lv);
    }

    @Test
    public void rowOpensTheOrderWithItsFeesExceptionAndDelayLogs() {
        JSONObject order = server.order("7");
        // The fee, exception and delay logs go onto order 7 before the screen loads it.
        order.put("fee_detail", JSON.parseArray("[{\"name\":\"超距费\",\"tips\":\"2元\"}]"));
        order.put("abnormal_order_log", JSON.parseArray("[{\"create_time\":\"10:00\",\"contact_name\":\"张三\",\"contact_tel\":\"13800000001\","
                + "\"desc\":\"修改顾客地址\",\"old_distance\":\"1.6\",\"new_distance\":\"2.1\",\"old_customer_tag\":\"116.411,39.921\","
                + "\"new_customer_tag\":\"116.420,39.925\",\"old_get_tag\":\"116.400,39.910\",\"new_get_tag\":\"116.400,39.910\","
                + "\"old_merchant_pay_fee\":\"8.00\",\"new_merchant_pay_fee\":\"9.00\"}]"));
        order.put("delay_log", JSON.parseArray("[{\"status\":\"-1\",\"update_time\":\"10:05\",\"reason\":\"电梯维修\",\"scene\":\"2\","
                + "\"delay_time\":\"10\",\"reject_reason\":\"超出可延时范围\",\"apply_photo\":[]}]"));
        OrderDetailNorActivity detail = detail(4, "样例小区7栋707");
        View info = tab(detail, OrderInfoNorFragment.class);
        // Waits on the trade number, because the info is filled in after the activity starts.
        waitFor(() -> "配送单号：T0007".equals(text(info, R.id.tv_trade_no)));
        assertEquals("￥8.00", text(info, R.id.tv_pay_fee));
        assertEquals("王二", text(info, R.id.tv_customer_name));
        assertEquals("样例小区7栋707", text(info, R.id.tv_customer_address));
        assertEquals("￥36", text(info, R.id.tv_order_price));
        // Each fee row reads name：tips, here 超距费 joined to 2元.
        assertEquals("超距费：2元", ((TextView) item(info, R.id.lv_expand2, 0).findViewById(R.id.expand_listviewitem_textview)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_transfer).getVisibility());

        View exception = item(info, R.id.lv_exception, 0);
        assertEquals("修改顾客地址", text(exception, R.id.tv_description));
        // The distance line shows the new value first: new_distance 2.1 and old_distance 1.6 give
        // "2.1km(变更前：1.6km)".
        assertEquals("2.1km(变更前：1.6km)", text(exception, R.id.tv_change_distance));
        // Old and new pickup tags are equal, so the pickup-change row is hidden. The customer row
        // opens LookAddressChangeActivity with flag "customer".
        assertEquals(View.GONE, exception.findViewById(R.id.ll_change_get_address).getVisibility());
        exception.findViewById(R.id.ll_change_customer_address).performClick();
        assertEquals("customer", nextStarted(LookAddressChangeActivity.class).getStringExtra("flag"));

        View delay = item(info, R.id.lv_time_delay, 0);
        // Status "-1" shows as rejected, scene "2" with delay_time "10" gives the delivery-delay
        // line, and reject_reason gets a feedback prefix.
        assertEquals("已拒绝", text(delay, R.id.tv_status));
        assertEquals("送达延时10分钟", text(delay, R.id.tv_scene_time));
        assertEquals("反馈信息：超出可延时范围", text(delay, R.id.tv_reject_reason));
    }

    @Test
    public void deliveredOrderOffersNoTransferOrExceptionAndAnUnknownOneIsRefused() {
        // List 5 holds order 9, whose info tab must hide the transfer and exception buttons.
        View info = tab(detail(5, "样例小区9栋909"), OrderInfoNorFragment.class);
        waitFor(() -> "配送单号：T0009".equals(text(info, R.id.tv_trade_no)));
        assertEquals(View.GONE, info.findViewById(R.id.btn_transfer).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.ll_btn_exception).getVisibility());

        // Order id 999 has no record on the server, so the screen shows a not-found toast.
        start(OrderDetailNorActivity.class, new Intent().putExtra("order_id", "999").putExtra("status", "5"));
        waitForToast("订单不存在");
    }

    @Test
    public void routeListsTheOrderLogNewestFirstAndBothTabsDial() {
        server.order("5").put("logs", JSON.parseArray("[{\"time\":\"08:45\",\"name\":\"张三\",\"tel\":\"13800000001\",\"title\":\"骑手接单\"}]"));
        home = openOrders();
        // The fix is set to 116.400,39.910, the pickup tag used in LookAddressActivityTest, before
        // the row's main button is tapped.
        fix("116.400,39.910");
        RecyclerView waiting = orders(home, 3);
        // The tap on list 3 must succeed and add a log entry. With the entry put on order 5 above,
        // the route shows two.
        tap(waitForRow(waiting, "样例小区5栋505").findViewById(R.id.btn_main));
        waitForToast("成功");
        waitForRow(waiting, "样例小区5栋505").performClick();
        OrderDetailNorActivity detail = start(OrderDetailNorActivity.class, nextStarted(OrderDetailNorActivity.class));
        RecyclerView route = tab(detail, DeliveryRouteNorFragment.class).findViewById(R.id.recycler_view);
        View[] first = new View[1];
        waitFor(() -> {
            // Measure and layout run inside the wait, because rows exist only after layout and the
            // data arrives later.
            route.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            route.layout(0, 0, 1080, 5000);
            return route.getChildCount() == 2 && (first[0] = route.getChildAt(0)) != null;
        });
        // The entry added by the tap comes before the 08:45 one, so the log is newest first.
        assertEquals("骑手到店", text(first[0], R.id.tv_route));
        assertEquals("骑手接单", text(route.getChildAt(1), R.id.tv_route));
        assertEquals("张三", text(first[0], R.id.tv_name));
        first[0].findViewById(R.id.tv_tel).performClick();
        // Tapping a tel view starts ACTION_DIAL with a tel: URI of the shown number.
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());

        View info = tab(detail, OrderInfoNorFragment.class);
        waitFor(() -> "13900007890".equals(text(info, R.id.tv_customer_tel)));
        info.findViewById(R.id.tv_customer_tel).performClick();
        assertEquals("tel:13900007890", nextStarted().getDataString());
        info.findViewById(R.id.tv_get_tel).performClick();
        // The pickup phone dials the same way, from the get-address line.
        assertEquals("tel:01000001001", nextStarted().getDataString());
    }

    @Test
    public void orderGivenByIdAndTradeNoLoadsBothTabs() {
        server.order("5").put("logs", JSON.parseArray("[{\"time\":\"08:45\",\"name\":\"张三\",\"tel\":\"13800000001\",\"title\":\"骑手接单\"}]"));
        loginAs(TEL);
        // Without a list row, the order_id, trade_no and status extras are enough to load the
        // order.
        OrderDetailNorActivity detail = start(OrderDetailNorActivity.class,
                new Intent().putExtra("order_id", "5").putExtra("trade_no", "T0005").putExtra("status", "4"));
        View info = tab(detail, OrderInfoNorFragment.class);
        waitFor(() -> "配送单号：T0005".equals(text(info, R.id.tv_trade_no)));
        RecyclerView route = tab(detail, DeliveryRouteNorFragment.class).findViewById(R.id.recycler_view);
        // Order 5 has one log entry here, so the route adapter holds exactly one item.
        waitFor(() -> route.getAdapter().getItemCount() == 1);
    }

    @Test
    public void orderPhotosOpenInTheViewer() {
        JSONObject order = server.order("7");
        // order_photo "1" makes the photo row visible. The two paths become two viewer pages.
        order.put("order_photo", "1");
        order.put("photos", JSON.parseArray("[\"/paycode/6.png\",\"/paycode/9.png\"]"));
        View info = tab(detail(4, "样例小区7栋707"), OrderInfoNorFragment.class);
        waitFor(() -> info.findViewById(R.id.ll_photo).getVisibility() == View.VISIBLE);
        info.findViewById(R.id.tv_photo).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        ViewPager pages = find(viewer.getWindow().getDecorView(), ViewPager.class);
        assertEquals(2, pages.getAdapter().getCount());
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search of the view tree. Returns the first view of the class, the root
        // included, or null when none matches.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
