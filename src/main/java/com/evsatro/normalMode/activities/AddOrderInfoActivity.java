/*
 * Lets a courier supply the missing delivery location and actual order price for an order, see the
 * resulting delivery fee and distance, and then mark the order delivered. Each location fix goes
 * to getWeiZhi, which stores latLng, recentres the map with a single pin and reverse-geocodes the
 * point into address and tag; a successful geocode triggers calcOrderFee. Edits to the price field
 * also trigger calcOrderFee, but only after a one-second pause, through the shared handler and
 * runnable. Confirming may first require a photo proof dialog and then calls sendOrder. A 202
 * reply there opens a receipt-code dialog, whose callbacks either resend the same delivery request
 * with the code (onConfirm) or request a voice code (onSendVoice).
 */
package com.evsatro.normalMode.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseActivity;
import com.evsatro.global.GlobalVariables;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.normalMode.fragments.OrdersFragment;
import com.evsatro.normalMode.views.PicCertificateDialog;
import com.evsatro.util.CommonUtils;
import com.evsatro.views.ReceiptCodeDialog;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

/**
 * 补全订单信息
 */

public class AddOrderInfoActivity extends BaseActivity implements View.OnClickListener, ReceiptCodeDialog.IReceiptCodeClick {
    private MapView mapView;
    private ImageButton btnBack;
    private TextView tvTitle;
    private ImageButton btnInfo;
    private RelativeLayout rlHeader;
    private TextView tvGetAddress;
    private TextView tvAddress;
    private LinearLayout llCustomerAddress;
    private EditText etOrderRealPrice;
    private LinearLayout llOrderRealPrice;
    private EditText etOrderFirstPrice;
    private LinearLayout llOrderFirstOrder;
    TextView tvPayFee;
    TextView tvDistance;
    private Button btnConfirm;

    AMap aMap;
    /**
     * Province name when the user's city is a generic placeholder, otherwise the city name; set
     * once in onCreate.
     */
    private String city = "";
    /**
     * Delivery coordinate sent as customer_tag, written as "longitude,latitude", for example
     * "116.4,39.9" for longitude 116.4 and latitude 39.9; stays empty until a reverse geocode
     * succeeds.
     */
    private String tag = "";
    private String address = "";
    /**
     * Null until the first location fix; getAddress does nothing while it is null.
     */
    private LatLng latLng;//定位的位置
    String order_id = "";
    /**
     * Price passed in by the caller through the intent; it only seeds the real-price field.
     */
    private String order_price = "";
    private PicCertificateDialog picCertificateDialog;
    private ReceiptCodeDialog receiptCodeDialog;
    /**
     * 中间的标记
     */
    Marker screenMarker = null;

    /**
     * handler and runnable are shared so that a pending fee calculation can be cancelled by
     * passing the same runnable instance to removeCallbacks.
     */
    private Handler handler = new Handler();
    private Runnable runnable = this::calcOrderFee;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_order_info);
        mapView = findViewById(R.id.map_view);
        // MapView must receive the activity lifecycle calls, starting here with the saved state;
        // the overrides at the end forward the rest.
        mapView.onCreate(savedInstanceState);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        btnInfo = findViewById(R.id.btn_info);
        btnInfo.setOnClickListener(this);
        rlHeader = findViewById(R.id.rl_header);
        tvGetAddress = findViewById(R.id.tv_get_address);
        tvGetAddress.setOnClickListener(this);
        tvAddress = findViewById(R.id.tv_address);
        llCustomerAddress = findViewById(R.id.ll_customer_address);
        etOrderRealPrice = findViewById(R.id.et_order_real_price);
        llOrderRealPrice = findViewById(R.id.ll_order_real_price);
        etOrderFirstPrice = findViewById(R.id.et_order_first_price);
        llOrderFirstOrder = findViewById(R.id.ll_order_first_order);
        tvPayFee = findViewById(R.id.tv_pay_fee);
        tvDistance = findViewById(R.id.tv_distance);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);

        aMap = mapView.getMap();

        // The city names "市辖区" (municipal districts) and "县" (county) do not identify a real city,
        // so the province name is used in their place.
        if (GlobalVariables.INSTANCE.getUser().getCity_name().equals("市辖区")
                || GlobalVariables.INSTANCE.getUser().getCity_name().equals("县")) {
            city = GlobalVariables.INSTANCE.getUser().getProvince_name();
        } else {
            city = GlobalVariables.INSTANCE.getUser().getCity_name();
        }

        MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.showMyLocation(false);//不显示定位蓝点
        // Only the location callback matters here: the blue dot is hidden, and the pin comes from
        // addMarkerInScreenCenter.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
        aMap.setMyLocationStyle(myLocationStyle);

        // Starts location updates, so the listener below receives a fix and routes it through
        // getWeiZhi.
        aMap.setMyLocationEnabled(true);

        aMap.setOnMyLocationChangeListener(location ->
        {
            getWeiZhi(new LatLonPoint(location.getLatitude(), location.getLongitude())); //在定位成功回调信息中，调用方法进行逆地理编码获取地址;
        });

        //输入完成1秒后开始计算费用
        order_price = getIntent().getStringExtra("order_price");
        // The text is set before the watcher is attached, so the initial price does not schedule a
        // calculation; the first fee request comes from a successful geocode instead.
        etOrderRealPrice.setText(order_price);
        etOrderRealPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the field blanks the fee and distance display, drops the pending
                // request and schedules no new one.
                if (TextUtils.isEmpty(editable.toString())) {
                    handler.removeCallbacks(runnable);
                    resetFeeAndDis();
                    return;
                }
                //移除上一次
                if (runnable != null) {
                    handler.removeCallbacks(runnable);
                }
                handler.postDelayed(runnable, 1000);
            }
        });
    }

    @Override
    protected void initVariables() {
        order_id = getIntent().getStringExtra("order_id");
    }

    @Override
    protected void initView() {

    }

    /**
     * 坐标转详细地址
     */
    private void getAddress() {
        // Without a fix there is nothing to geocode, and address and tag keep their previous
        // values.
        if (latLng != null) {
            GeocodeSearch geocodeSearch = new GeocodeSearch(this);
            //第一个参数为设置地址查询的坐标点，第二个参数为范围，第三个为坐标系。
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 500, GeocodeSearch.AMAP);
            geocodeSearch.getFromLocationAsyn(query);
            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                    // 1000 is the AMap success code; on any other code the address, tag and fee
                    // are left unchanged.
                    if (rCode == 1000) {
                        tvAddress.setText(regeocodeResult.getRegeocodeAddress().getFormatAddress());
                        address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                        // Reads latLng when the result arrives, which is the most recent fix by
                        // then.
                        tag = latLng.longitude + "," + latLng.latitude;
                        // Every successful geocode recalculates the fee with the new tag.
                        calcOrderFee();
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                }
            });
        }
    }


    /**
     * 根据定位坐标获取地址并添加标记
     */
    final void getWeiZhi(LatLonPoint point) {
        // latLng must be set before both calls below, because getAddress and
        // addMarkerInScreenCenter both read it.
        latLng = new LatLng(point.getLatitude(), point.getLongitude());
        getAddress();
        addMarkerInScreenCenter();
    }

    /**
     * 添加标记
     */
    private void addMarkerInScreenCenter() {
        // Zoom level 16, with no tilt and no rotation.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 16, 0, 0)));
        //动态加载一个marker
        new Handler().postDelayed(() -> {
            for (Marker m : aMap.getMapScreenMarkers()) {
                m.remove();
            }
            // Anchoring at (0.5, 0.5) centres the icon on the coordinate rather than placing its
            // bottom edge there.
            screenMarker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.purple_pin)));
            screenMarker.setPosition(latLng);
        }, 1000);
    }


    /**
     * 计算配送费
     */
    private void calcOrderFee() {
        showProgressDialog();
        // Sends the current tag, which is empty before the first geocode, and the price text as
        // typed. The request is tagged with this class.
        OkHttpUtils.post().url(UrlConstants.CALC_IMG_ORDER)
                .headers(CommonUtils.getHeader())
                .tag(AddOrderInfoActivity.class)
                .addParams("order_id", order_id)
                .addParams("customer_tag", tag)
                .addParams("order_price",etOrderRealPrice.getText().toString())
                .build().execute(new JSONCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                CommonUtils.toast("计算配送费失败");
                resetFeeAndDis();
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                dismissProgressDialog();
                // A null response is treated like a network failure, and the fee display is
                // blanked.
                if (response == null) {
                    CommonUtils.toast("计算配送费失败");
                    resetFeeAndDis();
                    return;
                }
                // Code 202 means the server found the location abnormal. The dialog offers either
                // relocating or continuing delivery anyway.
                if (response.getIntValue("code") == 202) {
                    new AlertDialog.Builder(AddOrderInfoActivity.this)
                            .setMessage("定位异常，请重新定位！")
                            .setPositiveButton("确认", (dialog, which) -> {
                                dialog.dismiss();
                                //重新定位
                                MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
                                myLocationStyle.showMyLocation(false);//不显示定位蓝点
                                myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
                                aMap.setMyLocationStyle(myLocationStyle);
                                aMap.setMyLocationEnabled(true);
                                aMap.setOnMyLocationChangeListener(location ->
                                {
                                    getWeiZhi(new LatLonPoint(location.getLatitude(), location.getLongitude())); //在定位成功回调信息中，调用方法进行逆地理编码获取地址;
                                });
                            })
                            .setNegativeButton("继续送达", (dialog, which) -> {
                                showProgressDialog();
                                OkHttpUtils.post().url(UrlConstants.UPDATE_ABNORMAL_REASON)
                                        .addParams("order_id", order_id)
                                        .addParams("desc", "补全信息定位有误")
                                        .headers(CommonUtils.getHeader())
                                        .tag(AddOrderInfoActivity.class).build().execute(new JSONCallBack() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        dismissProgressDialog();
                                        CommonUtils.toast("网络异常");

                                    }

                                    @Override
                                    public void onResponse(JSONObject response, int id) {
                                        dismissProgressDialog();
                                        if (response == null) {
                                            CommonUtils.toast("网络异常");
                                            return;
                                        }
                                        if (response.getIntValue("code") != 200) {
                                            CommonUtils.toast(response.getString("message"));
                                        } else {
                                            dialog.dismiss();
                                            confirm();
                                        }
                                    }
                                });
                            })
                            .show();
                    // This runs straight after show() without waiting for the user, so on a 202
                    // reply the fee and distance from data are still displayed.
                    JSONObject dataObj = response.getJSONObject("data");
                    tvPayFee.setText(String.format("￥%s", dataObj.getString("pay_fee")));
                    tvDistance.setText(String.format("距离：%skm", dataObj.getString("distance")));
                } else if (response.getIntValue("code") == 200) {
                    JSONObject dataObj = response.getJSONObject("data");
                    tvPayFee.setText(String.format("￥%s", dataObj.getString("pay_fee")));
                    tvDistance.setText(String.format("距离：%skm", dataObj.getString("distance")));
                } else {
                    // Any other code shows the server message and blanks the display.
                    CommonUtils.toast(response.getString("message"));
                    resetFeeAndDis();
                }

            }
        });
    }

    /**
     * 重置订单费用
     */
    final void resetFeeAndDis() {
        tvPayFee.setText("");
        // Keeps the "距离：" (distance) label with no value, matching the format used when a distance
        // is shown.
        tvDistance.setText("距离：");
    }

    /**
     * 点击确定
     */
    final void confirm() {
        //判断是否需要拍照
        if (GlobalVariables.INSTANCE.getUser().getPicture_proof() != 0) {
            Bundle bundle = new Bundle();
            bundle.putString("order_id", order_id);
            picCertificateDialog = PicCertificateDialog.newInstance(bundle);
            picCertificateDialog.setIPicCertificate(new PicCertificateDialog.IPicCertificate() {
                @Override
                public void onUploadOver() {
                    //结束订单
                    sendOrder();
                }

                @Override
                public void goToOtherPage() {

                }
            });
            picCertificateDialog.show(getSupportFragmentManager(), "PicCertificateDialog");
        } else {
            //结束订单
            sendOrder();
        }
    }

    /**
     * 送达订单
     */
    private void sendOrder() {
        showProgressDialog();
        // Submits the geocoded address, the tag and the current price text as the delivery record.
        OkHttpUtils.post().url(UrlConstants.OVER_IMG_ORDER)
                .headers(CommonUtils.getHeader())
                .tag(AddOrderInfoActivity.class)
                .addParams("order_id", order_id)
                .addParams("customer_address", address)
                .addParams("customer_tag", tag)
                .addParams("order_price", etOrderRealPrice.getText().toString())
                .build().execute(new JSONCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                CommonUtils.toast("网络异常");
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                dismissProgressDialog();
                if (response == null) {
                    CommonUtils.toast("网络异常");
                    return;
                }
                // For any code other than 200 the server message is shown. Code 202 then also
                // opens the receipt-code dialog, whose callbacks are onConfirm and onSendVoice
                // below.
                if (response.getIntValue("code") != 200) {
                    CommonUtils.toast(response.getString("message"));
                    //202 需要收货验证码
                    if (response.getIntValue("code") == 202) {
                        Bundle bundle = new Bundle();
                        receiptCodeDialog = ReceiptCodeDialog.newInstance(bundle);
                        receiptCodeDialog.setIReceiptClick(AddOrderInfoActivity.this);
                        receiptCodeDialog.show(getSupportFragmentManager(), "ReceiptCodeDialog");
                    }
                } else {
                    CommonUtils.toast("送达成功");
                    // A successful delivery closes the activity.
                    finish();
                }
            }
        });
    }

    @Override
    public void onConfirm(int position, String code) {
        showProgressDialog();
        OkHttpUtils.post().url(UrlConstants.OVER_IMG_ORDER)
                .headers(CommonUtils.getHeader())
                .tag(AddOrderInfoActivity.class)
                .addParams("order_id", order_id)
                .addParams("receive_code", code)
                .addParams("customer_address", address)
                .addParams("customer_tag", tag)
                .addParams("order_price", etOrderRealPrice.getText().toString())
                .build().execute(new JSONCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                CommonUtils.toast("网络异常");
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                dismissProgressDialog();
                if (response == null) {
                    CommonUtils.toast("网络异常");
                    return;
                }
                if (response.getIntValue("code") != 200) {
                    CommonUtils.toast(response.getString("message"));
                } else {
                    CommonUtils.toast("送达成功");
                    finish();
                }
            }
        });
    }

    @Override
    public void onSendVoice(int position) {
        showProgressDialog();
        // Asks the server to send the receipt code by voice for this order. The request is tagged
        // with OrdersFragment's class rather than this activity's.
        OkHttpUtils.post().url(UrlConstants.SEND_RECEIVE_CODE_VOICE)
                .headers(CommonUtils.getHeader())
                .tag(OrdersFragment.class)
                .addParams("order_id", order_id)
                .build().execute(new JSONCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                CommonUtils.toast("网络异常");
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                dismissProgressDialog();
                if (response == null) {
                    CommonUtils.toast("网络异常");
                    return;
                }
                if (response.getIntValue("code") != 200) {
                    CommonUtils.toast(response.getString("message"));
                } else {
                    CommonUtils.toast("发送成功");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_info:
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("拍照发单的订单因缺少送达坐标，无法获取订单距离。请补全订单信息后，方可按计价方案核算应得配送费。")
                        .setPositiveButton("知道了", (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .show();

                break;
            // Re-runs the same location setup as onCreate, so tapping it produces a new fix, a new
            // pin, a new address and a new fee.
            case R.id.tv_get_address:
                MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
                myLocationStyle.showMyLocation(false);//不显示定位蓝点
                myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
                aMap.setMyLocationStyle(myLocationStyle);
                aMap.setMyLocationEnabled(true);
                aMap.setOnMyLocationChangeListener(location ->
                {
                    getWeiZhi(new LatLonPoint(location.getLatitude(), location.getLongitude())); //在定位成功回调信息中，调用方法进行逆地理编码获取地址;
                });
                break;
            // Confirms with whatever address, tag and price are current; these may still be empty
            // if no geocode has succeeded.
            case R.id.btn_confirm:
                confirm();
                break;
        }
    }

    @Override
    protected void fetchData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume, pause, destroy and save-state are forwarded to the MapView, which needs them to
        // manage its rendering and resources.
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
