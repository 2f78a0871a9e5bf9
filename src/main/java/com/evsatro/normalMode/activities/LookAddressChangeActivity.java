/*
 * Specialises the base map screen to compare an address before and after a change. It reads the
 * abnormal-order log and whether the customer or pickup side is meant, marks the old and new tags
 * with old and new icons, and centres on the new point, or the old one if the new is missing.
 * Tapping the old or new label moves the camera to that point.
 */
package com.evsatro.normalMode.activities;

import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.evsatro.normalMode.model.Abnormal_order_log;
import com.example.runfastpeisong.R;

/**
 * 查看地址变更：在地图上标出异常记录中变更前后的坐标。extras: flag（"customer" 客户地址，"get" 取货地址），
 * abnormal_order_log。
 */
public class LookAddressChangeActivity extends LookAddressActivity {

    private Abnormal_order_log log;
    private boolean isCustomer;

    @Override
    protected void showPoints() {
        LatLng oldPoint = mark(isCustomer ? log.getOld_customer_tag() : log.getOld_get_tag(),
                isCustomer ? R.drawable.end_marker_old : R.drawable.start_marker_old);
        LatLng newPoint = mark(isCustomer ? log.getNew_customer_tag() : log.getNew_get_tag(),
                isCustomer ? R.drawable.end_marker_new : R.drawable.start_marker_new);
        moveTo(newPoint != null ? newPoint : oldPoint);
        findViewById(R.id.tv_old).setOnClickListener(v -> moveTo(oldPoint));
        findViewById(R.id.tv_new).setOnClickListener(v -> moveTo(newPoint));
    }

    @Override
    protected void initView() {
        initMap(R.layout.activity_look_address_change);
    }

    @Override
    protected void initVariables() {
        // Any flag other than exactly "customer", including no flag at all, means the pickup
        // address.
        isCustomer = "customer".equals(getIntent().getStringExtra("flag"));
        log = (Abnormal_order_log) getIntent().getSerializableExtra("abnormal_order_log");
        ((TextView) findViewById(R.id.tv_title)).setText(isCustomer ? "客户地址变更" : "取货地址变更");
        ((TextView) findViewById(R.id.tv_distance)).setText("配送距离：" + log.getNew_distance() + "km（变更前：" + log.getOld_distance() + "km）");
    }
}
