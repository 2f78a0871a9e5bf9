/*
 * Checks the unread-notice path from the home screen. NormalModeActivity's red point must turn
 * visible, and its notifications row must open NotificationActivity. That list holds three notices
 * in a fixed order, and tapping one opens a dialog tagged "NotificationDialog" with that notice's
 * text. Once the dialog is dismissed through its button, every notice on the server has status
 * "1".
 */
package com.evsatro.activity;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.AppTest;
import com.evsatro.normalMode.activities.NormalModeActivity;
import com.example.runfastpeisong.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NotificationActivityTest extends AppTest {

    @Test
    public void readingTheNoticesShowsThemAndMarksThemRead() {
        loginAs(TEL);
        NormalModeActivity home = start(NormalModeActivity.class);
        View redPoint = home.findViewById(R.id.red_point);
        waitFor(() -> redPoint.getVisibility() == View.VISIBLE);
        home.findViewById(R.id.rl_notifications).performClick();
        Intent intent = nextStarted();
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
        NotificationActivity notices = start(NotificationActivity.class, intent);
        RecyclerView list = notices.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The list is given an exact size and laid out so its rows exist as children; without this
        // getChildAt has nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        assertEquals("【系统通知】", text(list.getChildAt(0), R.id.tv_type));
        assertEquals("订单T0009已送达。", text(list.getChildAt(0), R.id.tv_content));
        assertEquals("【团队通知】", text(list.getChildAt(1), R.id.tv_type));

        list.getChildAt(1).performClick();
        // A one-element array lets the lambda below store the fragment it finds, since a lambda
        // can only capture effectively final locals.
        DialogFragment[] notice = new DialogFragment[1];
        // Waits for both the fragment and its view, because a DialogFragment's getView stays null
        // until its view has been created.
        waitFor(() -> (notice[0] = (DialogFragment) notices.getSupportFragmentManager().findFragmentByTag("NotificationDialog")) != null
                && notice[0].getView() != null);
        assertEquals("今晚十点后暂停接单。", text(notice[0].getView(), R.id.tv_content));
        notice[0].getView().findViewById(R.id.btn).performClick();
        // The dialog's button must remove the fragment, so the tag lookup turning null shows the
        // dismissal went through.
        waitFor(() -> notices.getSupportFragmentManager().findFragmentByTag("NotificationDialog") == null);

        assertTrue(server.list("notices").stream().allMatch(n -> "1".equals(((JSONObject) n).getString("status"))));
    }
}
