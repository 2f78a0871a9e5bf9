/*
 * Lets the user correct an order's sender ("get") or recipient ("customer") location by tapping a
 * new point on an AMap map, typing a new address, or both. The intent's flag extra chooses which
 * side is corrected. initVariables reads the order, picks icons for that side, plots the stored
 * coordinate parsed from the order's tag string, and installs a map-tap listener that keeps one
 * new marker and writes its position into newPoint. The update button refuses to send unless
 * something was entered. When a point was marked, it first takes a one-shot device location fix so
 * the current position travels with the new point, then posts to the matching endpoint. On success
 * it posts an EventBus message and returns to the order detail screen, and the MapView receives
 * the activity lifecycle calls it needs.
 */
package com.evsatro.normalMode.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseActivity;
import com.evsatro.global.GlobalVariables;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.MessageEvent;
import com.evsatro.model.Order;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

//修改地址 [普通跑腿]
public class CorrectAddressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The activity's lifecycle calls are forwarded to this view from onCreate, onResume, onPause,
     * onDestroy and onSaveInstanceState below; it is assigned in initView.
     */
    private MapView mapView;
    private ImageButton btnBack;
    private TextView tvTitle;
    private TextView tvAddressOld;
    private EditText etAddressNew;
    private Button btnUpdateTag;

    /**
     * Left-side icons for the old-address label and the new-address field; which images they hold
     * depends on the flag and is decided in initVariables.
     */
    private Drawable drawableOld;
    private Drawable drawableNew;
    /**
     * Map marker icons for the stored point and for the tapped point, chosen per flag alongside
     * the drawables above.
     */
    private BitmapDescriptor markerOld;
    private BitmapDescriptor markerNew;


    private AMap aMap;
    /**
     * Holds the single marker for the tapped point; each tap removes the previous one, so at most
     * one new marker is on the map at a time.
     */
    private Marker newMarker;

    /**
     * Stays null until the order's tag is parsed or an address is geocoded; null means there is no
     * old point to mark or jump back to.
     */
    private LatLonPoint oldPoint = null;
    /**
     * Mutated in place by map taps. The value (0, 0) doubles as "nothing tapped": both update
     * methods read a zero latitude and zero longitude as no new point.
     */
    private LatLonPoint newPoint = new LatLonPoint(0, 0);
    private Order order;
    /**
     * Every branch in this class tests only the values "customer" (recipient side) and "get"
     * (sender side).
     */
    private String flag = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // mapView is read right after super.onCreate, so initView must already have assigned it by
        // this point; the saved state is handed to the map view here.
        super.onCreate(savedInstanceState);
        mapView.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // Binds the views and click handlers; the old-address label is clickable so that tapping
        // it can recenter the map on the old point (see onClick).
        setContentView(R.layout.activity_correct_address);
        mapView = findViewById(R.id.map_view);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        tvTitle = findViewById(R.id.tv_title);
        tvAddressOld = findViewById(R.id.tv_address_old);
        tvAddressOld.setOnClickListener(this);
        etAddressNew = findViewById(R.id.et_address_new);
        btnUpdateTag = findViewById(R.id.btn_update_tag);
        btnUpdateTag.setOnClickListener(this);

        tvTitle.setText("纠正坐标");

    }

    @Override
    protected void initVariables() {
        // The order arrives serialized in the intent, and flag picks which of its two addresses is
        // being corrected; flag is dereferenced right below, so both extras are required.
        order = (Order) getIntent().getSerializableExtra("order");
        flag = getIntent().getStringExtra("flag");

        // Only the two known flags assign the drawables and markers, and setBounds below uses
        // drawableOld and drawableNew unconditionally, so callers must pass one of these two
        // values.
        if (flag.equals("customer")) {
            markerOld = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.end_marker_old));
            markerNew = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.end_marker_new));
            drawableOld = getResources().getDrawable(R.drawable.end_point);
            drawableNew = getResources().getDrawable(R.drawable.end_point_red);
            // A null or empty stored address shows as an empty label.
            tvAddressOld.setText(TextUtils.isEmpty(order.getCustomer_address()) ? "" : order.getCustomer_address());
        } else if (flag.equals("get")) {
            markerOld = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.start_marker_old));
            markerNew = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.start_marker_new));
            drawableOld = getResources().getDrawable(R.drawable.start_point);
            drawableNew = getResources().getDrawable(R.drawable.start_point_red);
            tvAddressOld.setText(TextUtils.isEmpty(order.getGet_address()) ? "" : order.getGet_address());
        }

        // setCompoundDrawables draws nothing for a drawable without bounds, so each icon first
        // gets bounds of its own minimum width and height.
        drawableOld.setBounds(0, 0, drawableOld.getMinimumWidth(), drawableOld.getMinimumHeight());
        drawableNew.setBounds(0, 0, drawableNew.getMinimumWidth(), drawableNew.getMinimumHeight());

        tvAddressOld.setCompoundDrawables(drawableOld, null, null, null);
        etAddressNew.setCompoundDrawables(drawableNew, null, null, null);
        //初始化高德地图
        if (aMap == null) {
            // The map is fetched once here and must exist before getOldPoint and the tap listener
            // below use it.
            aMap = mapView.getMap();
        }
        //获取旧坐标并标记
        getOldPoint();

        // Each tap swaps the new marker and copies the coordinate into newPoint, which the update
        // methods read later; tapping again simply moves the choice.
        aMap.setOnMapClickListener(latLng -> {
            if (newMarker != null) {
                newMarker.remove();
            }
            newMarker = aMap.addMarker(new MarkerOptions().position(latLng).icon(markerNew));
            newPoint.setLatitude(latLng.latitude);
            newPoint.setLongitude(latLng.longitude);
        });
    }




    //==============================坐标相关===================================================
    public void getOldPoint() {
        // For a flag other than the two known ones, tag stays empty, nothing is parsed, and the
        // camera falls back to the stored global position.
        String tag = "";

        if (flag.equals("customer")) {
            tag = order.getCustomer_tag();
        } else if (flag.equals("get")) {
            tag = order.getGet_tag();
        }
        // A null, empty or comma-less tag leaves oldPoint null and marks nothing.
        if (tag != null && !tag.isEmpty()) {
            if (tag.contains(",")) {
                // Stored tags have the form "longitude,latitude": for "113.3,23.1", index 1 gives
                // latitude 23.1 and index 0 gives longitude 113.3, matching LatLonPoint's
                // (latitude, longitude) argument order.
                oldPoint = new LatLonPoint(Double.parseDouble(tag.split(",")[1]), Double.parseDouble(tag.split(",")[0]));
                markOldPoint();
            }
        }

        // With no old point, the camera centers on the latitude and longitude held in
        // GlobalVariables at zoom 16, the same zoom used elsewhere on this screen.
        if (oldPoint == null) {
            LatLng latlng = new LatLng(GlobalVariables.INSTANCE.getLatitude(), GlobalVariables.INSTANCE.getLongitude());
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    latlng, 16, 0, 0));
            aMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Geocodes the order's customer address within the city of the user in GlobalVariables and, on
     * success, stores and marks the first match as oldPoint. It returns before any result arrives;
     * the listener fills oldPoint later. Every failure path (no city, no address, a non-success
     * code or no matches) ends in the same "no original coordinate" toast.
     */
    private void getOldLatLngFromAddress() {
        String city = GlobalVariables.INSTANCE.getUser().getCity();
        if (city != null && !city.isEmpty()) {

            if (order.getCustomer_address() != null && order.getCustomer_address().length() > 0) {
                GeocodeSearch geocoderSearch = new GeocodeSearch(this);
                geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

                    @Override
                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                        // 1000 is the only code this listener treats as success; any other code,
                        // and also an empty result list, lead to the same toast.
                        if (rCode == 1000) {
                            if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null && geocodeResult.getGeocodeAddressList().size() > 0) {
                                // When the address matches several places, only the first
                                // candidate is used.
                                oldPoint = geocodeResult.getGeocodeAddressList().get(0).getLatLonPoint();
                                markOldPoint();
                            } else {
                                CommonUtils.toast("没有原坐标");
                            }
                        } else {
                            CommonUtils.toast("没有原坐标");
                        }
                    }
                });
// name表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
                GeocodeQuery query = new GeocodeQuery(order.getCustomer_address(), city);
                geocoderSearch.getFromLocationNameAsyn(query);// 异步地理编码请求
            } else {
                CommonUtils.toast("没有原坐标");
            }

        } else {
            CommonUtils.toast("没有原坐标");
        }
    }

    // ======================================地图相关==================================================================
    private void markOldPoint() {
        // Zoom 16 with zero tilt and bearing, the same camera used for the fallback and for the
        // old-address tap. The old marker is not kept in a field, and nothing in this class
        // removes it.
        LatLng latLng = new LatLng(oldPoint.getLatitude(), oldPoint.getLongitude());
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                latLng, 16, 0, 0));
        aMap.moveCamera(cameraUpdate);
        aMap.addMarker(new MarkerOptions().position(latLng).icon(markerOld));
    }



    //================================按钮相关==================================//
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_update_tag:
                updateAddress();
                break;
            //跳到旧坐标
            case R.id.tv_address_old:
                // Tapping the old address does nothing while oldPoint is null; otherwise it
                // recenters at zoom 16 without adding another marker.
                if (oldPoint != null) {
                    LatLng latLng = new LatLng(oldPoint.getLatitude(), oldPoint.getLongitude());
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                            latLng, 16, 0, 0));
                    aMap.moveCamera(cameraUpdate);
                }
                break;
        }
    }

    /**
     * Left empty: this screen's data comes from the intent, read in initVariables.
     */
    @Override
    protected void fetchData() {

    }


    /**
     * 更新地址
     */
    private void updateAddress() {
        // With any other flag value, nothing is sent and no message is shown.
        if (flag.equals("customer")) {
            updateCustomerAddress();
        } else if (flag.equals("get")) {
            updateGetAddress();
        }
    }

    /**
     * 更新收件人地址
     */
    private void updateCustomerAddress() {
        // Refuses only when both inputs are missing: newPoint is still (0, 0) and the address
        // field is blank after trimming.
        if (newPoint.getLatitude() == 0 && newPoint.getLongitude() == 0 && etAddressNew.getText().toString().trim().isEmpty()) {
            CommonUtils.toast("请标记新坐标或者填写新地址");
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            // The typed address is sent only when non-blank; the new coordinate is added later,
            // and only in the located branch.
            if(!etAddressNew.getText().toString().trim().isEmpty()){
                params.put("new_customer_address", etAddressNew.getText().toString().trim());
            }
            params.put("order_id", order.getOrder_id());
            // Both coordinates must be non-zero here, so a tapped point with exactly one zero
            // coordinate, for example (0, 113.3), takes the unlocated branch and is posted without
            // current_tag or new_customer_tag.
            if (newPoint.getLatitude() != 0 && newPoint.getLongitude() != 0) {
                // The dialog covers both the one-shot location fix and the request that follows
                // it. It is dismissed only in the request callbacks, or on a failed fix.
                showProgressDialog();
                // A new client is built on each press; with once-location set, it delivers a
                // single fix to the listener below.
                AMapLocationClient mLocationClient = new AMapLocationClient(this);
                AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
                mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
                mLocationOption.setOnceLocation(true);
                mLocationClient.setLocationOption(mLocationOption);
                //设置定位监听
                mLocationClient.setLocationListener(aMapLocation -> {
                    // A failed fix (non-zero error code) has no position: nothing is sent.
                    if (aMapLocation.getErrorCode() != 0) {
                        dismissProgressDialog();
                        CommonUtils.toast("定位失败");
                        return;
                    }
                    // Both tags use the same "longitude,latitude" order as the stored tags parsed
                    // in getOldPoint: current_tag is the device position when sending, and
                    // new_customer_tag is the tapped point.
                    params.put("current_tag", aMapLocation.getLongitude() + "," + aMapLocation.getLatitude());
                    params.put("new_customer_tag", newPoint.getLongitude() + "," + newPoint.getLatitude());
                    OkHttpUtils.post().url(UrlConstants.UPDATE_CUSTOMER_ADDRESS)
                            .headers(CommonUtils.getHeader())
                            .params(params)
                            .tag(CorrectAddressActivity.class)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    dismissProgressDialog();
                                    CommonUtils.toast("网络异常");
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    dismissProgressDialog();
                                    // getIntValue yields 0 when code is absent, so any reply
                                    // without code 200 falls into the else branch and shows the
                                    // server's message field.
                                    JSONObject jsonObject = JSON.parseObject(response);
                                    int code = jsonObject.getIntValue("code");
                                    if (code == 200) {
                                        CommonUtils.toast("修改成功");

                                        EventBus.getDefault().post(new MessageEvent("OrderInfoNorFragment.refreshOrderDetail"));
                                        Intent intent = new Intent(CorrectAddressActivity.this, OrderDetailNorActivity.class);
                                        // If an OrderDetailNorActivity is already in the task,
                                        // every activity above it, this screen included, is
                                        // closed, so the user lands on the detail screen instead
                                        // of a new copy stacked above this one.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);

                                    } else {
                                        CommonUtils.toast(jsonObject.getString("message"));
                                    }
                                }
                            });
                });
                mLocationClient.startLocation();
            } else {
                // No tapped point: the request goes out at once with only order_id and, if typed,
                // the new address, and no location fix is taken.
                showProgressDialog();
                OkHttpUtils.post().url(UrlConstants.UPDATE_CUSTOMER_ADDRESS)
                        .headers(CommonUtils.getHeader())
                        .params(params)
                        .tag(CorrectAddressActivity.class)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                dismissProgressDialog();
                                CommonUtils.toast("网络异常");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                dismissProgressDialog();
                                // Reply handling matches the located branch: code 200 posts the
                                // refresh event and returns to the detail screen, and anything
                                // else shows the server message.
                                JSONObject jsonObject = JSON.parseObject(response);
                                int code = jsonObject.getIntValue("code");
                                if (code == 200) {
                                    CommonUtils.toast("修改成功");

                                    EventBus.getDefault().post(new MessageEvent("OrderInfoNorFragment.refreshOrderDetail"));
                                    Intent intent = new Intent(CorrectAddressActivity.this, OrderDetailNorActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                } else {
                                    CommonUtils.toast(jsonObject.getString("message"));
                                }
                            }
                        });
            }
        }
    }

    /**
     * 更新发件人地址
     */
    private void updateGetAddress() {
        // Same rule as the recipient path: at least a tapped point or a non-blank address is
        // needed before anything is sent.
        if (newPoint.getLatitude() == 0 && newPoint.getLongitude() == 0 && etAddressNew.getText().toString().trim().isEmpty()) {
            CommonUtils.toast("请标记新坐标或者填写新地址");
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            // The flow mirrors updateCustomerAddress, but the keys are new_get_address and
            // new_get_tag and the request goes to UPDATE_GET_ADDRESS; insertion order in the map
            // does not affect the posted parameters.
            params.put("order_id", order.getOrder_id());
            if (!etAddressNew.getText().toString().trim().isEmpty()) {
                params.put("new_get_address", etAddressNew.getText().toString().trim());
            }
            // Like the recipient path, this branch requires both coordinates to be non-zero;
            // otherwise the post goes out without any tags.
            if (newPoint.getLatitude() != 0 && newPoint.getLongitude() != 0) {
                showProgressDialog();
                AMapLocationClient mLocationClient = new AMapLocationClient(this);
                AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
                mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
                mLocationOption.setOnceLocation(true);
                mLocationClient.setLocationOption(mLocationOption);
                //设置定位监听
                mLocationClient.setLocationListener(aMapLocation -> {
                    // A failed fix (non-zero error code) has no position: nothing is sent.
                    if (aMapLocation.getErrorCode() != 0) {
                        dismissProgressDialog();
                        CommonUtils.toast("定位失败");
                        return;
                    }
                    // The device position and the tapped point are both written as
                    // "longitude,latitude", the order getOldPoint expects when reading tags back.
                    params.put("current_tag", aMapLocation.getLongitude() + "," + aMapLocation.getLatitude());
                    params.put("new_get_tag", newPoint.getLongitude() + "," + newPoint.getLatitude());
                    OkHttpUtils.post().url(UrlConstants.UPDATE_GET_ADDRESS)
                            .headers(CommonUtils.getHeader())
                            .params(params)
                            .tag(CorrectAddressActivity.class)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    dismissProgressDialog();
                                    CommonUtils.toast("网络异常");
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    dismissProgressDialog();
                                    JSONObject jsonObject = JSON.parseObject(response);
                                    int code = jsonObject.getIntValue("code");
                                    if (code == 200) {
                                        CommonUtils.toast("修改成功");

                                        EventBus.getDefault().post(new MessageEvent("OrderInfoNorFragment.refreshOrderDetail"));
                                        Intent intent = new Intent(CorrectAddressActivity.this, OrderDetailNorActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    } else {
                                        CommonUtils.toast(jsonObject.getString("message"));
                                    }
                                }
                            });
                });
                mLocationClient.startLocation();
            } else {
                // Unlocated branch: only order_id and, if typed, new_get_address are posted.
                showProgressDialog();
                OkHttpUtils.post().url(UrlConstants.UPDATE_GET_ADDRESS)
                        .headers(CommonUtils.getHeader())
                        .params(params)
                        .tag(CorrectAddressActivity.class)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                dismissProgressDialog();
                                CommonUtils.toast("网络异常");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                dismissProgressDialog();
                                JSONObject jsonObject = JSON.parseObject(response);
                                int code = jsonObject.getIntValue("code");
                                if (code == 200) {
                                    CommonUtils.toast("修改成功");

                                    /**
                                     * 修改地址后需要去订单详情页刷新订单详情
                                     * 使用EventBus
                                     */
                                    EventBus.getDefault().post(new MessageEvent("OrderInfoNorFragment.refreshOrderDetail"));
                                    Intent intent = new Intent(CorrectAddressActivity.this, OrderDetailNorActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                } else {
                                    CommonUtils.toast(jsonObject.getString("message"));
                                }
                            }
                        });
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the map view together with the activity.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the map view together with the activity.
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears the map view down together with the activity.
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view store its own state in the same bundle that onCreate later passes back
        // to mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

}
