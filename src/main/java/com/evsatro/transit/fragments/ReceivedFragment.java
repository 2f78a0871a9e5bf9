package com.evsatro.transit.fragments;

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
import com.evsatro.transit.activities.OrderDetailActivity;
import com.evsatro.campus.adapters.MerchantOrderAdapter;
import com.evsatro.campus.model.CampusOrder;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.UrlConstants;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.example.runfastpeisong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 收单-已收单：骑手已收、还没送到站点的订单
 */
public class ReceivedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final int GET_ORDERS = 1;

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private View llNoOrder;
    private MerchantOrderAdapter adapter;
    private List<CampusOrder> orders = new ArrayList<>();

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_received, container, false);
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
        adapter = new MerchantOrderAdapter(orders);
        adapter.setIRecyclerViewItemClick(position -> {
            Intent intent = new Intent(mActivity, OrderDetailActivity.class);
            intent.putExtra("order_id", orders.get(position).getOrder_id());
            startActivity(intent);
        });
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

    @Override
    public void onRefresh() {
        mRefreshLayout.setRefreshing(true);
        doHttp(GET_ORDERS, HttpMethod.GET, UrlConstants.GET_RECEIVED_ORDERS, null, ReceivedFragment.class);
    }

    @Override
    protected void onHttpRequest(int what, JSONObject response) {
        mRefreshLayout.setRefreshing(false);
        if (response == null) {
            CommonUtils.toast("网络异常");
            return;
        }
        if (response.getIntValue("code") != 200) {
            CommonUtils.toast(response.getString("message"));
            return;
        }
        orders.clear();
        orders.addAll(JSON.parseArray(response.getString("data"), CampusOrder.class));
        adapter.notifyDataSetChanged();
        llNoOrder.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
