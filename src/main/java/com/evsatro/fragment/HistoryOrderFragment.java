/*
 * Shows past orders page by page in a RecyclerView and loads the next page when the list is
 * scrolled to its end. initViews must run before initVariables, because initVariables attaches the
 * adapter and the scroll listener to the RecyclerView that initViews finds. fetchData requests
 * page 1, and each later page comes from the scroll listener. getOrders appends results to the
 * shared orders list, which OrderAdapter reads by position. isLoading and isNoMore gate the scroll
 * listener, so scrolling never starts a second request while one is running, and starts none once
 * a later page comes back empty.
 */
package com.evsatro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.base.BaseFragment;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.listener.EndlessRecyclerOnScrollListener;
import com.evsatro.model.Order;
import com.evsatro.normalMode.activities.OrderDetailNorActivity;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.LoadMoreWrapper;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.example.runfastpeisong.R;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 历史订单的一页，按页加载。参数 type（int）：1 已完成（GET_HISTORY_ORDERS），2 已撤销（GET_REPEAL_ORDERS）。
 * 点一单进入 OrderDetailNorActivity。
 */
public class HistoryOrderFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TextView tvNoRecord;
    private LoadMoreWrapper adapter;
    private List<Order> orders = new ArrayList<>();
    /**
     * Any value other than 2 selects the completed-orders URL, so a missing argument falls back to
     * it.
     */
    private int type = 1;
    /**
     * Page number for the next request. It only advances after a non-empty page has been appended,
     * so a failed request is retried with the same number.
     */
    private int mPage = 1;
    private boolean isLoading = false;
    private boolean isNoMore = false;

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_history_order, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(mActivity));
        tvNoRecord = view.findViewById(R.id.tv_no_record);
    }

    @Override
    protected void initVariables() {
        if (getArguments() != null) {
            type = getArguments().getInt("type", 1);
        }
        // OrderAdapter is wrapped so the wrapper can reflect the LOADING, LOADING_COMPLETE and
        // LOADING_END states set below. Data changes are therefore announced on the wrapper, not
        // on the inner adapter.
        adapter = new LoadMoreWrapper(new OrderAdapter());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // Skips the request while one is running, or after an empty later page has ended
                // the list.
                if (isNoMore || isLoading) {
                    return;
                }
                adapter.setLoadState(LoadMoreWrapper.LOADING);
                isLoading = true;
                getOrders();
            }
        });
    }

    @Override
    protected void fetchData() {
        // Starts from page 1; later pages are requested by the scroll listener.
        mPage = 1;
        getOrders();
    }

    private void getOrders() {
        OkHttpUtils.get()
                .url(type == 2 ? UrlConstants.GET_REPEAL_ORDERS : UrlConstants.GET_HISTORY_ORDERS)
                .headers(CommonUtils.getHeader())
                .addParams("page", String.valueOf(mPage))
                .tag(this)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Clearing the flag lets the next scroll retry. mPage is unchanged, so the
                        // same page is requested again.
                        isLoading = false;
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject object, int i) {
                        isLoading = false;
                        if (object == null) {
                            CommonUtils.toast("网络异常");
                            return;
                        }
                        if (object.getIntValue("code") != 200) {
                            CommonUtils.toast(object.getString("message"));
                            return;
                        }
                        // The body must carry data.orders as a JSON array, which is parsed into
                        // Order objects.
                        List<Order> page = JSON.parseArray(object.getJSONObject("data").getString("orders"), Order.class);
                        // An empty first page means there is no history at all. The empty-state
                        // text is shown instead of ending the list, and isNoMore stays false.
                        if (mPage == 1 && page.size() == 0) {
                            tvNoRecord.setVisibility(View.VISIBLE);
                            return;
                        }
                        // An empty later page marks the end. With pages of 10, 10 and 3 orders,
                        // orders holds 23 and mPage is 4; page 4 returns nothing, so the footer
                        // switches to LOADING_END and isNoMore blocks further requests.
                        if (page.size() == 0) {
                            adapter.setLoadState(LoadMoreWrapper.LOADING_END);
                            isNoMore = true;
                            return;
                        }
                        // Append, then advance. After page 1 returns 10 orders, orders has 10
                        // entries and mPage becomes 2, the page the next scroll will request.
                        orders.addAll(page);
                        adapter.notifyDataSetChanged();
                        adapter.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        mPage++;
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests still running under this fragment's tag once the fragment is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    private class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_history_order, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Each row reads orders by position, and the click handler captures this row's Order.
            // Tapping a row therefore opens the detail page with that order's order_id.
            Order order = orders.get(position);
            holder.tvOrderNo.setText("订单号：" + order.getOrder_no());
            holder.tvTime.setText(order.getOrder_time());
            holder.tvGet.setText("取：" + order.getGet_name() + " " + order.getGet_address());
            holder.tvCustomer.setText("送：" + order.getCustomer_address());
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(mActivity, OrderDetailNorActivity.class);
                intent.putExtra("order_id", order.getOrder_id());
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvOrderNo;
            TextView tvTime;
            TextView tvGet;
            TextView tvCustomer;

            ViewHolder(View itemView) {
                super(itemView);
                tvOrderNo = itemView.findViewById(R.id.tv_order_no);
                tvTime = itemView.findViewById(R.id.tv_time);
                tvGet = itemView.findViewById(R.id.tv_get);
                tvCustomer = itemView.findViewById(R.id.tv_customer);
            }
        }
    }
}
