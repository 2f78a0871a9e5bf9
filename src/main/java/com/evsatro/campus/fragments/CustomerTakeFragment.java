package com.evsatro.campus.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.base.BaseFragment;
import com.evsatro.campus.activities.OrderDetailActivity;
import com.evsatro.campus.adapters.MerchantOrderAdapter;
import com.evsatro.campus.model.CampusOrder;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.UrlConstants;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.example.runfastpeisong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 取单-顾客自取：站点（参数 station_id）已交给顾客的订单
 */
public class CustomerTakeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    protected static final int GET_ORDERS = 1;

    protected SwipeRefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected View llNoOrder;
    protected MerchantOrderAdapter adapter;
    protected List<CampusOrder> orders = new ArrayList<>();
    protected String station_id;

    /**
     * 本页列出的订单状态：3 已交给顾客
     */
    protected String status() {
        return "3";
    }

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_station_orders, container, false);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW);
        mRefreshLayout.measure(0, 0);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(mActivity));
        llNoOrder = view.findViewById(R.id.ll_no_order);
        llNoOrder.setOnClickListener(v -> onRefresh());
    }

    @Override
    protected void initVariables() {
        station_id = getArguments().getString("station_id");
        adapter = new MerchantOrderAdapter(orders);
        adapter.setIRecyclerViewItemClick(this::onItemClick);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void fetchData() {

    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        if (isVisibleToUser) {
            onRefresh();
        }
    }

    protected void onItemClick(int position) {
        Intent intent = new Intent(mActivity, OrderDetailActivity.class);
        intent.putExtra("order_id", orders.get(position).getOrder_id());
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        mRefreshLayout.setRefreshing(true);
        HashMap<String, String> params = new HashMap<>();
        params.put("station_id", station_id);
        params.put("status", status());
        doHttp(GET_ORDERS, HttpMethod.GET, UrlConstants.GET_STATION_ORDERS, params, getClass());
    }

    @Override
    protected void onHttpRequest(int what, JSONObject response) {
        mRefreshLayout.setRefreshing(false);
        dismissProgressDialog();
        if (response == null) {
            CommonUtils.toast("网络异常");
            return;
        }
        if (response.getIntValue("code") != 200) {
            CommonUtils.toast(response.getString("message"));
            return;
        }
        if (what == GET_ORDERS) {
            orders.clear();
            orders.addAll(JSON.parseArray(response.getString("data"), CampusOrder.class));
            adapter.notifyDataSetChanged();
            llNoOrder.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
