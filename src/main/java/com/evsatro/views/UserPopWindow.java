/*
 * A half-screen popup for picking a delivery time. Five day tabs start with today, and a list
 * holds time slots plus an as-soon-as-possible entry first. The list shows only today's remaining
 * slots when today is selected, and all slots for any later day. Tapping a slot sends the chosen
 * day label joined to the slot text to the registered listener, then closes the popup. The
 * activity window is dimmed while the popup shows and restored on dismiss.
 */
package com.evsatro.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.runfastpeisong.R;
import com.evsatro.adapters.BaseListViewAdapter;
import com.evsatro.listener.OnChangeOrderSendListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class UserPopWindow extends PopupWindow {

    private Activity mContext;
    private BaseListViewAdapter mbaseListViewAdapter;
    private OnChangeOrderSendListener listener;
    private boolean isDown;
    /**
     * The day prefix sent with a chosen slot. It starts as today's label and is replaced by the
     * tapped tab's text.
     */
    private String date = "今天";
    /**
     * Index 0 is filler because Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so
     * weeks[1] is the Sunday label.
     */
    private String weeks[] = {"星期", "周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private int minute;


    /**
     * 设置背景颜色变暗
     * */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        // Lowers the whole activity window's alpha; 0.6 dims it while shown, and 1 restores it
        // fully.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    /**
     * Besides returning the hour, this stores the current minute in the minute field, so it must run
     * before that field is read.
     */
    private int getCurrentHour(){
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateFormat.format(date);
        Calendar c = Calendar.getInstance();
         int hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        return hour;

    }

    public UserPopWindow(final Activity mContext, boolean isdown, String[] times) {
        this.mContext = mContext;
        View view = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.usertimepopwindow, null);

        int h = mContext.getWindowManager().getDefaultDisplay().getHeight();
        int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
        this.setContentView(view);
        this.setWidth(w);
        // The popup spans the full display width and half of its height.
        this.setHeight(h/2);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);

        // A transparent background drawable is set so that outside touches can dismiss the popup.
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);
        this.update();
        backgroundAlpha(mContext,0.6f);  //0.0-1.0

        // timeList holds only today's remaining slots; allTimeList holds every slot for the other
        // days.
        ArrayList<String> timeList = new ArrayList<>();
        ArrayList<String> allTimeList = new ArrayList<>();
        allTimeList.add("尽快送达");
        timeList.add("尽快送达");
        int hour = getCurrentHour();
        // The start index treats times as six entries per hour, one per ten minutes, and skips the
        // slot now in progress. At 14:37 it is 14*6 + 37/10 + 1 = 88, so today's list begins at
        // times[88].
        timeList.addAll(Arrays.asList(times).subList(hour*6+minute/10+1,times.length));
        Collections.addAll(allTimeList, times);
        isDown = isdown;
        // The adapter gets both lists and starts in the today mode; tab clicks later switch it
        // with setData.
        mbaseListViewAdapter = new BaseListViewAdapter(mContext, allTimeList, timeList, false);
        ListView listView = view.findViewById(R.id.usertimepopwindow_listview);
        CheckedTextView tvDate0 = view.findViewById(R.id.tv_date0);
        CheckedTextView tvDate1 = view.findViewById(R.id.tv_date1);
        CheckedTextView tvDate2 = view.findViewById(R.id.tv_date2);
        CheckedTextView tvDate3 = view.findViewById(R.id.tv_date3);
        CheckedTextView tvDate4 = view.findViewById(R.id.tv_date4);


        listView.setAdapter(mbaseListViewAdapter);
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            // The listener must be set through setOnChangeOrderSendListener before any slot is
            // tapped. For today, the text sent is today's label followed by the slot.
            listener.changeOrderSend(date + mbaseListViewAdapter.getItem(position));
            dismiss();
        });
        CheckedTextView[] views = {tvDate0, tvDate1, tvDate2, tvDate3, tvDate4};

        Calendar calendar = Calendar.getInstance();//创建日历
        calendar.setTime(new Date());//系统 当前时间
        for (int i = 0; i < views.length; i++) {
            if (i == 0) {
                views[i].setText("今天");
            } else {
                // The same Calendar advances one day per tab, so tabs 1 to 4 show the next four
                // days.
                calendar.add(Calendar.DATE, 1);
                views[i].setText(getDate(calendar));
            }
            final int index = i;
            views[i].setOnClickListener(v -> {
                for (CheckedTextView checkedTextView : views) {
                    checkedTextView.setChecked(false);
                }
                views[index].setChecked(true);

                // Passes false for today's tab and true for any later day, switching the adapter
                // between its two lists.
                if (index == 0) {
                    mbaseListViewAdapter.setData(false);
                } else {
                    mbaseListViewAdapter.setData(true);
                }
                date = views[index].getText().toString();
            });
        }

        // Each dismissal, including one from an outside touch, undoes the dimming.
        this.setOnDismissListener(() -> backgroundAlpha(mContext,1f));
    }

    public void showPopWindow(View anchor) {

        if (!isShowing()) {
            // Dismissing restores the alpha, so each show dims again.
            backgroundAlpha(mContext,0.6f);
            if (isDown) {
                this.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
            }else{
                this.showAtLocation(anchor, Gravity.TOP, 0, 0);
            }
        }else {
            dismiss();
        }
    }


    public void setOnChangeOrderSendListener(OnChangeOrderSendListener listener) {
        this.listener = listener;
    }


    private String getDate(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        Date date = calendar.getTime();
        // Produces the month-day, then the weekday label in parentheses, with a trailing space, so
        // the slot text can be appended directly.
        return format.format(date) + " (" + weeks[calendar.get(Calendar.DAY_OF_WEEK)] + ") ";
    }
}
