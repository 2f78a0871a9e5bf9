/*
 * Shows an order's pickup and delivery points on an AMap map and is the base for the other map
 * screens. Subclasses pick the layout through initMap and the markers through showPoints, while
 * this class owns the MapView and forwards each lifecycle call to it. mapView must already be set
 * by initMap when super.onCreate returns, because it is used right after; showPoints then runs
 * once the AMap handle exists.
 */
package com.evsatro.normalMode.activities;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.evsatro.base.BaseActivity;
import com.evsatro.model.Order;
import com.example.runfastpeisong.R;

/**
 * 查看地址：在地图上标出订单的取货点（get_tag）和送货点（customer_tag），点地址移到该点。extra: order。
 * 也是其他地图页（查看地址变更、导航）的基类：它们换布局（initMap）和要标的点（showPoints）。
 */
public class LookAddressActivity extends BaseActivity {

    private MapView mapView;
    /**
     * Set only in onCreate; mark and moveTo, and subclasses using them, need it to be non-null.
     */
    protected AMap aMap;
    private Order order;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // Subclass overrides replace this default marking completely.
        showPoints();
    }

    /**
     * 地图建好后标点
     */
    protected void showPoints() {
        // mark returns null for a missing tag, so either point may be null; the camera prefers the
        // customer point, and moveTo ignores null.
        LatLng get = mark(order.getGet_tag(), R.drawable.start_marker_new);
        LatLng customer = mark(order.getCustomer_tag(), R.drawable.end_marker_new);
        moveTo(customer != null ? customer : get);
        // The listeners capture the points found here; tapping a row whose point is null does
        // nothing.
        findViewById(R.id.ll_get).setOnClickListener(v -> moveTo(get));
        findViewById(R.id.ll_customer).setOnClickListener(v -> moveTo(customer));
    }

    @Override
    protected void initView() {
        initMap(R.layout.activity_look_address);
        ((TextView) findViewById(R.id.tv_title)).setText("查看地址");
    }

    /**
     * 地图页的布局：返回键和地图（btn_back、map_view）
     */
    protected void initMap(int layout) {
        setContentView(layout);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        mapView = findViewById(R.id.map_view);
    }

    @Override
    protected void initVariables() {
        // The order extra is required; the address lines read it straight away.
        order = (Order) getIntent().getSerializableExtra("order");
        ((TextView) findViewById(R.id.tv_get_address)).setText(order.getGet_name() + "  " + order.getGet_address());
        ((TextView) findViewById(R.id.tv_customer_address)).setText(order.getCustomer_name() + "  " + order.getCustomer_address());
    }

    @Override
    protected void fetchData() {
    }

    /**
     * tag 为 "经度,纬度"；没有坐标时不标记，返回 null
     */
    protected LatLng mark(String tag, int icon) {
        // Without a comma there is no coordinate pair, so no marker is placed and null is
        // returned.
        if (tag == null || !tag.contains(",")) {
            return null;
        }
        // The tag is "longitude,latitude": "114.3,30.5" becomes LatLng(30.5, 114.3); a non-numeric
        // part makes parseDouble throw NumberFormatException.
        return mark(new LatLng(Double.parseDouble(tag.split(",")[1]), Double.parseDouble(tag.split(",")[0])), icon);
    }

    protected LatLng mark(LatLng latLng, int icon) {
        // The icon resource is decoded again on every call.
        aMap.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), icon))));
        return latLng;
    }

    protected void moveTo(LatLng latLng) {
        if (latLng != null) {
            // Zoom 16 with no tilt or bearing; the camera jumps there without animation.
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 16, 0, 0)));
        }
    }

    /**
     * Each lifecycle callback is passed on to the MapView, which needs them to render and to
     * release its resources.
     */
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
