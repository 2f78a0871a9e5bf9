/*
 * Shows a full-width popup where the user picks a start date and an end date, then hands both to a
 * listener. Tapping either checkbox sets isStart and opens a DatePickerDialog. The DateListener
 * callback reads isStart to decide whether the chosen date goes into startDate or endDate, and
 * also shows it as the checkbox's text. The search view passes both stored strings to the listener
 * and closes the popup. setOnChangeTimeListener must be called before search is tapped.
 */
package com.evsatro.myview;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.runfastpeisong.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * 类描述：日历popwindow，用于选择时间
 */
public class CalendarPopwindow extends PopupWindow {

	/**
	 * 开始时间
	 */
	private CheckBox startTimeButton;

	/**
	 * 结束时间
	 */
	private CheckBox endTimeButton;

	/**
	 * 当前分钟
	 */
	private int minute;

	/**
	 * Chooses which field the next date callback writes. It starts true, so a date picked before
	 * any tap goes to startDate.
	 */
	private boolean isStart = true;

	/**
	 * Both dates stay empty until a date is picked, and search passes them as they are, so the
	 * listener can receive empty strings.
	 */
	private String startDate = "";
	private String endDate = "";

	// 自定义接口
	private OnChangeTimeListener listener;

	public CalendarPopwindow(final Activity activity, String title) {

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.calendapopwindow, null);
		activity.getWindowManager().getDefaultDisplay().getHeight();
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(view);
		// 设置弹出窗体的宽
		this.setWidth(width);
		// 设置弹出窗体的高
		this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体不可获取焦点
		this.setFocusable(false);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		setOutsideTouchable(true);
		update();
		// An alpha of 1 keeps the activity window fully opaque, both here and again on dismiss.
		backgroundAlpha(activity, 1f);
		this.setOnDismissListener(new OnDismissListener() {
			// 设置背景颜色变亮
			@Override
			public void onDismiss() {
				backgroundAlpha(activity, 1f);
			}
		});
		
		// Tapping the areas above and below the content closes the popup.
		view.findViewById(R.id.view_top).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		view.findViewById(R.id.view_bottom).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		startTimeButton = view.findViewById(R.id.calendapopwindow_starttime);
		endTimeButton = view.findViewById(R.id.calendapopwindow_endtime);

		/**
		 * 开始时间pick
		 */
		startTimeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isStart is set before the dialog opens, so the callback writes the matching
				// field; updating both checkboxes leaves only one marked.
				isStart = true;
				startTimeButton.setChecked(true);
				endTimeButton.setChecked(false);
				showDatePicker(activity);
			}
		});

		// 结束时间pick
		endTimeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isStart = false;
				startTimeButton.setChecked(false);
				endTimeButton.setChecked(true);
				showDatePicker(activity);
			}
		});

		TextView search = view.findViewById(R.id.calendapopwindow_search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// listener is used without a null check.
				listener.setDate(startDate, endDate);
				dismiss();
			}
		});

	}

	/**
	 * Edits a copy of the window attributes; the change only takes effect once setAttributes
	 * writes it back.
	 */
	public void backgroundAlpha(Activity activity, float bgAlpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 获得系统时间的处理类，返回当前小时
	 */
	private int getCurrentHour() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		formatter.format(currentTime);
		Calendar c = Calendar.getInstance();
		// Gives the hour on a 24-hour clock, from 0 to 23.
		int hour = c.get(Calendar.HOUR_OF_DAY);
		// Also stores the current minute in the minute field as a side effect.
		minute = c.get(Calendar.MINUTE);
		return hour;

	}

	/**
	 * 显示当前的日期
	 */
	private void showDatePicker(Context context) {
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar months are zero-based, as DatePickerDialog expects, so the value is passed on
		// unchanged.
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// 设置日期的显示
		new DatePickerDialog(context, new DateListener(), year, month, day).show();
	}

	/**
	 * 日期选择回调，写入开始或结束时间
	 */
	private class DateListener implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
			if (isStart) {
				// month + 1 turns the zero-based month into a one-based one, with no zero padding:
				// month 0, day 7 gives "-1-7". Encoding leaves the digits and hyphens unchanged.
				startDate = URLEncoder.encode(year + "-" + (month + 1) + "-" + dayOfMonth);
				if (startTimeButton !=  null) {
					startTimeButton.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
				}
				
			} else {
				endDate = URLEncoder.encode(year + "-" + (month + 1) + "-" + dayOfMonth);
				if (endTimeButton != null) {
					endTimeButton.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
				}
				
			}
		}
	}

	/**
	 * Acts as a toggle, showing the popup centred on the parent's window, or dismissing it if it
	 * is already showing.
	 */
	public void showPopWindow(View parent) {
		if (!this.isShowing()) {
			this.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} else {
			this.dismiss();
		}
	}

	public void setOnChangeTimeListener(OnChangeTimeListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the URL-encoded start and end strings when search is tapped.
	 */
	public interface OnChangeTimeListener {
		public void setDate(String start, String end);
	}

}
