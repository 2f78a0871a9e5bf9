/*
 * Shows an order that has just been completed, from the serialized order in the extras, and asks
 * order lists to refresh as soon as it opens. Both buttons just close the screen.
 */
package com.evsatro.center.activity;

import android.view.View;
import android.widget.TextView;

import com.evsatro.base.BaseActivity;
import com.evsatro.center.model.CenterOrder;
import com.evsatro.model.MessageEvent;
import com.example.runfastpeisong.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 顾客自取扫码完成：显示已完成的订单（extra order），返回继续扫码
 */
public class ScanOverOrderActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_center_scan_over_order);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        // Continue scanning and back do the same thing, returning to the screen below.
        findViewById(R.id.btn_continue).setOnClickListener(v -> finish());
    }

    @Override
    protected void initVariables() {
        CenterOrder order = (CenterOrder) getIntent().getSerializableExtra("order");
        ((TextView) findViewById(R.id.tv_merchant_name)).setText(order.getMerchant_name());
        TextView tvMark = findViewById(R.id.tv_order_mark);
        // Type "1" orders show their sequence as given; other types show the order mark with a
        // leading "#".
        tvMark.setText("1".equals(order.getType()) ? order.getSuquence() : "#" + order.getOrder_mark());
        ((TextView) findViewById(R.id.tv_order_no)).setText("订单号：" + order.getOrder_no());
        ((TextView) findViewById(R.id.tv_customer_tel)).setText(order.getCustomer_tel());
        ((TextView) findViewById(R.id.tv_customer_address)).setText(order.getCustomer_address());
        ((TextView) findViewById(R.id.tv_update_time)).setText("完成时间：" + order.getUpdate_time());
        // The customer block is hidden for type "1" orders and shown for all others.
        findViewById(R.id.ll_customer).setVisibility("1".equals(order.getType()) ? View.GONE : View.VISIBLE);
        // Posted on every open, so lists refresh even if the user leaves with back.
        EventBus.getDefault().post(new MessageEvent("refreshCenterOrder"));
    }

    @Override
    protected void fetchData() {

    }
}
