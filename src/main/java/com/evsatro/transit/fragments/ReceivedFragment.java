/*
 * List screen of received orders: requestList fetches GET_RECEIVED_ORDERS with no parameters,
 * showList refills the order list from the response's "data" array, and tapping a row opens
 * OrderDetailActivity with that order's id.
 */
package com.evsatro.transit.fragments;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.base.RefreshListFragment;
import com.evsatro.transit.activities.OrderDetailActivity;
import com.evsatro.campus.adapters.MerchantOrderAdapter;
import com.evsatro.campus.model.CampusOrder;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.UrlConstants;
import com.example.runfastpeisong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 收单-已收单：骑手已收、还没送到站点的订单
 */
public class ReceivedFragment extends RefreshListFragment {

    private MerchantOrderAdapter adapter;
    /**
     * Shared with the adapter by reference, so showList clears and refills it instead of assigning
     * a new list.
     */
    private List<CampusOrder> orders = new ArrayList<>();

    @Override
    protected int layout() {
        return R.layout.fragment_received;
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
    protected void requestList() {
        doHttp(GET_LIST, HttpMethod.GET, UrlConstants.GET_RECEIVED_ORDERS, null, ReceivedFragment.class);
    }

    @Override
    protected int showList(JSONObject response) {
        orders.clear();
        // showList reads "data" directly, so it is only meant for a response the base class has
        // already accepted.
        orders.addAll(JSON.parseArray(response.getString("data"), CampusOrder.class));
        adapter.notifyDataSetChanged();
        // The count goes back to RefreshListFragment, which decides what to show for the list.
        return orders.size();
    }
}
