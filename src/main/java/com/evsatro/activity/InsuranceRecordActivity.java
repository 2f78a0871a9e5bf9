/*
 * Shows one insurance purchase record fetched from the server, optionally filtered by a day chosen
 * in a calendar dialog. After the views are wired, the first fetch sends an empty date, and each
 * later pick from the date picker re-runs the same request with a year-month-day string. A
 * response with code 200 is passed to loadLog. loadLog either hides the content block or fills the
 * fields and binds the action label to a record-type-specific handler: a dialog with a tappable
 * phone number, or a copy-to-clipboard action.
 */
package com.evsatro.activity;

import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseActivity;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.util.CommonUtils;
import com.evsatro.views.SimpleDialog;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Request;

public class InsuranceRecordActivity extends BaseActivity {

	private TextView tvAction;
	private TextView tvTitle;
	private TextView tvCreateTime;
	private TextView tvExpireTime;
	private TextView tvMoney;
	private TextView tvType;
	private TextView tvTypeDesc;
	private TextView tvInsureNo;
	private ImageButton btnCalendar;
	private ImageButton btnBack;
	/**
	 * Container that is hidden when a response has no record and shown again when one arrives.
	 */
	private LinearLayout llContent;

	@Override
	protected void initVariables() {

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_insurance_record);
		btnBack = findViewById(R.id.btn_back);
		btnBack.setOnClickListener(view -> finish());
		tvTitle = findViewById(R.id.tv_title);
		btnCalendar = findViewById(R.id.btn_calendar);
		btnCalendar.setOnClickListener(view -> selectDate());
		llContent = findViewById(R.id.ll_content);
		tvCreateTime = findViewById(R.id.tv_create_time);
		tvExpireTime = findViewById(R.id.tv_expire_time);
		tvMoney = findViewById(R.id.tv_money);
		tvType = findViewById(R.id.tv_type);
		tvTypeDesc = findViewById(R.id.tv_type_desc);
		tvInsureNo = findViewById(R.id.tv_insure_no);
		tvAction = findViewById(R.id.tv_action);
		tvTitle.setText("投保记录");
	}

	@Override
	protected void fetchData() {
		// The first request passes an empty date; later requests from selectDate send the picked
		// day through the same parameter.
		getInsureLog("");
	}

	/**
	 * 获得投保日志
	 */
	private void getInsureLog(String date) {
		// The request is tagged with this class; onBefore opens the progress dialog and onAfter
		// dismisses it.
		OkHttpUtils.get().url(UrlConstants.GET_INSURE_LOG).headers(CommonUtils.getHeader())
				.addParams("date", date)
				.tag(InsuranceRecordActivity.class)
				.build().execute(new JSONCallBack() {
			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
				showProgressDialog();
			}

			@Override
			public void onAfter(int id) {
				super.onAfter(id);
				dismissProgressDialog();
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				CommonUtils.toast("网络异常");
			}

			@Override
			public void onResponse(JSONObject response, int id) {
				if (response == null) {
					CommonUtils.toast("网络异常");
					return;
				}
				// Any code other than 200 shows the server's message and leaves the currently
				// displayed record unchanged.
				if (response.getIntValue("code") != 200) {
					CommonUtils.toast(response.getString("message"));
					return;
				}
				JSONObject data = response.getJSONObject("data");
				loadLog(data);
			}
		});
	}

	/**
	 * 加载日志
	 */
	private void loadLog(JSONObject data) {
		// A missing or empty create_time counts as no record: the whole content block is hidden
		// and no field or action listener is updated.
		if (TextUtils.isEmpty(data.getString("create_time"))) {
			llContent.setVisibility(View.GONE);
			return;
		}
		llContent.setVisibility(View.VISIBLE);
		tvCreateTime.setText(data.getString("create_time"));
		tvExpireTime.setText(data.getString("expire_time"));
		tvMoney.setText(data.getString("money") + "元");
		tvTypeDesc.setText(data.getString("type_desc"));
		tvInsureNo.setText(data.getString("insure_no"));
		// Type "1" turns the action into a view button that opens the info dialog; every other
		// type value copies the policy number instead.
		if (data.getString("type").equals("1")) {
			//保险公司
			tvType.setText("保险公司");
			tvAction.setText("查看");
			tvAction.setOnClickListener(view -> showChinaLifeDialog());
		} else {
			tvType.setText("保险经纪公司");
			tvAction.setText("复制");
			tvAction.setOnClickListener(view -> {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				//创建ClipData
				ClipData clipData = ClipData.newPlainText("Label", data.getString("insure_no"));
				// getSystemService can return null, in which case nothing is copied and a failure
				// toast is shown.
				if (clipboard != null) {
					clipboard.setPrimaryClip(clipData);
					CommonUtils.toast("复制成功");
				} else {
					CommonUtils.toast("复制失败");
				}
			});
		}
	}

	/**
	 * 选择时间
	 */
	private void selectDate() {
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
			// Picker months are zero-based, hence month + 1; no part is zero-padded, so month
			// index 2 and day 5 produce year-3-5.
			String date = year + "-" + (month + 1) + "-" + dayOfMonth;
			getInsureLog(date);
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		DatePicker datePicker = dialog.getDatePicker();
		// Caps selection at the current moment so no future day can be requested.
		datePicker.setMaxDate(System.currentTimeMillis());
		dialog.show();
	}

	/**
	 * 显示中国人寿的电话
	 */
	private void showChinaLifeDialog() {
		final String content = "1、拨打中国人寿股份四川省分公司电话028-95519\n" +
				"2、转寿险人工查询团体保单";
		SpannableString ss = new SpannableString(content);
		// The span's range comes from searching the content for the hyphenated number text, so
		// exactly those characters become clickable; the tap dials the same number without the
		// hyphen.
		ss.setSpan(new ClickableSpan() {
			@Override
			public void onClick(@NonNull View widget) {
				CommonUtils.call(InsuranceRecordActivity.this, "02895519");
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds) {
				ds.setColor(Color.parseColor("#0F8FFF"));//否则会应用超链接的默认颜色->bule
				ds.setUnderlineText(false);//不显示下划线
				ds.clearShadowLayer();
			}
		}, content.lastIndexOf("028-95519"), content.lastIndexOf("028-95519") + "028-95519".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The positive button only dismisses the dialog.
		SimpleDialog dialog = new SimpleDialog.Builder()
				.setTitle("查看保险单号")
				.setMessage(ss)
				.setPositiveButton("我知道了", DialogFragment::dismiss)
				.build();
		dialog.show(getSupportFragmentManager(), null);
	}
}
