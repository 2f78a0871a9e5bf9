/*
 * Loads the stations, lets the user choose one and sends all order ids from the extras to it in a
 * single request. The request codes GET_STATIONS and SEND_ORDERS tell onHttpRequest which answer
 * it is handling. On a successful send it tells order lists to refresh and closes.
 */
package com.evsatro.center.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.base.BaseActivity;
import com.evsatro.campus.model.Station;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.MessageEvent;
import com.evsatro.util.CommonUtils;
import com.evsatro.views.FlowLayout.FlowLayout;
import com.evsatro.views.FlowLayout.TagAdapter;
import com.evsatro.views.FlowLayout.TagFlowLayout;
import com.example.runfastpeisong.R;
import com.google.common.base.Joiner;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 批量送至站点：选一个站点，把勾选的订单（extra orderIds）交给该站点
 */
public class BatchSendOrderToStationActivity extends BaseActivity {

    /**
     * Request codes passed to doHttp and handed back in onHttpRequest as what.
     */
    private static final int GET_STATIONS = 1;
    private static final int SEND_ORDERS = 2;

    private TagFlowLayout flStation;
    private TagAdapter<Station> adapter;
    private List<Station> stations = new ArrayList<>();
    /**
     * The chosen station; it becomes null again when its tag is deselected, which blocks confirm.
     */
    private Station station;
    private ArrayList<String> orderIds;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_center_batch_send_station);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        flStation = findViewById(R.id.fl_station);
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            if (station == null) {
                CommonUtils.toast("请选择站点");
                return;
            }
            showProgressDialog();
            HashMap<String, String> params = new HashMap<>();
            // All ids go in one parameter joined by commas, e.g. [a, b, c] becomes "a,b,c".
            params.put("order_ids", Joiner.on(",").join(orderIds));
            params.put("station_id", station.getStation_id());
            doHttp(SEND_ORDERS, HttpMethod.POST, UrlConstants.SEND_CENTER_ORDERS_TO_STATION, params, BatchSendOrderToStationActivity.class);
        });
    }

    @Override
    protected void initVariables() {
        orderIds = getIntent().getStringArrayListExtra("orderIds");
        ((TextView) findViewById(R.id.tv_count)).setText(String.valueOf(orderIds.size()));
        adapter = new TagAdapter<Station>(stations) {
            @Override
            public View getView(FlowLayout parent, int position, Station s) {
                TextView tv = (TextView) LayoutInflater.from(BatchSendOrderToStationActivity.this).inflate(R.layout.tv_selector, flStation, false);
                tv.setText(s.getStation_name());
                return tv;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);
                // Positions match stations because the adapter wraps that same list.
                station = stations.get(position);
            }

            @Override
            public void unSelected(int position, View view) {
                super.unSelected(position, view);
                station = null;
            }
        };
        flStation.setMaxSelectCount(1);
        flStation.setAdapter(adapter);
    }

    @Override
    protected void fetchData() {
        // Runs without a progress dialog; the dismiss in onHttpRequest covers both requests.
        doHttp(GET_STATIONS, HttpMethod.GET, UrlConstants.GET_STATIONS, null, BatchSendOrderToStationActivity.class);
    }

    @Override
    protected void onHttpRequest(int what, JSONObject response) {
        dismissProgressDialog();
        if (response == null) {
            CommonUtils.toast("网络异常");
        } else if (response.getIntValue("code") != 200) {
            CommonUtils.toast(response.getString("message"));
        } else if (what == GET_STATIONS) {
            stations.clear();
            // The list is refilled in place, because the adapter holds this same list object.
            stations.addAll(JSON.parseArray(response.getString("data"), Station.class));
            adapter.notifyDataChanged();
        } else {
            // Uses the station still chosen when the answer arrives.
            CommonUtils.toast("已送至" + station.getStation_name());
            EventBus.getDefault().post(new MessageEvent("refreshCenterOrder"));
            finish();
        }
    }
}
