/*
 * Shows the orders of one group, passed in the launching intent, loaded from the server page by
 * page with pull-to-refresh and load-on-scroll, and lets the courier open, grab and navigate to
 * them. Every page reply arrives in onHttpRequest, which uses the flags isRefresh, isLoading and
 * isNoMore and the counter mPage to decide whether to replace or extend the shared orders list. A
 * one-second timer, started after the first refresh, changes per-order counters in that same list
 * and notifies the changed rows. initVariables uses the views that initView looks up, so it must
 * run after it.
 */
package com.evsatro.normalMode.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseActivity;
import com.evsatro.global.GlobalVariables;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.UrlConstants;
import com.evsatro.listener.EndlessRecyclerOnScrollListener;
import com.evsatro.model.Groups;
import com.evsatro.model.Order;
import com.evsatro.normalMode.adapters.OrderAdapter;
import com.evsatro.normalMode.fragments.GroupListFragment;
import com.evsatro.normalMode.fragments.OrdersFragment;
import com.evsatro.normalMode.views.OrderDialog;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.LoadMoreWrapper;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.evsatro.views.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the swipe-refresh listener, the row-click callback of the order adapter and the
 * order-dialog callback. Most of the adapter callbacks are left empty here.
 */
public class GroupActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OrderAdapter.IOrderViewsClick, OrderDialog.IOrderDialogClick {

    private Groups group;
    private RecyclerView mRecyclerView;
    private OrderAdapter orderAdapter;
    private LoadMoreWrapper loadMoreWrapper;
    /**
     * The same list instance backs the adapter, the timer and every click handler, so the rows
     * shown always match its indexes.
     */
    private List<Order> orders = new ArrayList<>();
    /**
     * The next page to request: refresh resets it to 1, and each reply that has data moves it up
     * by one.
     */
    private int mPage = 1;
    private boolean isLoading = false;
    private boolean isRefresh = true;
    private boolean isNoMore = false;
    private boolean isLoadedComplete = false;
    private SwipeRefreshLayout mRefreshLayout;
    private LinearLayout llNoOrder;
    /**
     * Request codes that tell onHttpRequest which kind of reply it is handling.
     */
    private final int GET_APPOINT_GROUP_ORDERS = 1;
    private final int GRAB_ORDER = 8;
    private OrderDialog orderDialog;
    private ImageButton btnBack;
    private TextView tvTitle;
    /**
     * Held so onDestroy can stop the per-second timer.
     */
    private Disposable countDownDisposable;

    @Override
    public void showProgressDialog() {
        // The dialog is built on first use and reused after that. It cannot be cancelled, so it
        // stays up until onHttpRequest dismisses it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.loading_dialog);
        }
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_group);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> {
            finish();
        });
        tvTitle = findViewById(R.id.tv_title);

        mRecyclerView = findViewById(R.id.recycler_view);
        mRefreshLayout = findViewById(R.id.refresh_layout);
        llNoOrder = findViewById(R.id.ll_no_order);
        // Tapping the empty-list placeholder starts a refresh from page 1.
        llNoOrder.setOnClickListener(v -> {
           onRefresh();
        });
        mRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
        mRefreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW);
        mRefreshLayout.measure(0, 0);
        mRefreshLayout.setOnRefreshListener(this);

    }

    @Override
    protected void initVariables() {
        group = (Groups) getIntent().getSerializableExtra("group");
        orderAdapter = new OrderAdapter(orders, this);
        orderAdapter.setOnOrderViewsClick(this);
        // List changes are notified through this wrapper rather than the inner adapter, and its
        // load state (loading, complete, end) is set during paging.
        loadMoreWrapper = new LoadMoreWrapper(orderAdapter);
        mRecyclerView.setAdapter(loadMoreWrapper);
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                /* 如果不是完全没有更多订单 和 未加载中才执行加载 */
                if (!isNoMore && !isLoading) {
                    // isLoading is set once the request is issued and cleared when its reply (or
                    // failure) arrives, so further scroll events do not fire a second page request
                    // in the meantime.
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
                    // Marks the coming reply as a next page, so it is appended instead of
                    // replacing the list.
                    isRefresh = false;
                    load();
                    isLoading = true;
                }
            }
        });
        tvTitle.setText(group.getGroup_name());
    }

    @Override
    protected void fetchData() {
        // The first page is requested as a refresh, and then the counters start ticking.
        onRefresh();
        countDown();
    }

    /**
     * Every second, on the main thread, each order's positive count_down drops by one. For
     * example, 3 becomes 2, then 1, then 0, and it stays at 0. Then out_times moves down by one
     * for type -1 and up by one for type 1, and stays the same for any other type.
     */
    private void countDown() {
        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        countDownDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        // Positions are gathered first and notified after the loop, so the
                        // notifications don't interleave with the updates.
                        List<Integer> countDownPosition = new ArrayList<>();
                        for(int i = 0; i < orders.size(); i++) {
                            Order o = orders.get(i);
                            if(o.getCount_down() > 0) {
                                o.setCount_down(o.getCount_down()-1);
                                countDownPosition.add(i);
                            }
                        }
                        for(Integer item:countDownPosition) {
                            // RecyclerView passes the "CountDown" payload on to the adapter's bind
                            // call, which lets the adapter tell this partial update apart from a
                            // full rebind.
                            loadMoreWrapper.notifyItemChanged(item,"CountDown");
                        }

                        List<Integer> outTimePosition = new ArrayList<>();
                        for(int i = 0; i < orders.size(); i++) {
                            Order o = orders.get(i);
                            switch (o.getOut_time_type()) {
                                case -1:
                                    o.setOut_times(o.getOut_times()-1);
                                    break;
                                case 1:
                                    o.setOut_times(o.getOut_times()+1);
                                    break;
                            }
                            // Every position is added whatever its type, so each row gets an
                            // "OutTime" notification on every tick.
                            outTimePosition.add(i);
                        }
                        for(Integer item:outTimePosition) {
                            loadMoreWrapper.notifyItemChanged(item,"OutTime");
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onHttpRequest(int requestCode, JSONObject object) {
        dismissProgressDialog();
        mRefreshLayout.setRefreshing(false);
        /**
         * (先进度条消失，后判空，否则进度条一直显示)
         */
        isLoadedComplete = true;
        // A page reply of any kind, failed ones included, lets the next scroll load again.
        if (requestCode == GET_APPOINT_GROUP_ORDERS) {
            isLoading = false;
        }
        // A null object means the request itself failed. Only a toast is shown, and the list stays
        // as it was.
        if (object == null) {
            CommonUtils.toast("网络异常");
            return;
        }
        // A reply whose code is not 200 shows the server's message and changes nothing.
        if (object.getIntValue("code") != 200) {
            CommonUtils.toast(object.getString("message"));
            return;
        }
        switch (requestCode) {
            case GET_APPOINT_GROUP_ORDERS: {
                List<Order> orderList = JSON.parseArray(object.getString("data"), Order.class);
                /** 刷新数据 */
                if (isRefresh) {
                    // On a refresh the old rows are cleared before the new page is added, so page
                    // 1 replaces the list.
                    orders.clear();
                    loadMoreWrapper.notifyDataSetChanged();
                }
                /** 请求无数据时:没有更多订单了（下拉刷新时不提示），显示没有更多动画并且不再请求数据 */
                if (isRefresh && orderList.size() == 0) {
                    llNoOrder.setVisibility(View.VISIBLE);
                    return;
                } else {
                    llNoOrder.setVisibility(View.GONE);
                    // An empty page while scrolling marks the end, and isNoMore then blocks
                    // further scroll loads until a later reply brings data again.
                    if (orderList.size() == 0) {
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);
                        isNoMore = true;
                        return;
                    }
                }
                /** 请求不为空时:刷新list刷新数据，不管上拉还是下拉都要刷新list */
                orders.removeAll(orderList);
                orders.addAll(orderList);
                loadMoreWrapper.notifyDataSetChanged();
                loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                // For example, after the page 1 reply the next scroll asks for page 2.
                mPage++;
                isNoMore = false;
                break;
            }
            // A successful grab closes any open order dialog and reloads from page 1, so the taken
            // order drops out of the list the server returns.
            case GRAB_ORDER:
                if (orderDialog != null && orderDialog.isVisible()) {
                    orderDialog.dismiss();
                }
                CommonUtils.toast("抢单成功");
                onRefresh();
                isLoadedComplete = false;
                break;
        }
    }

    /**
     * Sends the page number, the courier position as "longitude,latitude" and the group id. The
     * reply comes back to onHttpRequest under GET_APPOINT_GROUP_ORDERS.
     */
    private void load() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(mPage));
        params.put("courier_tag", String.valueOf(GlobalVariables.INSTANCE.getLongitude()) + "," + GlobalVariables.INSTANCE.getLatitude());
        params.put("group_id", group.getGroup_id());
        doHttp(GET_APPOINT_GROUP_ORDERS, HttpMethod.GET, UrlConstants.GET_APPOINT_GROUP_ORDERS, params, GroupActivity.class);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Shows the spinner and resets paging. The reply clears the list because isRefresh is
        // true.
        mRefreshLayout.setRefreshing(true);
        mPage = 1;
        isRefresh = true;
        load();
    }

    @Override
    public void onContact(int position) {

    }

    @Override
    public void onClickContent(int position) {
        // A position past the end means the row no longer matches the list, so the list is
        // reloaded and nothing opens.
        if (orders.size() - 1 < position) {
            onRefresh();
            return;
        }
        orderDialog = new OrderDialog();
        orderDialog.setOnOrderDialogClick(this);
        Bundle b = new Bundle();
        b.putSerializable("order", orders.get(position));
        orderDialog.setArguments(b);
        // A delay time picked in the dialog is written back to the order at that position. The
        // index lookup is guarded because the list may have shrunk before the callback fires.
        orderDialog.setDelayTime(delayTime -> {
            try {
                orders.get(position).setDelayTime(delayTime);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        });
        orderDialog.show(getSupportFragmentManager(), "OrderDetailsDialog");
    }

    @Override
    public void onGrabOrder(int position) {
        if (orders.size() - 1 < position) {
            onRefresh();
            return;
        }
        // The grab goes straight to the server only when this order's delay time equals the user's
        // delayed_grab_order setting. Otherwise the detail dialog opens first.
        if (GlobalVariables.INSTANCE.getUser().getDelayed_grab_order() == orders.get(position).getDelayTime()) {
            showProgressDialog();
            HashMap<String, String> params = new HashMap<>();
            params.put("order_id", orders.get(position).getOrder_id());
            doHttp(GRAB_ORDER, HttpMethod.POST, UrlConstants.GRAB_ORDER, params, GroupListFragment.class);
        } else {
            orderDialog = new OrderDialog();
            orderDialog.setOnOrderDialogClick(this);
            Bundle b = new Bundle();
            b.putSerializable("order", orders.get(position));
            orderDialog.setArguments(b);
            orderDialog.setDelayTime(delayTime -> {
                try {
                    orders.get(position).setDelayTime(delayTime);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            });
            orderDialog.show(getSupportFragmentManager(), "OrderDetailsDialog");

        }
    }

    @Override
    public void onPutMeal(Order order) {

    }

    @Override
    public void onCancelPutMeal(Order order) {

    }

    @Override
    public void onAcceptOrder(int position) {

    }

    @Override
    public void onDenyOrder(int position) {

    }

    @Override
    public void onArriveOrder(int position) {

    }

    @Override
    public void onOverOrder(int position) {

    }

    @Override
    public void onLeaveSendOrder(int position) {

    }

    @Override
    public void onLookAddress(int position) {
        // The same stale-position guard as in onClickContent.
        if (orders.size() - 1 < position) {
            onRefresh();
            return;
        }
        Intent intent = new Intent(this, LookAddressActivity.class);
        intent.putExtra("order", orders.get(position));
        startActivity(intent);
    }

    @Override
    public void onSendMessage(int position) {

    }

    @Override
    public void onImageBrowser() {

    }

    @Override
    public void onShowReceiptMoneyQR(Order order) {

    }

    @Override
    public void onIntoOrderDetails(int position) {

    }

    @Override
    public void onNavigateStart(Order order) {
        // get_tag holds two comma-separated numbers: the first is sent as "lo" and the second as
        // "ln". An empty tag starts navigation with the address only.
        String getTag = order.getGet_tag();
        Intent intent = new Intent(this, DaoHangActivity.class);

        if (getTag != null && !getTag.isEmpty()) {
            intent.putExtra("lo", Double.parseDouble(getTag.split(",")[0]));
            intent.putExtra("ln", Double.parseDouble(getTag.split(",")[1]));
        }
        // isgetorder is 1 here and 2 in onNavigateEnd.
        intent.putExtra("isgetorder", 1);
        intent.putExtra("address", order.getGet_address());
        startActivity(intent);

    }

    @Override
    public void onNavigateEnd(Order order) {
        String customerTag = order.getCustomer_tag();
        // Without customer coordinates there is nothing to navigate to, so the handler stops after
        // a toast.
        if (TextUtils.isEmpty(customerTag)) {
            CommonUtils.toast("没有送达坐标，没法导航");
            return;
        }
        Intent intent = new Intent(this, DaoHangActivity.class);
        intent.putExtra("lo", Double.parseDouble(customerTag.split(",")[0]));
        intent.putExtra("ln", Double.parseDouble(customerTag.split(",")[1]));
        intent.putExtra("isgetorder", 2);
        intent.putExtra("address", order.getCustomer_address());
        intent.putExtra("isgetorder", 2);
        startActivity(intent);
    }

    @Override
    public void onDialogGrab(Order order) {
        // Uses the same GRAB_ORDER code as onGrabOrder, so its reply follows the same success path
        // in onHttpRequest.
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", order.getOrder_id());
        doHttp(GRAB_ORDER, HttpMethod.POST, UrlConstants.GRAB_ORDER, params, OrdersFragment.class);
    }

    @Override
    public void onDialogAccept(Order order) {

    }

    @Override
    public void onDialogImageBrowser() {

    }

    @Override
    public void onClose() {
        orderDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops the interval, so it no longer changes orders or notifies the adapter
        // after the activity is gone.
        if(countDownDisposable != null) {
            countDownDisposable.dispose();
        }
        super.onDestroy();
    }
}
