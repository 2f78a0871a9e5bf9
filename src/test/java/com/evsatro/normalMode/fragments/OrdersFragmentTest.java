/*
 * Walks the courier's own order lists, one OrdersFragment per "type" argument, through their
 * actions against the test server. Type 2 holds orders to accept or deny. Type 3 holds orders at
 * the arrive and leave steps, ending at status "5". Type 4 is delivered to status "6", and type 5
 * lists the delivered orders. fix sets the location the app reads before location-checked taps.
 * dialog finds a list's child dialog by tag, and lastVoiceNotice reads what the server recorded.
 */
package com.evsatro.normalMode.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.request.target.SquaringDrawable;
import com.evsatro.normalMode.OrdersTest;
import com.evsatro.normalMode.activities.NormalModeActivity;
import com.evsatro.normalMode.views.SendMessageNorDialog;
import com.evsatro.views.ReceiptCodeDialog;
import com.example.runfastpeisong.R;
import com.goodiebag.pinview.Pinview;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrdersFragmentTest extends OrdersTest {

    private NormalModeActivity home;

    /** Types the code into the pin view's boxes, one digit a box. */
    private static void type(Pinview pin, String code) {
        // Each box is its own EditText child, so the code must not be longer than the number of
        // boxes or getChildAt returns null.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) pin.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    /**
     * Waits for the row with that address and returns its main action button.
     */
    private TextView main(RecyclerView rv, String address) {
        return waitForRow(rv, address).findViewById(R.id.btn_main);
    }

    @Test
    public void courierTakesAnAssignedOrderThroughToDelivery() {
        home = openOrders();
        RecyclerView assigned = orders(home, 2);
        tap(main(assigned, "样例小区4栋404"));
        waitForToast("收单成功");
        assertEquals("4", server.order("4").getString("status"));
        waitForNoRow(assigned, "样例小区4栋404");

        RecyclerView waiting = orders(home, 3);
        TextView arrive = main(waiting, "样例小区4栋404");
        assertEquals("到店取货", arrive.getText().toString());
        fix("116.400,39.910");
        tap(arrive);
        waitForToast("成功");
        // A location is fixed before the tap, and the server's arrive count shows the arrival was
        // recorded.
        assertTrue(server.order("4").getIntValue("arrive_times") > 0);
        // The same row's button turns from arrive to leave; the second tap sets status "5" and
        // moves the order out of this list.
        waitFor(() -> "离店配送".equals(main(waiting, "样例小区4栋404").getText().toString()));
        tap(main(waiting, "样例小区4栋404"));
        waitFor(() -> "5".equals(server.order("4").getString("status")));
        waitForNoRow(waiting, "样例小区4栋404");

        RecyclerView sending = orders(home, 4);
        TextView over = main(sending, "样例小区4栋404");
        assertEquals("确认送达", over.getText().toString());
        fix("116.415,39.918");
        tap(over);
        // Delivery asks for confirmation first, and only the positive button sends it.
        alert("请确认是否已送达指定位置？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("送达成功");
        assertEquals("6", server.order("4").getString("status"));
        waitForNoRow(sending, "样例小区4栋404");
        waitForRow(orders(home, 5), "样例小区4栋404");
    }

    @Test
    public void denyingGivesTheOrderBackToTheGroup() {
        home = openOrders();
        RecyclerView assigned = orders(home, 2);
        // btn_1 on a type-2 row denies the order, and the server sets its status back to "2".
        tap(waitForRow(assigned, "样例小区4栋404").findViewById(R.id.btn_1));
        waitForToast("拒单成功");
        assertEquals("2", server.order("4").getString("status"));
        waitForNoRow(assigned, "样例小区4栋404");
    }

    /** Drags the list up, slowly (no fling), until its end shows; the drag's end settles the list. */
    private void scrollToEnd(RecyclerView rv) {
        // A fixed 1080x1500 size puts the touch points inside the list and lets the visible
        // positions be worked out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1500);
        for (int i = 0; i < 10; i++) {
            long down = SystemClock.uptimeMillis();
            // Each drag presses at y 1400 and moves up in 100-pixel steps to y 100, one
            // millisecond per pixel; y 1300, for example, is sent at down+100. The lift comes at
            // down+5000, long after the last move, so the release has almost no speed and does not
            // fling.
            rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 500, 1400, 0));
            for (int y = 1300; y >= 100; y -= 100) {
                rv.dispatchTouchEvent(MotionEvent.obtain(down, down + 1400 - y, MotionEvent.ACTION_MOVE, 500, y, 0));
            }
            rv.dispatchTouchEvent(MotionEvent.obtain(down, down + 5000, MotionEvent.ACTION_UP, 500, 100, 0));
            // Stops as soon as the adapter's last position is visible; after ten drags it returns
            // anyway.
            if (((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition() == rv.getAdapter().getItemCount() - 1) {
                return;
            }
        }
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilNoneIsLeft() {
        // Ten copies of order 9 with ids 100 to 109 and their own addresses make the delivered
        // list longer than one page.
        for (int i = 0; i < 10; i++) {
            JSONObject copy = (JSONObject) server.order("9").clone();
            copy.put("order_id", String.valueOf(100 + i));
            copy.put("customer_address", "翻页小区" + i);
            server.list("orders").add(copy);
        }
        home = openOrders();
        RecyclerView over = orders(home, 5);
        waitForRow(over, "翻页小区7");
        // Row 7 loads but row 9 does not, so the first page ends before it.
        assertEquals(null, row(over, "翻页小区9"));
        scrollToEnd(over);
        waitForRow(over, "翻页小区9");
        waitForRow(over, "样例小区9栋909");
        scrollToEnd(over);
        // After the second scroll, the last child shows the end footer, meaning no page is left.
        waitFor(() -> row(over, "") == null
                && over.getChildAt(over.getChildCount() - 1).findViewById(R.id.ll_end).getVisibility() == View.VISIBLE);
    }

    /** The dialog the list of the type shows under the tag, once its view is there. */
    private DialogFragment dialog(int type, String tag) {
        // Picks the list by its type argument, then waits until its tagged child dialog exists and
        // has a view.
        OrdersFragment list = fragment(home, OrdersFragment.class, o -> o.getArguments().getInt("type") == type);
        DialogFragment[] shown = new DialogFragment[1];
        waitFor(() -> (shown[0] = (DialogFragment) list.getChildFragmentManager().findFragmentByTag(tag)) != null
                && shown[0].getView() != null);
        return shown[0];
    }

    /** The newest voice notice the server sent for the courier. */
    private JSONObject lastVoiceNotice() {
        JSONArray sent = server.list("voice_notices");
        // Returns null when nothing was sent, which the reload test depends on.
        return sent.isEmpty() ? null : sent.getJSONObject(sent.size() - 1);
    }

    @Test
    public void contactOffersTheMerchantAndTheCustomerToDial() {
        home = openOrders();
        tap(waitForRow(orders(home, 3), "样例小区5栋505").findViewById(R.id.btn_1));
        AlertDialog[] contact = new AlertDialog[1];
        // Searches every shown dialog for a visible AlertDialog with a list, the contact chooser;
        // the array keeps the match.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(x -> x instanceof AlertDialog && x.isShowing()
                && (contact[0] = (AlertDialog) x).getListView() != null));
        assertEquals("商户电话：01000001001", String.valueOf(shadowOf(contact[0]).getItems()[0]));
        assertEquals("客户电话：13900007890", String.valueOf(shadowOf(contact[0]).getItems()[1]));
        // Item 1 is the customer's number, and picking it starts ACTION_DIAL, which only opens the
        // dialer.
        shadowOf(contact[0]).clickOnItem(1);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900007890", dial.getDataString());
    }

    @Test
    public void messageDialogSendsTheServersTemplateToTheCustomer() {
        home = openOrders();
        tap(waitForRow(orders(home, 4), "样例小区7栋707").findViewById(R.id.btn_1));
        SendMessageNorDialog message = (SendMessageNorDialog) dialog(4, "SendMessageNorDialog");
        View dialog = message.getView();
        assertEquals("客户电话：13900001357", ((TextView) dialog.findViewById(R.id.tv_tel)).getText().toString());
        // The expected text is read from the server's first template, so the test follows whatever
        // data the server holds.
        String template = server.list("notify_templates").getJSONObject(0).getJSONArray("template_data").getJSONObject(0).getString("content");
        waitFor(() -> template.equals(((TextView) dialog.findViewById(R.id.tv_message)).getText().toString()));
        dialog.findViewById(R.id.tv_call_tel).performClick();
        assertEquals("tel:13900001357", nextStarted().getDataString());

        dialog.findViewById(R.id.tv_send_message).performClick();
        waitForToast("发送成功");
        // The server records the notice against order 7 with the template's content.
        assertEquals("7", lastVoiceNotice().getString("order_id"));
        assertEquals(template, lastVoiceNotice().getString("content"));
        waitFor(() -> !message.isAdded());
    }

    @Test
    public void withoutTemplatesTheMessageDialogOnlyCalls() {
        server.list("notify_templates").clear();
        home = openOrders();
        tap(waitForRow(orders(home, 4), "样例小区7栋707").findViewById(R.id.btn_1));
        View dialog = dialog(4, "SendMessageNorDialog").getView();
        waitFor(() -> dialog.findViewById(R.id.tv_send_message).getVisibility() == View.GONE);
        // With no templates, sending is hidden and calling stays visible.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_call_tel).getVisibility());
    }

    /** Delivers order 6 at its place: the receipt-code dialog opens. */
    private View receiptCodeDialog() {
        home = openOrders();
        fix("116.409,39.919");
        tap(main(orders(home, 4), "样例小区6栋606"));
        alert("请确认是否已送达指定位置？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog(4, "ReceiptCodeDialog").getView();
    }

    @Test
    public void receiptCodeIsSentToTheCustomerByVoice() {
        // tv_reacquire sends the receipt code to the customer's phone as a voice notice.
        tap(receiptCodeDialog().findViewById(R.id.tv_reacquire));
        waitForToast("发送成功");
        assertEquals("您的收货码是1234", lastVoiceNotice().getString("content"));
        assertEquals("13900002468", lastVoiceNotice().getString("tel"));
    }

    @Test
    public void receiptCodeDialogOfAnOrderGoneFromTheListReloadsIt() {
        View code = receiptCodeDialog();
        // Orders 6, 7 and 8 become delivered, so the refresh empties the type-4 list while the
        // dialog stays open.
        for (String id : new String[]{"6", "7", "8"}) server.order(id).put("status", "6");
        fragment(home, OrdersFragment.class, o -> o.getArguments().getInt("type") == 4).onRefresh();
        // Each answered lets the pending response finish before the next tap.
        answered();
        tap(code.findViewById(R.id.tv_reacquire));
        answered();
        tap(code.findViewById(R.id.btn_confirm));
        answered();
        // Neither re-sending nor confirming produced a voice notice for the order that has left
        // the list.
        assertEquals(null, lastVoiceNotice());
    }

    @Test
    public void payOnDeliveryShowsTheOrdersPayCode() {
        home = openOrders();
        TextView receipt = waitForRow(orders(home, 4), "样例小区6栋606").findViewById(R.id.btn_receipt);
        // A pay-on-delivery order's receipt button carries that label and opens the pay-code
        // dialog.
        assertEquals("货到付款", receipt.getText().toString());
        receipt.performClick();
        DialogFragment payCode = dialog(4, "ReceiptMoneyQRDialog");
        ImageView qr = payCode.getView().findViewById(R.id.iv_qr);
        // the code's picture takes the loading placeholder's place
        waitFor(() -> qr.getDrawable() instanceof SquaringDrawable);
        payCode.getView().findViewById(R.id.btn_back).performClick();
        // The back button dismisses the dialog.
        waitFor(() -> !payCode.isAdded());
    }

    @Test
    public void receiptCodeIsAskedForAndAWrongOneRefused() {
        home = openOrders();
        fix("116.409,39.919");
        RecyclerView sending = orders(home, 4);
        tap(main(sending, "样例小区6栋606"));
        alert("请确认是否已送达指定位置？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OrdersFragment list = fragment(home, OrdersFragment.class, o -> o.getArguments().getInt("type") == 4);
        ReceiptCodeDialog[] receiptCode = new ReceiptCodeDialog[1];
        waitFor(() -> (receiptCode[0] = (ReceiptCodeDialog) list.getChildFragmentManager().findFragmentByTag("ReceiptCodeDialog")) != null
                && receiptCode[0].getView() != null);
        View dialog = receiptCode[0].getView();
        Pinview pin = dialog.findViewById(R.id.pin_view);
        String code = server.order("6").getString("receive_code");
        // The first code typed always differs from the real one: "0000", or "1111" when the real
        // code is "0000".
        type(pin, code.equals("0000") ? "1111" : "0000");
        tap(dialog.findViewById(R.id.btn_confirm));
        waitFor(() -> "收货码错误".equals(((TextView) dialog.findViewById(R.id.tv_error)).getText().toString()));
        // A wrong code leaves the order at status "5" and shows the error in the dialog.
        assertEquals("5", server.order("6").getString("status"));
        type(pin, code);
        tap(dialog.findViewById(R.id.btn_confirm));
        waitForToast("送达成功");
        waitFor(() -> "6".equals(server.order("6").getString("status")));
        waitForNoRow(sending, "样例小区6栋606");
    }

    @Test
    public void farFromTheCustomerAsksAndForcesTheDelivery() {
        home = openOrders();
        // This fix is out of delivery range, so confirming leads to a second warning.
        fix("116.500,39.990");
        RecyclerView sending = orders(home, 4);
        tap(main(sending, "样例小区7栋707"));
        alert("请确认是否已送达指定位置？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog far = alert("未在确认送达范围内，继续操作将标记异常订单");
        assertEquals("5", server.order("7").getString("status"));
        far.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "6".equals(server.order("7").getString("status")));
        // Forcing the delivery completes the order but flags it with abnormal_status 2.
        assertEquals(2, server.order("7").getIntValue("abnormal_status"));
    }

    @Test
    public void storedMealIsTakenBackFromTheCupboard() {
        // box_status 0 makes the row show the meal as waiting in the box, with the box name and
        // get code.
        server.order("9").put("cupboard_info", JSON.parseObject("{\"box_status\":0,\"box_name\":\"样例餐柜A\","
                + "\"get_code\":\"654321\",\"box_id\":\"1\",\"box_size\":\"0\",\"cell_no\":\"101\"}"));
        home = openOrders();
        RecyclerView over = orders(home, 5);
        View row = waitForRow(over, "样例小区9栋909");
        assertEquals("样例餐柜A(654321)", ((TextView) row.findViewById(R.id.tv_box_name)).getText().toString());
        assertEquals("待取餐", ((TextView) row.findViewById(R.id.tv_box_status)).getText().toString());
        tap(row.findViewById(R.id.btn_cancel_put_meal));
        alert("请取走餐柜内的商品后关闭柜门").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForNoRow(over, "样例小区9栋909"); // the list reloads once the door has opened
        // Taking the meal back returns the order to status "5" and to the type-4 list, where the
        // put-meal button shows again.
        assertEquals("5", server.order("9").getString("status"));
        assertEquals(3, server.list("cupboards").getJSONObject(0).getJSONObject("cells").getIntValue("0"));
        assertEquals("存餐", ((TextView) waitForRow(orders(home, 4), "样例小区9栋909").findViewById(R.id.btn_put_meal)).getText().toString());
    }
}
