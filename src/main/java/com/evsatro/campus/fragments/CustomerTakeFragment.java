/*
 * Lists a station's orders of one status in a MerchantOrderAdapter without edit controls.
 * requestList sends station_id and status() as parameters, showList swaps the parsed data into the
 * list the adapter already holds, and a row tap opens the order detail with its order_id.
 */
package com.evsatro.campus.fragments;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.base.RefreshListFragment;
import com.evsatro.campus.activities.OrderDetailActivity;
import com.evsatro.campus.adapters.MerchantOrderAdapter;
import com.evsatro.campus.model.CampusOrder;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.UrlConstants;
import com.example.runfastpeisong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 取单-顾客自取：站点（参数 station_id）已交给顾客的订单
 */
public class CustomerTakeFragment extends RefreshListFragment {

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
    protected int layout() {
        return R.layout.fragment_station_orders;
    }

    @Override
    protected void initVariables() {
        // Requires the fragment to have been given arguments holding station_id.
        station_id = getArguments().getString("station_id");
        adapter = new MerchantOrderAdapter(orders);
        adapter.setIRecyclerViewItemClick(this::onItemClick);
        mRecyclerView.setAdapter(adapter);
    }

    protected void onItemClick(int position) {
        Intent intent = new Intent(mActivity, OrderDetailActivity.class);
        intent.putExtra("order_id", orders.get(position).getOrder_id());
        startActivity(intent);
    }

    @Override
    protected void requestList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("station_id", station_id);
        params.put("status", status());
        // getClass() tags the request with the runtime subclass, so each subclass tags its own
        // requests.
        doHttp(GET_LIST, HttpMethod.GET, UrlConstants.GET_STATION_ORDERS, params, getClass());
    }

    @Override
    protected int showList(JSONObject response) {
        // Cleared and refilled in place because the adapter holds this same list object.
        orders.clear();
        orders.addAll(JSON.parseArray(response.getString("data"), CampusOrder.class));
        adapter.notifyDataSetChanged();
        return orders.size();
    }
}
