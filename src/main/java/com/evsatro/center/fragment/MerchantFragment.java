/*
 * Fetches the merchants waiting on the delivery center from the server and shows each one's name,
 * order count and phone number in a pull-to-refresh list. fetchData, a swipe gesture and a tap on
 * the empty-state view all go through onRefresh, which shows the spinner and starts the GET
 * request. The callback stops the spinner and then does one of three things: toasts an error,
 * shows the empty view, or refills the shared merchants list that the inner Adapter reads. Tapping
 * a row opens MerchantOrderActivity with that merchant, and tapping the phone number dials it.
 */
package com.evsatro.center.fragment;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseFragment;
import com.evsatro.center.activity.MerchantOrderActivity;
import com.evsatro.center.model.CenterMerchant;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.LoadMoreWrapper;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MerchantFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private LoadMoreWrapper loadMoreWrapper;
    /**
     * Backing list for Adapter. The response handler refills this same instance, so the adapter
     * keeps reading the current data without being handed a new list.
     */
    private List<CenterMerchant> merchants = new ArrayList<>();
    private Adapter adapter;
    private LinearLayout llNoOrder;

    /**
     * Only finds views and wires listeners. initVariables must run afterwards, because it sets the
     * adapter on the mRecyclerView found here.
     */
    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_center_wait_order, container, false);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        llNoOrder = view.findViewById(R.id.ll_no_order);
        llNoOrder.setOnClickListener(this);

        mRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(mActivity));
        mRefreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW);
        mRefreshLayout.measure(0, 0);
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initVariables() {
        adapter = new Adapter();
        // The RecyclerView is given the LoadMoreWrapper rather than the bare Adapter, and
        // getMerchants sets the wrapper's load state after each non-empty fetch.
        loadMoreWrapper = new LoadMoreWrapper(adapter);
        mRecyclerView.setAdapter(loadMoreWrapper);
    }

    @Override
    protected void fetchData() {
        onRefresh();
    }

    private void getMerchants() {
        // The tag groups this request with others tagged MerchantOrderActivity.class, so
        // OkHttpUtils can cancel them all by that tag.
        OkHttpUtils.get()
                .url(UrlConstants.GET_CENTER_WAIT_MERCHANTS)
                .headers(CommonUtils.getHeader())
                .tag(MerchantOrderActivity.class)
                .build().execute(new JSONCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The spinner is stopped on both the error and the response path, so a failed
                // request does not leave it spinning.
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
                // Any code other than 200 counts as a failure: the server's message is toasted and
                // the current list is left as it was.
                if (response.getIntValue("code") != 200) {
                    CommonUtils.toast(response.getString("message"));
                } else {
                    List<CenterMerchant> merchants = JSON.parseArray(response.getString("data"), CenterMerchant.class);
                    // An empty data array hides the list and shows llNoOrder, which the user can
                    // tap to retry.
                    if (merchants.isEmpty()) {
                        llNoOrder.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    } else {
                        llNoOrder.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        // Clearing before addAll replaces the rows instead of appending to them,
                        // so repeated refreshes do not duplicate merchants.
                        MerchantFragment.this.merchants.clear();
                        MerchantFragment.this.merchants.addAll(merchants);

                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // The spinner is turned on here explicitly because fetchData and a tap on llNoOrder reach
        // this method without any swipe gesture.
        mRefreshLayout.setRefreshing(true);
        getMerchants();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_no_order:
                onRefresh();
                break;
        }
    }

    private class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        class ViewHolder extends RecyclerView.ViewHolder {

            TextView tvMerchantName;
            TextView tvOrderNum;
            TextView tvTel;
            LinearLayout llGetTel;
            LinearLayout llTel;

            public ViewHolder(View itemView) {
                super(itemView);

                tvMerchantName = itemView.findViewById(R.id.tv_merchant_name);
                tvOrderNum = itemView.findViewById(R.id.tv_order_num);
                tvTel = itemView.findViewById(R.id.tv_tel);
                llGetTel = itemView.findViewById(R.id.ll_get_tel);
                llTel = itemView.findViewById(R.id.ll_tel);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_center_wait_order, parent, false);
            ViewHolder holder = new ViewHolder(view);
            // The position is read from the holder at click time rather than captured now, because
            // a holder is rebound to different rows. Setting the listeners once here also avoids
            // re-adding them on every bind.
            holder.tvTel.setOnClickListener(v -> CommonUtils.call(mActivity, merchants.get(holder.getLayoutPosition()).getTel()));
            holder.itemView.setOnClickListener(v -> {

                Intent intent = new Intent(mActivity, MerchantOrderActivity.class);
                // Passing CenterMerchant as an Intent extra requires it to be Serializable or
                // Parcelable.
                intent.putExtra("merchant", merchants.get(holder.getLayoutPosition()));
                startActivity(intent);
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            CenterMerchant merchant = merchants.get(position);
            holder.tvMerchantName.setText(merchant.getMerchant_name());
            // The %s takes whatever getCount returns; for example, a count of 3 displays as
            // 订单数：3笔.
            holder.tvOrderNum.setText(String.format("订单数：%s笔", merchant.getCount()));
            holder.tvTel.setText(merchant.getTel());
        }

        @Override
        public int getItemCount() {
            // The row count mirrors the shared list that getMerchants refills.
            return merchants.size();
        }
    }
}
