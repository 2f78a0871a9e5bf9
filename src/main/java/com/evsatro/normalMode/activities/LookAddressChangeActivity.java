package com.evsatro.normalMode.activities;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.evsatro.base.BaseActivity;
import com.evsatro.normalMode.model.Abnormal_order_log;
import com.example.runfastpeisong.R;

/**
 * 查看地址变更：在地图上标出异常记录中变更前后的坐标。extras: flag（"customer" 客户地址，"get" 取货地址），
 * abnormal_order_log。
 */
public class LookAddressChangeActivity extends BaseActivity {

    private MapView mapView;
    private AMap aMap;
    private Abnormal_order_log log;
    private boolean isCustomer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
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
        setContentView(R.layout.activity_look_address_change);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        mapView = findViewById(R.id.map_view);
    }

    @Override
    protected void initVariables() {
        isCustomer = "customer".equals(getIntent().getStringExtra("flag"));
        log = (Abnormal_order_log) getIntent().getSerializableExtra("abnormal_order_log");
        ((TextView) findViewById(R.id.tv_title)).setText(isCustomer ? "客户地址变更" : "取货地址变更");
        ((TextView) findViewById(R.id.tv_distance)).setText("配送距离：" + log.getNew_distance() + "km（变更前：" + log.getOld_distance() + "km）");
    }

    @Override
    protected void fetchData() {
    }

    /**
     * tag 为 "经度,纬度"；没有坐标时不标记，返回 null
     */
    private LatLng mark(String tag, int icon) {
        if (tag == null || !tag.contains(",")) {
            return null;
        }
        LatLng latLng = new LatLng(Double.parseDouble(tag.split(",")[1]), Double.parseDouble(tag.split(",")[0]));
        aMap.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), icon))));
        return latLng;
    }

    private void moveTo(LatLng latLng) {
        if (latLng != null) {
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 16, 0, 0)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
