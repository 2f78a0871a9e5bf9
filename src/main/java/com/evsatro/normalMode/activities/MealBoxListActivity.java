/*
 * Lists the meal cupboards near the courier's current position and opens the put-meal screen for
 * the one the courier taps. fetchData asks for location permission and takes one high-accuracy
 * fix. It then sends the position as a "longitude,latitude" tag to the cupboard list endpoint and
 * refills the shared boxes list behind the RecyclerView adapter. Tapping a row starts
 * PutMealActivity for a result, and a RESULT_OK answer closes this screen as well. initVariables
 * uses the RecyclerView found in initView, so initView must run first.
 */
package com.evsatro.normalMode.activities;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseActivity;
import com.evsatro.global.GlobalVariables;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.MealBox;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.GridSpaceItemDecoration;
import com.evsatro.views.SimpleDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 存餐机列表
 */

public class MealBoxListActivity extends BaseActivity {
    private TextView tvTitle;
    private TextView tvTip;
    private ImageButton btnBack;
    private RecyclerView recyclerView;

    /**
     * Kept as a field so onDestroy can stop a pending request; it is created only after permission
     * is granted, so it stays null if permission never arrives.
     */
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;

    /**
     * Read from the launching intent and passed on unchanged to PutMealActivity; it is null if the
     * extra was not supplied.
     */
    private String orderId;

    private Adapter adapter;

    /**
     * Backing list the adapter reads directly; it is refilled in place, so the adapter always sees
     * the same list object.
     */
    private List<MealBox> boxes = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.meal_box_list_activity);
        tvTitle = findViewById(R.id.tv_title);
        btnBack = findViewById(R.id.btn_back);
        recyclerView = findViewById(R.id.recycler_view);
        tvTip = findViewById(R.id.tv_tip);

        btnBack.setOnClickListener(v -> finish());
        tvTitle.setText("存餐");
        // The contact number is wrapped in a blue font tag and rendered with Html.fromHtml; the
        // positive button dials that same team number.
        tvTip.setOnClickListener(v -> {
            String html = "<font color='#338FFF'>" + GlobalVariables.INSTANCE.getUser().getTeam().getContact_tel() + "</font>";
            new SimpleDialog.Builder()
                    .setTitle("联系团队")
                    .setMessage(Html.fromHtml(html))
                    .setNegativeButton("取消", DialogFragment::dismiss)
                    .setPositiveButton("拨打电话", dialogFragment -> {
                        CommonUtils.call(this, GlobalVariables.INSTANCE.getUser().getTeam().getContact_tel());
                        dialogFragment.dismiss();
                    }).show(this);
        });
        // Both spacing values are 20dp converted to pixels, so the gaps keep the same physical
        // size on any screen density.
        recyclerView.addItemDecoration(new GridSpaceItemDecoration(3,
                CommonUtils.dp2px(20), CommonUtils.dp2px(20)));

    }

    @Override
    protected void initVariables() {
        orderId = getIntent().getStringExtra("orderId");

        // The adapter is attached here, after initView has found the RecyclerView.
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void fetchData() {
        // The list depends on a location fix, so without a fix no cupboards are requested.
        getLocation();
    }

    private void getLocation() {
        // Only a granted callback is registered, so if location permission is refused nothing
        // further happens and the list stays empty.
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.LOCATION)
                .onGranted(permissions -> {
                    //初始化定位
                    mLocationClient = new AMapLocationClient(this);
                    //初始化定位参数
                    mLocationOption = new AMapLocationClientOption();
                    //关闭模拟位置
                    mLocationOption.setMockEnable(false);
                    //设置定位模式为Hight_Accuracy高精度模式
                    mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    //只定位一次
                    mLocationOption.setOnceLocation(true);
                    mLocationOption.setOnceLocationLatest(true);
                    //不返回地址信息
                    mLocationOption.setNeedAddress(false);
                    // The options must be applied before startLocation, or the request would not
                    // use the single, high-accuracy, no-address settings.
                    mLocationClient.setLocationOption(mLocationOption);
                    mLocationClient.setLocationListener(new AMapLocationListener() {
                        @Override
                        public void onLocationChanged(AMapLocation aMapLocation) {
                            // The tag is "longitude,latitude", longitude first. For example,
                            // longitude 121.47 and latitude 31.23 give "121.47,31.23". With
                            // once-location set, this listener runs once per startLocation. A
                            // failed fix (non-zero error code) has no position and asks for no list.
                            if (aMapLocation.getErrorCode() != 0) {
                                CommonUtils.toast("定位失败");
                                return;
                            }
                            getBox(aMapLocation.getLongitude() + "," + aMapLocation.getLatitude());
                        }
                    });
                    // The result arrives asynchronously on the listener above, which then calls
                    // getBox.
                    mLocationClient.startLocation();
                }).start();
    }

    //获取存餐机列表
    final void getBox(String tag) {
        // The progress dialog is dismissed in both callbacks, so every request path closes it.
        showProgressDialog();
        // GET request carrying the shared auth headers and the position tag.
        OkHttpUtils.get()
                .url(UrlConstants.LIST_CUPBOARD_BOX)
                .headers(CommonUtils.getHeader())
                .addParams("tag", tag)
                .build()
                .execute(new JSONCallBack() {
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
                        // A code of 200 means success; any other code shows the server's message
                        // and leaves the current list untouched.
                        int code = response.getIntValue("code");
                        if (code != 200) {
                            CommonUtils.toast(response.getString("message"));
                        } else {
                            // The list is cleared before adding, so a repeated load replaces the
                            // rows instead of appending duplicates.
                            boxes.clear();
                            boxes.addAll(JSON.parseArray(
                                    response.getString("data"), MealBox.class));
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // A fix still pending would otherwise reach this finished screen.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
        super.onDestroy();
    }

    //选中存餐机
    private void selectBox(int position) {
        // The extra keys "orderId", "box_id" and "box_name" must match the keys PutMealActivity
        // reads in initVariables.
        Intent intent = new Intent(this, PutMealActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("box_id", boxes.get(position).getBox_id());
        intent.putExtra("box_name", boxes.get(position).getBox_name());
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PutMealActivity returns RESULT_OK only after a meal has been put in, so the flow closes
        // here too; a cancel leaves the list on screen.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Reads the outer boxes list directly, so notifyDataSetChanged after a refill is enough to
     * redraw it.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.meal_box_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            holder.tvName.setText(boxes.get(position).getBox_name());
            // The bound position is captured in the click lambda, so a tap opens the cupboard at
            // that index in boxes.
            holder.tvName.setOnClickListener(v -> selectBox(position));
        }

        @Override
        public int getItemCount() {
            return boxes.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvName;

            public ViewHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_name);
            }
        }
    }

}
