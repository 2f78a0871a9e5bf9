/*
 * Reuses the LookAddressActivity map screen to mark a single destination: coordinates come from
 * the intent, or else the address text is geocoded asynchronously within the courier's city, and
 * the found point is marked and centred. The navigate button hands that point, or only the address
 * when no point was found, to an installed map app through a geo: URI. showPoints relies on
 * address and isGetOrder having been set by initVariables.
 */
package com.evsatro.normalMode.activities;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.evsatro.global.GlobalVariables;
import com.evsatro.util.CommonUtils;
import com.example.runfastpeisong.R;

/**
 * 导航：在地图上标出目的地，“开始导航”交给手机上的地图应用。
 * extras: lo/ln（目的地经度/纬度，double，可无），isgetorder（1 去商户，2 去客户），address。
 * 没有坐标时按地址在用户所在城市查坐标。
 */
public class DaoHangActivity extends LookAddressActivity {

    private String address;
    private int isGetOrder;
    /**
     * Stays null until a point is marked; navigate checks it to choose between a coordinate URI
     * and an address-only search.
     */
    private LatLng target;

    @Override
    protected void showPoints() {
        aMap.setMyLocationEnabled(true);
        // Both extras must be present; ln is read as latitude and lo as longitude, matching the
        // LatLng(latitude, longitude) order.
        if (getIntent().hasExtra("lo") && getIntent().hasExtra("ln")) {
            markTarget(new LatLng(getIntent().getDoubleExtra("ln", 0), getIntent().getDoubleExtra("lo", 0)));
        } else {
            geocodeAddress();
        }
    }

    @Override
    protected void initView() {
        initMap(R.layout.activity_dao_hang);
        findViewById(R.id.btn_navigation).setOnClickListener(v -> navigate());
    }

    @Override
    protected void initVariables() {
        address = getIntent().getStringExtra("address");
        // Defaults to 1, so a missing extra is treated as going to the merchant, with the start
        // marker and the merchant title.
        isGetOrder = getIntent().getIntExtra("isgetorder", 1);
        ((TextView) findViewById(R.id.tv_title)).setText(isGetOrder == 1 ? "导航去商户" : "导航去客户");
        ((TextView) findViewById(R.id.tv_address)).setText(address);
    }

    private void markTarget(LatLng latLng) {
        // The marker icon follows the direction: start marker for the merchant, end marker for the
        // customer.
        target = mark(latLng, isGetOrder == 1 ? R.drawable.start_marker_new : R.drawable.end_marker_new);
        moveTo(target);
    }

    private void geocodeAddress() {
        // With neither coordinates nor an address there is nothing to mark, so the map shows only
        // the user's own location.
        if (address == null || address.isEmpty()) {
            return;
        }
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                // 1000 is the only code this callback accepts as success, and only the first match
                // is marked.
                if (rCode == 1000 && geocodeResult != null && geocodeResult.getGeocodeAddressList() != null
                        && geocodeResult.getGeocodeAddressList().size() > 0) {
                    markTarget(new LatLng(geocodeResult.getGeocodeAddressList().get(0).getLatLonPoint().getLatitude(),
                            geocodeResult.getGeocodeAddressList().get(0).getLatLonPoint().getLongitude()));
                }
            }
        });
        // The search result arrives later, so target can still be null if navigate is pressed
        // before the callback runs.
        geocodeSearch.getFromLocationNameAsyn(new GeocodeQuery(address, GlobalVariables.INSTANCE.getUser().getCity_name()));
    }

    private void navigate() {
        // With target (30.5, 114.3) and address "A", the URI is geo:30.5,114.3?q=30.5,114.3(A), so
        // the point is labelled with the encoded address.
        Uri uri = target == null ? Uri.parse("geo:0,0?q=" + Uri.encode(address))
                : Uri.parse("geo:" + target.latitude + "," + target.longitude + "?q=" + target.latitude + ","
                + target.longitude + "(" + Uri.encode(address) + ")");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity gives null when no installed app handles the URI; checking first avoids
        // ActivityNotFoundException from startActivity.
        if (intent.resolveActivity(getPackageManager()) == null) {
            CommonUtils.toast("未找到可用的地图应用");
            return;
        }
        startActivity(intent);
    }
}
