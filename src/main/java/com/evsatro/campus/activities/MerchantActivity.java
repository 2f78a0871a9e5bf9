/*
 * Shows one merchant's pending orders, lets the courier filter them by station and tick the ones
 * to collect, then posts the ticked order ids to the collect endpoint. getMerchantOrders fills the
 * shared lists campusOrdersAll (every order from the server) and campusOrdersShow (the filtered
 * view the adapter renders), plus stations for the tag row. Both order lists hold the same
 * CampusOrder objects, so a tick set through one is seen through the other. Every change of
 * selection or filter ends in changeSelect, which recounts ticks and syncs the select-all
 * checkbox. onResume, a successful station mark and a successful collect all reload through
 * onRefresh.
 */
package com.evsatro.campus.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseActivity;
import com.evsatro.campus.adapters.MerchantOrderAdapter;
import com.evsatro.campus.model.CampusMerchant;
import com.evsatro.campus.model.CampusOrder;
import com.evsatro.campus.model.Station;
import com.evsatro.campus.views.MarkStationDialog;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.listener.IRecyclerViewItemClick;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.evsatro.views.FlowLayout.FlowLayout;
import com.evsatro.views.FlowLayout.TagAdapter;
import com.evsatro.views.FlowLayout.TagFlowLayout;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MerchantActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, IRecyclerViewItemClick, MerchantOrderAdapter.OnClickViews, MarkStationDialog.IMark {
    private ImageButton btnBack;
    private TextView tvTitle;
    private TagFlowLayout flowLayout;
    private RecyclerView mRecyclerView;
    private MerchantOrderAdapter adapter;
    private SwipeRefreshLayout mRefreshLayout;
    private CampusMerchant campusMerchant;
    /**
     * Every order from the last load; it is replaced only by getMerchantOrders and is the source
     * the station filter copies from.
     */
    private List<CampusOrder> campusOrdersAll = new ArrayList<>();
    /**
     * Orders currently rendered; positions passed to onItemClick, onMarkStation and onSelect index
     * into this list, not into campusOrdersAll.
     */
    private List<CampusOrder> campusOrdersShow = new ArrayList<>();
    /**
     * Station tags for the filter row; when non-empty, index 0 is the all-stations entry with id
     * "-1" added after each load.
     */
    private List<Station> stations = new ArrayList<>();
    private TagAdapter tagAdapter;
    private CheckBox cbAllSelect;
    private Button btnConfirm;
    private TextView tvNum;
    private MarkStationDialog dialog;
    private LinearLayout llNoOrder;
    private LinearLayout llSelectAll;

    /**
     * Mirrors the select-all checkbox and is set only by changeSelect; the select-all row reads it
     * to decide whether a tap ticks or clears.
     */
    private boolean isSelectAll = false;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_merchant);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);

        flowLayout = findViewById(R.id.flow_layout);

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
        mRefreshLayout = findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW);
        mRefreshLayout.measure(0, 0);

        cbAllSelect = findViewById(R.id.cb_all_select);
        tvNum = findViewById(R.id.tv_num);

        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);

        llNoOrder = findViewById(R.id.ll_no_order);
        // Tapping the empty-state placeholder retries the load.
        llNoOrder.setOnClickListener((View v) -> onRefresh());

        llSelectAll = findViewById(R.id.ll_select_all);
        // Ticking all only marks eligible orders (locker named, abnormal_status not "1"), the same
        // rule changeSelect counts by, while clearing resets every shown order.
        llSelectAll.setOnClickListener((View v) -> {
            if (!isSelectAll) {
                for (CampusOrder order : campusOrdersShow) {
                    if (order.getKep() != null && !TextUtils.isEmpty(order.getKep().getKep_name()) && !order.getAbnormal_status().equals("1")) {
                        order.setIsSelected(1);
                    }
                }
            } else {
                for (CampusOrder order : campusOrdersShow) {
                    order.setIsSelected(0);
                }
            }
            adapter.notifyDataSetChanged();
            changeSelect();
        });
    }

    /**
     * initVariables uses mRecyclerView, flowLayout and tvTitle, so it needs initView to have run
     * first.
     */
    @Override
    protected void initVariables() {
        // The merchant from the launching intent supplies the title and the merchant_id sent with
        // every load.
        campusMerchant = getIntent().getParcelableExtra("campusMerchant");

        adapter = new MerchantOrderAdapter(campusOrdersShow);
        adapter.setIRecyclerViewItemClick(this);
        adapter.setClickViewsListener(this);
        mRecyclerView.setAdapter(adapter);

        // Each station becomes a TextView tag; selecting one rebuilds campusOrdersShow from
        // campusOrdersAll.
        tagAdapter = new TagAdapter<Station>(stations) {
            @Override
            public View getView(FlowLayout parent, int position, Station o) {
                TextView tv = (TextView) LayoutInflater.from(MerchantActivity.this).inflate(R.layout.tv_selector, flowLayout, false);
                tv.setText(o.getStation_name());
                return tv;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);
                String station_id = stations.get(position).getStation_id();
                // Switching station clears the ticks of the newly shown orders, so the count
                // restarts at zero for each filter; confirm reads only the shown list, so ticks on
                // orders hidden by the filter are not sent.
                campusOrdersShow.clear();
                // "-1" is the "all stations" tag
                if (station_id.equals("-1")) {
                    campusOrdersShow.addAll(campusOrdersAll);
                } else {
                    for (CampusOrder order : campusOrdersAll) {
                        if (order.getStation_id().equals(station_id)) {
                            campusOrdersShow.add(order);
                        }
                    }
                }
                for (CampusOrder order : campusOrdersShow) {
                    order.setIsSelected(0);
                }
                adapter.notifyDataSetChanged();
                changeSelect();
            }
        };
        // At most one station tag can be active at a time.
        flowLayout.setMaxSelectCount(1);
        flowLayout.setAdapter(tagAdapter);

        tvTitle.setText(campusMerchant.getMerchant_name());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume, including the first, is how this screen gets its data, since
        // fetchData is empty; it also refreshes the list after returning from the order detail
        // screen.
        onRefresh();
    }

    @Override
    protected void fetchData() {

    }

    /**
     * Fetches stations and orders for campusMerchant in one GET and replaces all three lists. The
     * refresh spinner is stopped on every outcome, and a non-200 code shows the server's message
     * while leaving the previous lists in place.
     */
    private void getMerchantOrders() {
        OkHttpUtils.get().url(UrlConstants.GET_MERCHANT_ORDERS)
                .headers(CommonUtils.getHeader())
                .tag(MerchantActivity.class)
                .addParams("merchant_id", campusMerchant.getMerchant_id())
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mRefreshLayout.setRefreshing(false);
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        mRefreshLayout.setRefreshing(false);

                        if (response == null) {
                            CommonUtils.toast("网络异常");
                            return;
                        }
                        if (response.getIntValue("code") != 200) {
                            CommonUtils.toast(response.getString("message"));
                            return;
                        }
                        JSONObject data = response.getJSONObject("data");

                        stations.clear();
                        stations.addAll(JSON.parseArray(data.getString("stations"), Station.class));
                        // The all-stations tag is prepended only when at least one real station
                        // exists, and selecting index 0 makes the filter start unfiltered; with no
                        // stations the tag row is simply emptied.
                        if (stations.size() > 0) {
                            stations.add(0, new Station("-1", "全部"));
                            tagAdapter.notifyDataChanged();
                            tagAdapter.setSelectedList(0);
                        } else {
                            tagAdapter.notifyDataChanged();
                        }

                        campusOrdersAll.clear();
                        campusOrdersShow.clear();
                        // Every reload resets the view to the full order list, which matches the
                        // all-stations tag selected above.
                        campusOrdersAll.addAll(JSON.parseArray(data.getString("orders"), CampusOrder.class));
                        campusOrdersShow.addAll(campusOrdersAll);
                        adapter.notifyDataSetChanged();

                        if (campusOrdersAll.size() == 0) {
                            llNoOrder.setVisibility(View.VISIBLE);
                        } else {
                            llNoOrder.setVisibility(View.GONE);
                        }
                        changeSelect();
                    }
                });
    }

    /**
     * 1 while every eligible shown order is ticked, 0 otherwise; recomputed from scratch on each
     * changeSelect call.
     */
    private int allSelect = 1;

    // Only normal orders with a locker assigned are selectable
    private void changeSelect() {
        // Example: four shown orders, three eligible, two of those ticked; count ends at 2 and
        // allSelect at 0, so the box is unchecked and the label shows 2. With no eligible orders
        // count stays 0, so the box is unchecked even though allSelect stays 1.
        allSelect = 1;
        int count = 0;
        for (CampusOrder order : campusOrdersShow) {
            if (!order.getAbnormal_status().equals("1") && order.getKep() != null && !TextUtils.isEmpty(order.getKep().getKep_name())) {
                if (order.getIsSelected() == 1) {
                    count++;
                } else {
                    allSelect = 0;
                }
            }
        }

        // An empty list would otherwise leave allSelect at 1.
        if (campusOrdersShow.size() == 0) {
            allSelect = 0;
        }
        if (allSelect != 0 && count != 0) {
            cbAllSelect.setChecked(true);
            isSelectAll = true;
        } else {
            cbAllSelect.setChecked(false);
            isSelectAll = false;
        }
        tvNum.setText("（已勾选：" + count + "单）");
    }


    @Override
    public void onItemClick(int position) {
        // The detail screen needs only the order_id of the tapped row in the filtered list.
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtra("order_id", campusOrdersShow.get(position).getOrder_id());
        startActivity(intent);
    }

    @Override
    public void onMarkStation(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("order_id", campusOrdersShow.get(position).getOrder_id());
        // The dialog is kept in a field so onMarkSuccessfully can dismiss it; only the most
        // recently opened one is held.
        dialog = MarkStationDialog.newInstance(bundle);
        dialog.setIMark(this);
        dialog.show(getSupportFragmentManager(), "MarkStationDialog");
    }

    @Override
    public void onMarkSuccessfully() {
        dialog.dismiss();
        onRefresh();
    }

    @Override
    public void onSelect(int position) {
        // Flips the tick, 0 to 1 or 1 to 0, then recounts through changeSelect.
        campusOrdersShow.get(position).setIsSelected(campusOrdersShow.get(position).getIsSelected() == 0 ? 1 : 0);
        adapter.notifyDataSetChanged();
        changeSelect();
    }

    @Override
    public void onRefresh() {
        // Showing the spinner here makes reloads from onResume, the placeholder and the dialogs
        // look the same as a pull.
        mRefreshLayout.setRefreshing(true);
        getMerchantOrders();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_confirm:
                confirm();
                break;
        }
    }

    /**
     * Sends every ticked order in the shown list as one comma-separated order_ids parameter; with
     * none ticked it only shows a prompt and sends nothing.
     */
    private void confirm() {
        boolean hasSelect = false;
        for (CampusOrder order : campusOrdersShow) {
            if (order.getIsSelected() == 1) {
                hasSelect = true;
            }
        }
        if (!hasSelect) {
            CommonUtils.toast("请选择订单");
            return;
        }
        showProgressDialog();
        String order_ids;
        StringBuilder sb = new StringBuilder();
        for (CampusOrder order : campusOrdersShow) {
            if (order.getIsSelected() == 1) {
                sb.append(order.getOrder_id());
                sb.append(",");
            }
        }
        // Drops the trailing comma: ids 12 and 15 build "12,15," and become "12,15". The check
        // above guarantees at least one id was appended, so the builder is never empty here.
        sb.deleteCharAt(sb.length() - 1);

        order_ids = sb.toString();
        OkHttpUtils.post().url(UrlConstants.COLLECT_MERCHANT_ORDERS)
                .headers(CommonUtils.getHeader())
                .tag(MerchantActivity.class)
                .addParams("order_ids", order_ids)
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
                        if (response.getIntValue("code") != 200) {
                            CommonUtils.toast(response.getString("message"));
                            return;
                        }
                        // The dialog can't be cancelled by back or an outside touch, so one button
                        // must be chosen: the negative one closes this screen, the positive one
                        // opens CampusMainActivity with CLEAR_TOP and the top and tab extras.
                        new AlertDialog.Builder(MerchantActivity.this)
                                .setTitle("提示")
                                .setMessage("收单成功")
                                .setCancelable(false)
                                .setNegativeButton("继续收单", (dialog, which) -> {
                                    dialog.dismiss();
                                    finish();
                                })
                                .setPositiveButton("查看已收订单", (dialog, which) -> {
                                    dialog.dismiss();
                                    Intent intent = new Intent(MerchantActivity.this, CampusMainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("top", 0);
                                    intent.putExtra("tab", 1);
                                    startActivity(intent);
                                })
                                .show();
                        // The reload starts while the dialog is still showing, without waiting for
                        // a button.
                        onRefresh();
                    }
                });
    }
}
