package com.evsatro.normalMode.fragments;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evsatro.global.GlobalVariables;
import com.evsatro.normalMode.OrdersTest;
import com.evsatro.normalMode.activities.NormalModeActivity;
import com.evsatro.views.ReceiptCodeDialog;
import com.example.runfastpeisong.R;
import com.goodiebag.pinview.Pinview;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrdersFragmentTest extends OrdersTest {

    private NormalModeActivity home;

    private void openHome() {
        // The home asks for storage and location 1.5 s after it opens (granted here); the manifest doesn't
        // declare background location yet.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = org.robolectric.Shadows.shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName());
        java.util.List<String> declared = new java.util.ArrayList<>(java.util.Arrays.asList(info.requestedPermissions));
        declared.add("android.permission.ACCESS_BACKGROUND_LOCATION");
        info.requestedPermissions = declared.toArray(new String[0]);
        org.robolectric.Shadows.shadowOf(app).grantPermissions(info.requestedPermissions);
        loginAs(TEL);
        home = start(NormalModeActivity.class);
    }

    /** The courier's fix, as the location service keeps it. */
    private void at(String lngLat) {
        GlobalVariables.INSTANCE.setLongitude(Double.parseDouble(lngLat.split(",")[0]));
        GlobalVariables.INSTANCE.setLatitude(Double.parseDouble(lngLat.split(",")[1]));
    }

    /** Shows the page of the given type (2 in open orders; 3, 4, 5 in my orders) and returns its list. */
    private RecyclerView page(int type) {
        if (type > 2) {
            home.findViewById(R.id.ll_my_order).performClick();
        } else {
            home.findViewById(R.id.ll_open_order).performClick();
        }
        BaseFragmentHolder h = new BaseFragmentHolder();
        waitFor(() -> (h.host = type > 2 ? fragment(home, MyOrdersFragment.class) : fragment(home, OpenOrdersFragment.class)) != null);
        ((ViewPager) h.host.getView().findViewById(R.id.pager)).setCurrentItem(type > 2 ? type - 3 : 1, false);
        OrdersFragment[] f = new OrdersFragment[1];
        waitFor(() -> (f[0] = fragment(home, OrdersFragment.class, o -> o.getArguments().getInt("type") == type)) != null
                && f[0].isVisibleToUser());
        return f[0].getView().findViewById(R.id.recycler_view);
    }

    private static class BaseFragmentHolder {
        android.support.v4.app.Fragment host;
    }

    private AlertDialog alert(String message) {
        AlertDialog[] d = new AlertDialog[1];
        waitFor(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && d[0].isShowing()
                && message.equals(String.valueOf(shadowOf(d[0]).getMessage())));
        return d[0];
    }

    private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog d) {
        return org.robolectric.Shadows.shadowOf(d);
    }

    private static void type(Pinview pin, String code) {
        for (int i = 0; i < code.length(); i++) {
            ((android.widget.EditText) pin.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    private TextView main(RecyclerView rv, String address) {
        return waitForRow(rv, address).findViewById(R.id.btn_main);
    }

    @Test
    public void courierTakesAnAssignedOrderThroughToDelivery() {
        openHome();
        RecyclerView assigned = page(2);
        tap(main(assigned, "样例小区4栋404"));
        waitForToast("收单成功");
        assertEquals("4", server.order("4").getString("status"));
        waitForNoRow(assigned, "样例小区4栋404");

        RecyclerView waiting = page(3);
        TextView arrive = main(waiting, "样例小区4栋404");
        assertEquals("到店取货", arrive.getText().toString());
        at("116.400,39.910");
        tap(arrive);
        waitForToast("成功");
        assertTrue(server.order("4").getIntValue("arrive_times") > 0);
        waitFor(() -> "离店配送".equals(main(waiting, "样例小区4栋404").getText().toString()));
        tap(main(waiting, "样例小区4栋404"));
        waitFor(() -> "5".equals(server.order("4").getString("status")));
        waitForNoRow(waiting, "样例小区4栋404");

        RecyclerView sending = page(4);
        TextView over = main(sending, "样例小区4栋404");
        assertEquals("确认送达", over.getText().toString());
        at("116.415,39.918");
        tap(over);
        alert("请确认是否已送达指定位置？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("送达成功");
        assertEquals("6", server.order("4").getString("status"));
        waitForNoRow(sending, "样例小区4栋404");
        waitForRow(page(5), "样例小区4栋404");
    }

    @Test
    public void denyingGivesTheOrderBackToTheGroup() {
        openHome();
        RecyclerView assigned = page(2);
        tap(waitForRow(assigned, "样例小区4栋404").findViewById(R.id.btn_1));
        waitForToast("拒单成功");
        assertEquals("2", server.order("4").getString("status"));
        waitForNoRow(assigned, "样例小区4栋404");
    }

    @Test
    public void receiptCodeIsAskedForAndAWrongOneRefused() {
        openHome();
        at("116.409,39.919");
        RecyclerView sending = page(4);
        tap(main(sending, "样例小区6栋606"));
        alert("请确认是否已送达指定位置？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OrdersFragment list = fragment(home, OrdersFragment.class, o -> o.getArguments().getInt("type") == 4);
        ReceiptCodeDialog[] d = new ReceiptCodeDialog[1];
        waitFor(() -> (d[0] = (ReceiptCodeDialog) list.getChildFragmentManager().findFragmentByTag("ReceiptCodeDialog")) != null
                && d[0].getView() != null);
        View dialog = d[0].getView();
        Pinview pin = dialog.findViewById(R.id.pin_view);
        String code = server.order("6").getString("receive_code");
        type(pin, code.equals("0000") ? "1111" : "0000");
        tap(dialog.findViewById(R.id.btn_confirm));
        waitFor(() -> "收货码错误".equals(((TextView) dialog.findViewById(R.id.tv_error)).getText().toString()));
        assertEquals("5", server.order("6").getString("status"));
        type(pin, code);
        tap(dialog.findViewById(R.id.btn_confirm));
        waitForToast("送达成功");
        waitFor(() -> "6".equals(server.order("6").getString("status")));
        waitForNoRow(sending, "样例小区6栋606");
    }

    @Test
    public void farFromTheCustomerAsksAndForcesTheDelivery() {
        openHome();
        at("116.500,39.990");
        RecyclerView sending = page(4);
        tap(main(sending, "样例小区7栋707"));
        alert("请确认是否已送达指定位置？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog far = alert("未在确认送达范围内，继续操作将标记异常订单");
        assertEquals("5", server.order("7").getString("status"));
        far.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "6".equals(server.order("7").getString("status")));
        assertEquals(2, server.order("7").getIntValue("abnormal_status"));
    }

    @Test
    public void storedMealIsTakenBackFromTheCupboard() {
        server.order("9").put("cupboard_info", com.alibaba.fastjson.JSON.parseObject("{\"box_status\":0,\"box_name\":\"样例餐柜A\","
                + "\"get_code\":\"654321\",\"box_id\":\"1\",\"box_size\":\"0\",\"cell_no\":\"101\"}"));
        openHome();
        RecyclerView over = page(5);
        View row = waitForRow(over, "样例小区9栋909");
        assertEquals("样例餐柜A(654321)", ((TextView) row.findViewById(R.id.tv_box_name)).getText().toString());
        assertEquals("待取餐", ((TextView) row.findViewById(R.id.tv_box_status)).getText().toString());
        tap(row.findViewById(R.id.btn_cancel_put_meal));
        alert("请取走餐柜内的商品后关闭柜门").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForNoRow(over, "样例小区9栋909"); // the list reloads once the door has opened
        assertEquals("5", server.order("9").getString("status"));
        assertEquals(3, server.list("cupboards").getJSONObject(0).getJSONObject("cells").getIntValue("0"));
        assertEquals("存餐", ((TextView) waitForRow(page(4), "样例小区9栋909").findViewById(R.id.btn_put_meal)).getText().toString());
    }
}
