package com.evsatro.transit.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.base.BaseFragment;
import com.evsatro.campus.activities.MerchantActivity;
import com.evsatro.campus.model.CampusMerchant;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.UrlConstants;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.example.runfastpeisong.R;

/**
 * 收单-待收单：有订单待收的商家，点击进入该商家的订单收单
 */
public class ReceivingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final int GET_MERCHANTS = 1;

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private View llNoOrder;
    private JSONArray merchants = new JSONArray();

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_receiving, container, false);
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
        mRecyclerView.setAdapter(new Adapter());
    }

    @Override
    protected void fetchData() {

    }

    /**
     * 每次可见时刷新，收单回来后商家和单数是最新的
     */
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
        doHttp(GET_MERCHANTS, HttpMethod.GET, UrlConstants.GET_RECEIVING_MERCHANTS, null, ReceivingFragment.class);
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
        merchants = response.getJSONArray("data");
        mRecyclerView.getAdapter().notifyDataSetChanged();
        llNoOrder.setVisibility(merchants.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receiving_merchant, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            JSONObject m = merchants.getJSONObject(position);
            holder.tvName.setText(m.getString("merchant_name"));
            holder.tvCount.setText(m.getString("count") + "单");
            holder.itemView.setOnClickListener(v -> {
                CampusMerchant merchant = new CampusMerchant();
                merchant.setMerchant_id(m.getString("merchant_id"));
                merchant.setMerchant_name(m.getString("merchant_name"));
                Intent intent = new Intent(mActivity, MerchantActivity.class);
                intent.putExtra("campusMerchant", merchant);
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return merchants.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvName;
            TextView tvCount;

            ViewHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_name);
                tvCount = itemView.findViewById(R.id.tv_count);
            }
        }
    }
}
