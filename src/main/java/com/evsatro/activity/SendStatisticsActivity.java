/*
 * Shows delivery order statistics for a date range, split into transfer, normal, scan and focus
 * sections returned by one GET request. initView binds the views, initVariables sets the range to
 * today, and fetchData sends the first request. setDateRange writes tvTime, so it needs initView
 * to have run first. The four range tabs go through switchTV, which highlights the chosen tab and
 * then either recomputes a preset range and reloads, or opens a calendar popup whose setDate
 * callback supplies a custom range. Responses arrive in onHttpRequest, which fills the statistic
 * views.
 */
package com.evsatro.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseActivity;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.UrlConstants;
import com.evsatro.myview.CalendarPopwindow;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Calendar;
import java.util.HashMap;

public class SendStatisticsActivity extends BaseActivity implements View.OnClickListener, CalendarPopwindow.OnChangeTimeListener {

    private ImageButton btnBack;
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvSevenDays;
    private TextView tvThirtyDays;
    private TextView tvFilter;
    private TextView tvMerchantToStation;
    private TextView tvMerchantToCustomer;
    private TextView tvStationToStation;
    private TextView tvStationToCustomer;
    private TextView tvOrderCount;
    private TextView tvPayFees;
    private TextView tvAgencyMoney;
    private TextView tvOntimeOrderCount;
    private TextView tvOvertimeOrderCount;
    private TextView tvOnTimeScale;
    private TextView tvTotalTimes;
    private TextView tvAverageTimes;
    private TextView tvToday;
    private TextView tvAgencyCustomerFee;
    private TextView tvScanOrderTotal;
    private TextView tvRepealOrderTotal;
    private TextView tvTransferOrderTotal;
    private TextView tvOverOrderTotal;
    private TextView tvCenterAcceptCount;
    private TextView tvCenterFinishCount;

    /**
     * Request code passed to doHttp and matched in onHttpRequest to recognise the statistics
     * response.
     */
    public final int GET_ORDER_STAT = 1;

    /**
     * Range bounds sent as query parameters. setDateRange formats them as yyyy-MM-dd, while the
     * calendar popup's values are stored as given.
     */
    private String start_date = "";
    private String end_date = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_send_statistics);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        tvToday = findViewById(R.id.tv_today);
        tvToday.setOnClickListener(this);
        tvSevenDays = findViewById(R.id.tv_seven_days);
        tvSevenDays.setOnClickListener(this);
        tvThirtyDays = findViewById(R.id.tv_thirty_days);
        tvThirtyDays.setOnClickListener(this);
        tvFilter = findViewById(R.id.tv_filter);
        tvFilter.setOnClickListener(this);
        tvMerchantToStation = findViewById(R.id.tv_merchant_to_station);
        tvMerchantToCustomer = findViewById(R.id.tv_merchant_to_customer);
        tvStationToStation = findViewById(R.id.tv_station_to_station);
        tvStationToCustomer = findViewById(R.id.tv_station_to_customer);
        tvOrderCount = findViewById(R.id.tv_order_count);
        tvPayFees = findViewById(R.id.tv_pay_fees);
        tvAgencyMoney = findViewById(R.id.tv_agency_money);
        tvOntimeOrderCount = findViewById(R.id.tv_ontime_order_count);
        tvOvertimeOrderCount = findViewById(R.id.tv_overtime_order_count);
        tvOnTimeScale = findViewById(R.id.tv_on_time_scale);
        tvTotalTimes = findViewById(R.id.tv_total_times);
        tvAverageTimes = findViewById(R.id.tv_average_times);
        tvTime = findViewById(R.id.tv_time);
        tvAgencyCustomerFee = findViewById(R.id.tv_agency_customer_fee);
        tvTitle.setText("送单统计");

        tvScanOrderTotal = findViewById(R.id.tv_scan_order_total);
        tvRepealOrderTotal = findViewById(R.id.tv_repeal_order_total);
        tvTransferOrderTotal = findViewById(R.id.tv_transfer_order_total);
        tvOverOrderTotal = findViewById(R.id.tv_over_order_total);

        tvCenterAcceptCount = findViewById(R.id.tv_center_accept_count);
        tvCenterFinishCount = findViewById(R.id.tv_center_finish_count);

    }

    @Override
    protected void initVariables() {
        // A day count of 0 makes start and end both today, which matches the first tab.
        setDateRange(0);
    }

    @Override
    protected void fetchData() {
        loadDatas();
    }

    @Override
    protected void onHttpRequest(int requestCode, JSONObject result) {
        // The dialog opened by loadDatas is dismissed before any check, so it also closes on the
        // failure paths.
        dismissProgressDialog();
        super.onHttpRequest(requestCode, result);
        if (result == null) {
            CommonUtils.toast("网络异常");
            return;
        }
        // Only code 200 counts as success; otherwise the server's message is shown and the views
        // keep their previous values.
        if (result.getIntValue("code") != 200) {
            CommonUtils.toast(result.getString("message"));
            return;
        }

        switch (requestCode) {
            case GET_ORDER_STAT:
                // The data field is read as a string and parsed again, then split into four
                // sections, each feeding its own group of views.
                JSONObject data = JSON.parseObject(result.getString("data"));
                JSONObject transferData = data.getJSONObject("transfer_mode");
                JSONObject normalData = data.getJSONObject("normal_mode");
                JSONObject scanOrdersData = data.getJSONObject("scan_mode");
                JSONObject focusGroupData = data.getJSONObject("focus_mode");

                // Values are shown as the server sends them, with a unit appended: 单 for order
                // counts, 元 for amounts and % for the on-time ratio. The two time fields get no
                // unit.
                tvMerchantToStation.setText(transferData.getString("merchant_to_station") + "单");
                tvMerchantToCustomer.setText(transferData.getString("merchant_to_customer") + "单");
                tvStationToStation.setText(transferData.getString("station_to_station") + "单");
                tvStationToCustomer.setText(transferData.getString("station_to_customer") + "单");
                tvOrderCount.setText(normalData.getString("order_count") + "单");
                tvPayFees.setText(normalData.getString("pay_fees") + "元");
                tvAgencyMoney.setText(normalData.getString("agency_money") + "元");
                tvAgencyCustomerFee.setText(normalData.getString("agency_customer_fee") + "元");
                tvOntimeOrderCount.setText(normalData.getString("ontime_order_count") + "单");
                tvOvertimeOrderCount.setText(normalData.getString("overtime_order_count") + "单");
                tvTotalTimes.setText(normalData.getString("total_times"));
                tvAverageTimes.setText(normalData.getString("average_times"));
                tvOnTimeScale.setText(normalData.getString("ontime_scale") + "%");

                tvScanOrderTotal.setText(scanOrdersData.getString("scan_order_total") + "单");
                tvRepealOrderTotal.setText(scanOrdersData.getString("repeal_order_total") + "单");
                tvTransferOrderTotal.setText(scanOrdersData.getString("transfer_order_total") + "单");
                tvOverOrderTotal.setText(scanOrdersData.getString("over_order_total") + "单");

                tvCenterAcceptCount.setText(focusGroupData.getString("accept_count") + "单");
                tvCenterFinishCount.setText(focusGroupData.getString("finish_count") + "单");

                break;
        }

    }

    /**
     * Each call shows the progress dialog and sends the current start_date and end_date;
     * onHttpRequest closes the dialog.
     */
    private void loadDatas() {
        showProgressDialog();
        doHttp(GET_ORDER_STAT, HttpMethod.GET, UrlConstants.GET_ORDER_STAT, getParam(), SendStatisticsActivity.class);
    }

    private HashMap<String, String> getParam() {
        HashMap<String, String> param = new HashMap<>();
        param.put("start_date", start_date);
        param.put("end_date", end_date);
        return param;
    }

    /**
     * End is today and start is day days earlier via Calendar.add, which rolls back across month
     * and year boundaries. Calendar months are 0-based, hence the +1. Single-digit values get a
     * leading zero, so month 3 and day 12 become -03-12. With day 7, the start is seven days
     * before today, so the range covers eight calendar dates counting both ends.
     */
    private void setDateRange(int day) {
        // 结束时间
        Calendar ca = Calendar.getInstance();
        int endYear = ca.get(Calendar.YEAR);// 年份
        int endMonth = ca.get(Calendar.MONTH) + 1;// 月份
        int endDay = ca.get(Calendar.DAY_OF_MONTH);// 日期
        // 开始时间
        ca.add(Calendar.DAY_OF_MONTH, -day);
        int startYear = ca.get(Calendar.YEAR);// 年份
        int startMonth = ca.get(Calendar.MONTH) + 1;// 月份
        int startDay = ca.get(Calendar.DAY_OF_MONTH);// 日期
        start_date = "" + startYear + "-" + (startMonth >= 10 ? "" : "0") + startMonth + "-" + (startDay >= 10 ? "" : "0") + startDay;
        end_date = "" + endYear + "-" + (endMonth >= 10 ? "" : "0") + endMonth + "-" + (endDay >= 10 ? "" : "0") + endDay;
        // The label is made visible here and shows the range joined by a full-width tilde.
        tvTime.setVisibility(View.VISIBLE);
        tvTime.setText(start_date + "～" + end_date);
    }

    /**
     * position indexes tabs, so 0 to 3 must follow the order today, seven days, thirty days,
     * filter that onClick uses. Every tab is reset to black before the chosen one turns blue.
     */
    private void switchTV(int position) {
        TextView tabs[] = {tvToday, tvSevenDays, tvThirtyDays, tvFilter};
        for (TextView tab : tabs) {
            tab.setTextColor(getResources().getColor(R.color.text_black));
            tab.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_1dp_stroke_black));
        }
        tabs[position].setTextColor(getResources().getColor(R.color.text_blue));
        tabs[position].setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_1dp_stroke_blue));
        switch (position) {
            case 0:
                setDateRange(0);
                loadDatas();
                break;
            case 1:
                setDateRange(7);
                loadDatas();
                break;
            case 2:
                setDateRange(30);
                loadDatas();
                break;
            case 3:
                // The filter tab loads nothing here; the popup anchored under tvFilter calls
                // setDate once a range is picked.
                CalendarPopwindow calendarPopwindow = new CalendarPopwindow(this, "");
                calendarPopwindow.setOnChangeTimeListener(this);
                calendarPopwindow.showPopWindow(tvFilter);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_today:
                switchTV(0);
                break;
            case R.id.tv_seven_days:
                switchTV(1);
                break;
            case R.id.tv_thirty_days:
                switchTV(2);
                break;
            case R.id.tv_filter:
                switchTV(3);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels OkHttp requests tagged with this class; loadDatas passes the same class object
        // to doHttp.
        OkHttpUtils.getInstance().cancelTag(SendStatisticsActivity.class);
    }

    @Override
    public void setDate(String startDate, String endDate) {
        start_date = startDate;
        end_date = endDate;
        tvTime.setText(start_date + "～" + end_date);
        loadDatas();
    }
}
