/*
 * Marks each order id from the extras as delivered, one request at a time, then reports the
 * outcome of the batch. Each answer from onHttpRequest counts a success or records a failure,
 * advances the index and starts the next request. After the last order it tells order lists to
 * refresh, and it closes only if no order failed.
 */
package com.evsatro.center.activity;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.base.BaseActivity;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.MessageEvent;
import com.evsatro.util.CommonUtils;
import com.example.runfastpeisong.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 批量送达顾客：对勾选的订单（extra orderIds）逐单确认送达
 */
public class BatchSendOrderToCustomerActivity extends BaseActivity {

    private static final int FINISH_ORDER = 1;

    private ArrayList<String> orderIds;
    /**
     * Index of the order the pending request is for.
     */
    private int next;
    private int sucCount;
    /**
     * Holds only the latest failure message; earlier ones are overwritten.
     */
    private String failMessage;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_center_batch_send_customer);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            // A new press of confirm resets the counters so each batch is counted from zero.
            next = 0;
            sucCount = 0;
            failMessage = null;
            showProgressDialog();
            finishNext();
        });
    }

    @Override
    protected void initVariables() {
        orderIds = getIntent().getStringArrayListExtra("orderIds");
        ((TextView) findViewById(R.id.tv_count)).setText(String.valueOf(orderIds.size()));
    }

    @Override
    protected void fetchData() {

    }

    /**
     * Sends only orderIds[next]; the next send starts only from onHttpRequest, so requests never
     * overlap.
     */
    private void finishNext() {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", orderIds.get(next));
        doHttp(FINISH_ORDER, HttpMethod.POST, UrlConstants.FINISH_CENTER_ORDER, params, BatchSendOrderToCustomerActivity.class);
    }

    @Override
    protected void onHttpRequest(int what, JSONObject response) {
        if (response == null) {
            failMessage = "网络异常";
        } else if (response.getIntValue("code") != 200) {
            failMessage = response.getString("message");
        } else {
            sucCount++;
        }
        // The index advances after a failure too, so one bad order does not stop the rest.
        next++;
        if (next < orderIds.size()) {
            finishNext();
            return;
        }
        dismissProgressDialog();
        EventBus.getDefault().post(new MessageEvent("refreshCenterOrder"));
        // With orders a, b and c where b fails, sucCount is 2 and the toast reports 2 delivered, 3
        // - 2 = 1 failed, plus b's message; the screen stays open.
        if (failMessage == null) {
            CommonUtils.toast("送达成功");
            finish();
        } else {
            CommonUtils.toast("送达成功" + sucCount + "单，失败" + (orderIds.size() - sucCount) + "单：" + failMessage);
        }
    }
}
