/*
 * Checks the delivery statistics screen reached from the mine centre. It starts on today's counts
 * and fees, the seven-day and thirty-day buttons refetch the totals, and a start and end day
 * picked in the filter popup give that range's figures. pick opens a date dialog from a popup
 * button, sets the day, confirms it and idles the main looper. The second test expects refusals
 * for a range with no start day and for a start day after the end day.
 */
package com.evsatro.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.evsatro.AppTest;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SendStatisticsActivityTest extends AppTest {

    private SendStatisticsActivity open() {
        loginAs(TEL);
        MineCenterActivity mine = start(MineCenterActivity.class);
        mine.findViewById(R.id.ll_count).performClick();
        Intent intent = nextStarted();
        assertEquals(SendStatisticsActivity.class.getName(), intent.getComponent().getClassName());
        return start(SendStatisticsActivity.class, intent);
    }

    /**
     * Calendar.MONTH is zero-based, like the month DatePickerDialog.updateDate takes, so the
     * fields pass across unchanged. Idling the main looper lets the positive button's listener
     * store the day before the next step.
     */
    private static void pick(View button, Calendar day) {
        button.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void todaySevenDaysAndAPickedRangeCountTheDeliveredOrders() {
        SendStatisticsActivity stats = open();
        // Today's figures: one delivered order worth "6.00元", on time, merchant to customer.
        waitFor(() -> text(stats, R.id.tv_order_count).equals("1单"));
        assertEquals("6.00元", text(stats, R.id.tv_pay_fees));
        assertEquals("1单", text(stats, R.id.tv_ontime_order_count));
        assertEquals("1单", text(stats, R.id.tv_merchant_to_customer));

        stats.findViewById(R.id.tv_seven_days).performClick();
        // The seven-day range adds an overtime order, making two in all.
        waitFor(() -> text(stats, R.id.tv_order_count).equals("2单"));
        assertEquals("1单", text(stats, R.id.tv_overtime_order_count));
        stats.findViewById(R.id.tv_thirty_days).performClick();
        // Thirty days gives the same two orders, so the test cannot tell whether the seven-day
        // result was replaced or kept.
        waitFor(() -> text(stats, R.id.tv_order_count).equals("2单"));

        stats.findViewById(R.id.tv_filter).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Calendar.add with -1 day rolls month and year when needed, so the range stays valid on
        // the first of a month.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pick(popup.getContentView().findViewById(R.id.calendapopwindow_starttime), yesterday);
        pick(popup.getContentView().findViewById(R.id.calendapopwindow_endtime), yesterday);
        popup.getContentView().findViewById(R.id.calendapopwindow_search).performClick();
        // Both counts are awaited because the order count alone could still show a value from the
        // earlier range; only the refreshed yesterday result has one overtime order and one order
        // in all.
        waitFor(() -> text(stats, R.id.tv_overtime_order_count).equals("1单") && text(stats, R.id.tv_order_count).equals("1单"));
        assertEquals("5.00元", text(stats, R.id.tv_pay_fees));
    }

    @Test
    public void aRangeNeedsBothDaysInOrder() {
        SendStatisticsActivity stats = open();
        stats.findViewById(R.id.tv_filter).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Only the end day is set, so the search must be refused with the "请选择日期" toast.
        pick(popup.getContentView().findViewById(R.id.calendapopwindow_endtime), yesterday);
        popup.getContentView().findViewById(R.id.calendapopwindow_search).performClick();
        waitForToast("请选择日期");

        stats.findViewById(R.id.tv_filter).performClick();
        // The filter popup is opened anew, so the latest popup is fetched again instead of reusing
        // the old reference.
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Today as start and yesterday as end puts the start after the end, which the search must
        // refuse.
        pick(popup.getContentView().findViewById(R.id.calendapopwindow_starttime), Calendar.getInstance());
        pick(popup.getContentView().findViewById(R.id.calendapopwindow_endtime), yesterday);
        popup.getContentView().findViewById(R.id.calendapopwindow_search).performClick();
        waitForToast("开始日期不能晚于结束日期");
    }
}
