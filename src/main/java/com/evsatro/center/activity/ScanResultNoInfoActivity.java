/*
 * Shows an order parsed from the JSON string in the data extra and the scanned or typed code from
 * the code extra. Confirm posts the order's master order id to create it. On success it posts
 * inputCodeGetOrder and refreshCenterOrder and closes.
 */
package com.evsatro.center.activity;

import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.base.BaseActivity;
import com.evsatro.center.model.CenterOrder;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.MessageEvent;
import com.evsatro.util.CommonUtils;
import com.example.runfastpeisong.R;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * 扫到或输入的订单没有收单信息（只有商家和序号）：显示后确认收单。extra data 是订单 JSON，code 是二维码或识别码
 */
public class ScanResultNoInfoActivity extends BaseActivity {

    private static final int CREATE_ORDER = 1;

    /**
     * Set in initVariables from the data extra; confirm reads its master order id.
     */
    private CenterOrder order;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_center_scan_result_no_info);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            showProgressDialog();
            HashMap<String, String> params = new HashMap<>();
            // Only the master order id is sent; the code shown on screen is not.
            params.put("master_order_id", order.getMaster_order_id());
            doHttp(CREATE_ORDER, HttpMethod.POST, UrlConstants.CREATE_CENTER_ORDER, params, ScanResultNoInfoActivity.class);
        });
    }

    @Override
    protected void initVariables() {
        // data must be a JSON object string that fastjson can map to CenterOrder; the fields below
        // are read from it.
        order = JSON.parseObject(getIntent().getStringExtra("data"), CenterOrder.class);
        ((TextView) findViewById(R.id.tv_code)).setText(getIntent().getStringExtra("code"));
        ((TextView) findViewById(R.id.tv_merchant_name)).setText(order.getMerchant_name());
        ((TextView) findViewById(R.id.tv_suquence)).setText(order.getSuquence());
        ((TextView) findViewById(R.id.tv_update_time)).setText(order.getUpdate_time());
    }

    @Override
    protected void fetchData() {

    }

    @Override
    protected void onHttpRequest(int what, JSONObject response) {
        dismissProgressDialog();
        if (response == null) {
            CommonUtils.toast("网络异常");
        } else if (response.getIntValue("code") != 200) {
            // Server messages and success use the centred toast; a missing response uses the plain
            // toast.
            CommonUtils.centerToast(response.getString("message"));
        } else {
            CommonUtils.centerToast("收单成功");
            // Two events: inputCodeGetOrder for whatever is waiting on code entry, and
            // refreshCenterOrder for order lists.
            EventBus.getDefault().post(new MessageEvent("inputCodeGetOrder"));
            EventBus.getDefault().post(new MessageEvent("refreshCenterOrder"));
            finish();
        }
    }
}
