/*
 * Shows one tab of courier orders as a paged, pull-to-refresh list, and sends the order actions
 * the list and its dialogs offer to the server. The "type" argument picks which list endpoint
 * load() queries. List responses arrive in onHttpRequest, which fills the shared orders list
 * behind OrderAdapter and posts badge counts on EventBus. Most row actions first check
 * isLoadedComplete and that the position still lies inside orders. A successful action calls
 * onRefresh and clears isLoadedComplete, so further actions wait for the reloaded list. A
 * one-second timer steps each order's overtime counter. initVariables uses the views found in
 * initViews, so initViews has to run first.
 */
package com.evsatro.normalMode.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseFragment;
import com.evsatro.global.GlobalVariables;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.listener.EndlessRecyclerOnScrollListener;
import com.evsatro.model.MessageEvent;
import com.evsatro.model.Order;
import com.evsatro.normalMode.activities.AddOrderInfoActivity;
import com.evsatro.normalMode.activities.DaoHangActivity;
import com.evsatro.normalMode.activities.LookAddressActivity;
import com.evsatro.normalMode.activities.MealBoxListActivity;
import com.evsatro.normalMode.activities.OrderDetailNorActivity;
import com.evsatro.normalMode.adapters.OrderAdapter;
import com.evsatro.normalMode.views.OrderDialog;
import com.evsatro.normalMode.views.PicCertificateDialog;
import com.evsatro.normalMode.views.ReceiptMoneyQRDialog;
import com.evsatro.normalMode.views.SendMessageNorDialog;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.LoadMoreWrapper;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.evsatro.util.SharedPreferenceUtil;
import com.evsatro.views.LoadingDialog;
import com.evsatro.views.ReceiptCodeDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the listener for refresh gestures, adapter row buttons, the order dialog, the empty-list
 * placeholder, the message dialog and the receipt-code dialog, so every user action on this tab
 * comes back into this class.
 */
public class OrdersFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        OrderAdapter.IOrderViewsClick, OrderDialog.IOrderDialogClick, View.OnClickListener, SendMessageNorDialog.OnClick,ReceiptCodeDialog.IReceiptCodeClick {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Renders orders. It is wrapped by adapter below, which adds the load-more footer, and all
     * change notifications go through the wrapper.
     */
    private OrderAdapter orderAdapter;
    private LoadMoreWrapper adapter;
    /**
     * Shown in place of the list only by onRefresh, for type 2 when the stored "state" value is
     * not "0".
     */
    private LinearLayout llResting;
    private LinearLayout llNoOrder;//无数据占位展示
    /**
     * Holds the most recent detail dialog opened by onClickContent or onGrabOrder. A successful
     * grab or accept dismisses it if it is still visible, and onClose dismisses it.
     */
    private OrderDialog orderDialog;

    /**
     * The same list instance is handed to OrderAdapter, so changing it here and then notifying
     * adapter updates the rows. Every position-based handler indexes into it with the adapter
     * position it receives.
     */
    private List<Order> orders = new ArrayList<>();

    /**
     * Read once in initVariables. It picks the endpoint in load(), lets types below 5 reload on
     * each return to view, and for type 2 enables the resting state and push refresh.
     */
    private int type; //1-组抢，2-指抢，3-待接单，4-待送达，5-已送达，6-已撤销，7-历史订单
    /**
     * Sent as "page". onRefresh resets it to 1 and only a non-empty page raises it. Example: a
     * refresh loads page 1, gets 10 orders and moves to 2. Scrolling loads page 2, which comes
     * back empty, so mPage stays 2 and isNoMore becomes true.
     */
    private int mPage = 1;// 当前页
    /**
     * Stops the scroll listener from starting a second page request. It is cleared as soon as any
     * list response reaches onHttpRequest.
     */
    private boolean isLoading = false;//分页请求过程中
    /**
     * True makes the next list response replace the list. False, set before a scroll load, makes
     * it append.
     */
    private boolean isRefresh = true;
    /**
     * Set when a scroll page comes back empty and cleared after any non-empty page. While true,
     * onLoadMore does nothing.
     */
    private boolean isNoMore = false;//没有更多数据
    /**
     * Subscription of the per-second countDown timer. It is disposed only in onDestroy.
     */
    private Disposable countDownDisposable;
    /**
     * Lets the first time the tab becomes visible trigger a load whatever the type is.
     */
    private boolean isLoadedFirstly = false;

    private SendMessageNorDialog sendMessageNorDialog;
    private PicCertificateDialog picCertificateDialog;
    /**
     * Kept so receiptCodeConfirm can dismiss this dialog on success or show the server message
     * inside it on failure.
     */
    ReceiptCodeDialog receiptCodeDialog;
    /**
     * Subscription of the cabinet-result poll started by loopCheckResult. It is disposed when the
     * poll ends or when the view is destroyed.
     */
    private Disposable loopDisposable;

    /**
     * Gates order actions. It becomes true when onHttpRequest gets any list code, even with a null
     * or failed result. A successful action sets it false right after calling onRefresh. Example:
     * after a grab succeeds, tapping a row shows the loading toast until the reloaded list
     * arrives.
     */
    boolean isLoadedComplete = false;//数据是否刷新完毕

    /**
     * Request codes passed to doHttp and handed back to onHttpRequest. The seven list codes equal
     * the type values, so load() sends type n as code n.
     */
    private final int GET_GROUP_ORDERS = 1, GET_ASSIGN_ORDERS = 2, GET_WAIT_ORDERS = 3, GET_SEND_ORDERS = 4,
            GET_OVER_ORDERS = 5, GET_REPEAL_ORDERS = 6, GET_HISTORY_ORDERS = 7, GRAB_ORDER = 8, ACCEPT_ORDER = 9, DENY_ORDER = 10;

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching. The container adds the returned view itself.
        view = inflater.inflate(R.layout.fragment_orders, container, false);
        //注册界面刷新广播接收器 (the pager re-creates the view of a page it left; the fragment stays registered until onDestroy)
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        // The views found here are used by initVariables, onRefresh and onHttpRequest.
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        llNoOrder = view.findViewById(R.id.ll_no_order);//无订单占位图
        // Tapping the empty placeholder retries the load through onClick.
        llNoOrder.setOnClickListener(this);
        llResting = view.findViewById(R.id.ll_resting);
        mRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(mActivity));
        mRefreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW);
        mRefreshLayout.measure(0, 0);
        mRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Cleared when the user leaves for an image viewer or the photo-proof page, so coming back
     * does not reload and reset the list. onVisibleToUserChanged sets it true again on the next
     * visible call.
     */
    boolean isVisibleRefresh = true;

    @Override
    protected void initVariables() {
        // The fragment needs arguments containing "type". A missing key reads as 0, which matches
        // no case in load(), so no list request is ever sent.
        type = getArguments().getInt("type");
        orderAdapter = new OrderAdapter(orders, mActivity);
        orderAdapter.setOnOrderViewsClick(this);
        // Row notifications and footer states go through this wrapper, not through orderAdapter
        // directly.
        adapter = new LoadMoreWrapper(orderAdapter);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                if (!isNoMore && !isLoading) {
                    // Footer state as used here: LOADING while a page is requested,
                    // LOADING_COMPLETE after a non-empty page, LOADING_END once an empty page marks
                    // the end.
                    adapter.setLoadState(LoadMoreWrapper.LOADING);
                    // Makes the coming response append to the list instead of replacing it, and
                    // keeps mPage as the next page to ask for.
                    isRefresh = false;
                    load();//添加更多数据
                    isLoading = true;
                }
            }
        });

    }

    @Override
    protected void fetchData() {
        // Starts only the overtime timer. The list itself is first loaded when the tab becomes
        // visible.
        countDown();
    }

    @Override
    protected void showProgressDialog() {
        // Reuses one loading dialog across all requests on this tab.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mActivity, R.style.loading_dialog);
        }
        loadingDialog.show();
        // The dialog cannot be dismissed by the user, so it stays up until a response or error
        // callback dismisses it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        if (isVisibleToUser) {
            if (!isLoadedFirstly) {
                onRefresh();
                isLoadedFirstly = true;
            } else {//只有1-4需要可见时刷新订单
                if (type < 5 && isVisibleRefresh) {
                    onRefresh();
                }
            }
            // Restores the flag after one skipped reload, so the next return refreshes again.
            if (!isVisibleRefresh) {
                isVisibleRefresh = true;
            }
        }
    }

    /**
     * 倒计时
     */
    private void countDown() {
        // Ticks once a second on the main thread. An out_time_type of -1 lowers out_times by one
        // and 1 raises it, so 120 becomes 119 after one tick for -1. Every row, unchanged ones
        // included, is then notified with the "OutTime" payload, which RecyclerView passes on to a
        // partial rebind.
        Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Keeps the subscription so onDestroy can stop the timer.
                        countDownDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        List<Integer> changedPositions = new ArrayList<>();
                        for (int i = 0; i < orders.size(); i++) {
                            Order order = orders.get(i);
                            int out_time_type = order.getOut_time_type();//超时时间增减类型（1-增值，-1减值，0-不变）
                            if (out_time_type == -1) {
                                order.setOut_times(order.getOut_times() - 1);
                            } else if (out_time_type == 1) {
                                order.setOut_times(order.getOut_times() + 1);
                            }
                            changedPositions.add(i);
                        }
                        for (Integer position : changedPositions) {
                            adapter.notifyItemChanged(position, "OutTime");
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

    /**
     * The in-flight flags for list requests are set before the null and code checks, so order
     * actions unblock and scroll paging resumes even when the list request failed.
     */
    @Override
    protected void onHttpRequest(int requestCode, JSONObject object) {
        // Runs for list and action codes alike, so the progress dialog and refresh spinner close
        // whatever the result.
        dismissProgressDialog();
        mRefreshLayout.setRefreshing(false);
        // The list flags are cleared before the checks below, so a failed list request still lets
        // actions and scroll paging continue.
        switch (requestCode) {
            case GET_GROUP_ORDERS:
            case GET_ASSIGN_ORDERS:
            case GET_WAIT_ORDERS:
            case GET_SEND_ORDERS:
            case GET_OVER_ORDERS:
            case GET_REPEAL_ORDERS:
            case GET_HISTORY_ORDERS:
                isLoadedComplete = true;
                isLoading = false;
                break;
        }
        // A null result is reported as a network error and leaves the list and paging state
        // unchanged.
        if (object == null) {
            CommonUtils.toast("网络异常");
            return;
        }
        // A server code other than 200 shows the server message and changes nothing else.
        if (object.getIntValue("code") != 200) {
            CommonUtils.toast(object.getString("message"));
            return;
        }
        switch (requestCode) {
            case GET_GROUP_ORDERS://1, 组抢单, 3, 待接单, 4已接单待送达, 6, 取消订单, 7, 历史订单,
            case GET_ASSIGN_ORDERS:
            case GET_WAIT_ORDERS:
            case GET_SEND_ORDERS:
            case GET_OVER_ORDERS:
            case GET_REPEAL_ORDERS:
            case GET_HISTORY_ORDERS:
                isLoading = false;
                // The data object must contain order_stat and orders. The first two entries of
                // order_stat are posted as badge counts.
                JSONObject data = JSON.parseObject(object.getString("data"));
                JSONArray array = JSON.parseArray(data.getString("order_stat"));
                // Group lists post both open-order badges, assigned lists post only the second,
                // and waiting and sending lists post both of MyOrdersFragment's badges. Types 5 to
                // 7 post nothing.
                switch (requestCode) {
                    case GET_GROUP_ORDERS:
                        EventBus.getDefault().post(new MessageEvent("OpenOrdersFragment.changeDot0", array.getString(0)));//组抢订单数目
                        EventBus.getDefault().post(new MessageEvent("OpenOrdersFragment.changeDot1", array.getString(1)));//指抢订单数目
                        break;
                    case GET_ASSIGN_ORDERS:
                        EventBus.getDefault().post(new MessageEvent("OpenOrdersFragment.changeDot1", array.getString(1)));//指抢订单数目
                        break;
                    case GET_WAIT_ORDERS:
                    case GET_SEND_ORDERS:
                        EventBus.getDefault().post(new MessageEvent("MyOrdersFragment.changeDot0", array.getString(0)));//待接单
                        EventBus.getDefault().post(new MessageEvent("MyOrdersFragment.changeDot1", array.getString(1)));//待送达
                        break;
                }
                List<Order> newOrders = JSON.parseArray(data.getString("orders"), Order.class);

                // Clears before the new rows are added, so a refresh replaces the list instead of
                // adding to it.
                if (isRefresh) {//刷新状态，刷新前清空列表
                    orders.clear();
                    adapter.notifyDataSetChanged();
                }
                // An empty first page shows the placeholder and leaves the footer state unchanged.
                // An empty later page keeps the rows and marks the end.
                if (isRefresh && newOrders.size() == 0) {
                    llNoOrder.setVisibility(View.VISIBLE);
                } else {
                    llNoOrder.setVisibility(View.GONE);
                    if (newOrders.size() == 0) {//没有更多数据
                        adapter.setLoadState(LoadMoreWrapper.LOADING_END);
                        isNoMore = true;
                    } else {
                        // removeAll matches by Order.equals. Existing copies are dropped and the
                        // new ones appended, so current [A, B] with new [B, C] becomes [A, B, C].
                        orders.removeAll(newOrders);//先删除已经存在的数据,防止重复添加
                        orders.addAll(newOrders);
                        adapter.notifyDataSetChanged();
                        adapter.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        // Raised only after rows arrive, so mPage always names the next page to
                        // request.
                        mPage++;//当前页码加1
                        isNoMore = false;
                    }
                }

                break;
            // After a grab succeeds, the open dialog is closed and the list reloaded. The flag is
            // cleared after onRefresh starts the load, and the list response sets it again.
            case GRAB_ORDER://抢单
                if (orderDialog != null && orderDialog.isVisible()) {
                    orderDialog.dismiss();
                }
                CommonUtils.toast("抢单成功");
                onRefresh();
                isLoadedComplete = false;
                break;
            case ACCEPT_ORDER://收单
                if (orderDialog != null && orderDialog.isVisible()) {
                    orderDialog.dismiss();
                }
                CommonUtils.toast("收单成功");
                onRefresh();
                isLoadedComplete = false;
                break;
            // Denying has no dialog to close. It only reports success and reloads.
            case DENY_ORDER://拒单
                CommonUtils.toast("拒单成功");
                onRefresh();
                isLoadedComplete = false;
                break;
        }
    }

    /**
     * Every list request carries the current page. Types 1 and 2 also send the courier position as
     * "longitude,latitude". A type outside 1 to 7 sends nothing and leaves the flags as they are.
     */
    private void load() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(mPage));
        switch (type) {
            case 1:
                params.put("courier_tag", GlobalVariables.INSTANCE.getLongitude() + "," + GlobalVariables.INSTANCE.getLatitude());
                doHttp(GET_GROUP_ORDERS, HttpMethod.GET, UrlConstants.GET_GROUP_ORDERS, params, OrdersFragment.class);
                break;
            case 2:
                params.put("courier_tag", GlobalVariables.INSTANCE.getLongitude() + "," + GlobalVariables.INSTANCE.getLatitude());
                doHttp(GET_ASSIGN_ORDERS, HttpMethod.GET, UrlConstants.GET_ASSIGN_ORDERS, params, OrdersFragment.class);
                break;
            case 3:
                doHttp(GET_WAIT_ORDERS, HttpMethod.GET, UrlConstants.GET_WAIT_ORDERS_TRANS, params, OrdersFragment.class);
                break;
            case 4:
                doHttp(GET_SEND_ORDERS, HttpMethod.GET, UrlConstants.GET_SEND_ORDERS, params, OrdersFragment.class);
                break;
            case 5:
                doHttp(GET_OVER_ORDERS, HttpMethod.GET, UrlConstants.GET_OVER_ORDERS, params, OrdersFragment.class);
                break;
            case 6:
                doHttp(GET_REPEAL_ORDERS, HttpMethod.GET, UrlConstants.GET_REPEAL_ORDERS, params, OrdersFragment.class);
                break;
            case 7:
                doHttp(GET_HISTORY_ORDERS, HttpMethod.GET, UrlConstants.GET_HISTORY_ORDERS, params, OrdersFragment.class);
                break;
        }
    }

    @Override
    public void onRefresh() {//刷新
        //如果是指抢单，并且设置了休息中，就清空指抢单数据，并标题的显示数为0
        if (!"0".equals(SharedPreferenceUtil.getString("state")) && type == 2) {
            orders.clear();
            // Guards the case where onRefresh runs before initVariables has created the wrapper.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            llResting.setVisibility(View.VISIBLE);
            llNoOrder.setVisibility(View.GONE);
            EventBus.getDefault().post(new MessageEvent("OpenOrdersFragment.changeDot0", String.valueOf(0)));//组抢订单数目
            EventBus.getDefault().post(new MessageEvent("OpenOrdersFragment.changeDot1", String.valueOf(0)));//指抢订单数目
            mRefreshLayout.setRefreshing(false);
        } else {
            llResting.setVisibility(View.GONE);
            // Starts a full reload from page 1 with replace mode, and the spinner shows until
            // onHttpRequest stops it.
            mRefreshLayout.setRefreshing(true);
            mPage = 1;
            isRefresh = true;
            load();
        }
    }

    @Override
    public void onClickContent(int position) {//点击整个订单布局的响应
        if (!isLoadedComplete) {
            CommonUtils.toast("正在加载订单中");
            return;
        }
        if (orders.size() - 1 < position) {
            onRefresh();
            return;
        }
        // A new dialog is built for each tap. It receives a serialized copy of the order in its
        // arguments, and orderDialog keeps the latest one for later dismissal.
        orderDialog = new OrderDialog();
        orderDialog.setOnOrderDialogClick(this);
        Bundle args = new Bundle();
        args.putSerializable("order", orders.get(position));
        orderDialog.setArguments(args);
        // The dialog reports the chosen delay later, when the list may have changed after a
        // refresh, so it is written to the order the dialog shows, not to the row's position.
        Order order = orders.get(position);
        orderDialog.setDelayTime(delayTime -> {
            try {
                order.setDelayTime(delayTime);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

        });
        // Shown through the child fragment manager, so it belongs to this fragment.
        orderDialog.show(getChildFragmentManager(), "OrderDetailsDialog");
    }

    @Override
    public void onGrabOrder(int position) {
        if (!isLoadedComplete) {
            CommonUtils.toast("正在加载订单中");
            return;
        }
        if (orders.size() - 1 < position) {
            onRefresh();
            return;
        }
        if (GlobalVariables.INSTANCE.getUser().getDelayed_grab_order() == orders.get(position).getDelayTime()) {//不需要申请延时
            showProgressDialog();
            HashMap<String, String> params = new HashMap<>();
            // The grab result comes back through onHttpRequest as GRAB_ORDER.
            params.put("order_id", orders.get(position).getOrder_id());
            doHttp(GRAB_ORDER, HttpMethod.POST, UrlConstants.GRAB_ORDER, params, OrdersFragment.class);
        } else {//需要申请延时
            orderDialog = new OrderDialog();
            orderDialog.setOnOrderDialogClick(this);
            Bundle args = new Bundle();
            args.putSerializable("order", orders.get(position));
            orderDialog.setArguments(args);
            Order order = orders.get(position);
            orderDialog.setDelayTime(delayTime -> {
                try {
                    order.setDelayTime(delayTime);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

            });
            orderDialog.show(getChildFragmentManager(), "OrderDetailsDialog");
        }
    }

    @Override
    public void onAcceptOrder(int position) {//收单
        if (!isLoadedComplete) {
            CommonUtils.toast("正在加载订单中");
            return;
        }
        if (orders.size() - 1 < position) {
            onRefresh();
            return;
        }
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", orders.get(position).getOrder_id());
        doHttp(ACCEPT_ORDER, HttpMethod.POST, UrlConstants.ACCEPT_ORDER, params, OrdersFragment.class);
    }

    @Override
    public void onDenyOrder(int position) {//拒单
        if (!isLoadedComplete) {
            CommonUtils.toast("正在加载订单中");
            return;
        }
        if (orders.size() - 1 < position) {
            onRefresh();
            return;
        }
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", orders.get(position).getOrder_id());
        doHttp(DENY_ORDER, HttpMethod.POST, UrlConstants.DENY_ORDER, params, OrdersFragment.class);
    }

    @Override
    public void onArriveOrder(int position) {//到店取货
        if (!isLoadedComplete) {
            CommonUtils.toast("正在加载订单中");
            return;
        }
        if (orders.size() - 1 < position) {
            onRefresh();
            return;
        }
        // The first attempt is never forced. Forcing only happens from the dialog opened on code
        // 214.
        arriveOrder(position, false);
    }

    /**
     * 到店取货
     *
     * @param position
     * @param isForce  是否强制操作
     */
    final void arriveOrder(int position, boolean isForce) {
        showProgressDialog();
        OkHttpUtils.post()
                .url(UrlConstants.ARRIVE_ORDER)
                .headers(CommonUtils.getHeader())
                .tag(OrdersFragment.class)
                .addParams("order_id", orders.get(position).getOrder_id())
                .addParams("courier_tag", GlobalVariables.INSTANCE.getLongitude() + "," + GlobalVariables.INSTANCE.getLatitude())
                .addParams("is_force_arrive", isForce ? "1" : "0")
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject object, int id) {
                        dismissProgressDialog();
                        if (object == null) {
                            CommonUtils.toast("网络异常");
                            return;
                        }
                        if (object.getIntValue("code") == 200) {
                            CommonUtils.toast("成功");
                            onRefresh();
                            isLoadedComplete = false;
                        } else if (object.getIntValue("code") == 214) {
                            new AlertDialog.Builder(mActivity)
                                    .setTitle("提示")
                                    .setMessage("未在到店取货范围内，继续操作将标记异常订单")
                                    .setPositiveButton("继续", (di, i) -> {
                                        arriveOrder(position, true);
                                        di.dismiss();
                                    }).setNegativeButton("取消", (di, i) -> di.dismiss()).show();
                        } else {
                            CommonUtils.toast(object.getString("message"));
                        }
                    }
                });
    }

    @Override
    public void onLeaveSendOrder(int position) {//离店配送
        if (!isLoadedComplete) {
            CommonUtils.toast("正在加载订单中");
            return;
        }
        if (orders.size() - 1 < position) {
            onRefresh();
            return;
        }
        // The first attempt is never forced. Forcing only happens after the code 214 confirmation.
        leaveSendOrder(position, false);
    }

    /**
     * 离店配送
     *
     * @param position
     * @param isForce  是否强制操作
     */
    final void leaveSendOrder(int position, boolean isForce) {
        showProgressDialog();
        OkHttpUtils.post()
                .url(UrlConstants.LEAVE_SEND_ORDER)
                .headers(CommonUtils.getHeader())
                .tag(OrdersFragment.class)
                .addParams("order_id", orders.get(position).getOrder_id())
                .addParams("courier_tag", GlobalVariables.INSTANCE.getLongitude() + "," + GlobalVariables.INSTANCE.getLatitude())
                .addParams("is_force_leave", isForce ? "1" : "0")
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject object, int id) {
                        dismissProgressDialog();
                        if (object == null) {
                            CommonUtils.toast("网络异常");
                            return;
                        }
                        if (object.getIntValue("code") == 200) {//200成功
                            CommonUtils.toast("成功");
                            onRefresh();
                            isLoadedComplete = false;
                        } else if (object.getIntValue("code") == 214) {
                            new AlertDialog.Builder(mActivity)
                                    .setTitle("提示")
                                    .setMessage("未在离店配送范围内，继续操作将标记异常订单")
                                    .setPositiveButton("继续", (di, i) -> {
                                        leaveSendOrder(position, true);
                                        di.dismiss();
                                    }).setNegativeButton("取消", (di, i) -> di.dismiss()).show();
                        } else {
                            CommonUtils.toast(object.getString("message"));
                        }
                    }
                });
    }

    @Override
    public void onOverOrder(int position) {//确认送达
        if (!isLoadedComplete) {
            CommonUtils.toast("正在加载订单中");
            return;
        }
        if (orders.size() - 1 < position) {
            onRefresh();
            return;
        }
        new AlertDialog.Builder(mActivity)
                .setTitle("确认送达")
                .setMessage("请确认是否已送达指定位置？")
                .setPositiveButton("确认", (di, i) -> {
                    di.dismiss();
                    if ("1".equals(orders.get(position).getNeed_calc_status())) {
                        Intent in = new Intent(mActivity, AddOrderInfoActivity.class);
                        in.putExtra("order_id", orders.get(position).getOrder_id());
                        in.putExtra("order_price", orders.get(position).getOrder_price());
                        startActivity(in);
                    } else {
                        // A non-zero picture_proof on the user means a photo must be uploaded
                        // first, and sendOrder runs only after the dialog reports that the upload
                        // finished.
                        if (GlobalVariables.INSTANCE.getUser().getPicture_proof() != 0) {//需要拍照凭证
                            Bundle args = new Bundle();
                            args.putString("order_id", orders.get(position).getOrder_id());
                            picCertificateDialog = PicCertificateDialog.newInstance(args);
                            picCertificateDialog.setIPicCertificate(new PicCertificateDialog.IPicCertificate() {
                                @Override
                                public void onUploadOver() {
                                    sendOrder(position, false);
                                }

                                @Override
                                public void goToOtherPage() {
                                    // The photo dialog opened another page, so the reload on
                                    // return is skipped once to keep the list as it was.
                                    isVisibleRefresh = false;
                                }
                            });
                            picCertificateDialog.show(getChildFragmentManager(), "PicCertificateDialog");
                        } else {
                            sendOrder(position, false);
                        }
                    }
                }).setNegativeButton("取消", (di, i) -> di.dismiss()).show();
    }

    /**
     * 确认送达
     *
     * @param position
     * @param isForce  是否强制操作
     */
    final void sendOrder(int position, boolean isForce) {
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", orders.get(position).getOrder_id());
        params.put("courier_tag", GlobalVariables.INSTANCE.getLongitude() + "," + GlobalVariables.INSTANCE.getLatitude());
        params.put("is_force_over", isForce ? "1" : "0");
        OkHttpUtils.post()
                .url(UrlConstants.OVER_ORDER)
                .headers(CommonUtils.getHeader())
                .tag(OrdersFragment.class)
                .params(params)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject object, int id) {
                        dismissProgressDialog();
                        if (object == null) {
                            CommonUtils.toast("网络异常");
                            return;
                        }
                        if (object.getIntValue("code") == 200) {//200成功
                            CommonUtils.toast("送达成功");
                            onRefresh();
                            isLoadedComplete = false;
                        } else if (object.getIntValue("code") == 202) {
                            Bundle args = new Bundle();
                            // The position stored here is the index that onConfirm receives later.
                            args.putInt("position", position);
                            receiptCodeDialog = ReceiptCodeDialog.newInstance(args);
                            receiptCodeDialog.setIReceiptClick(OrdersFragment.this);
                            receiptCodeDialog.show(getChildFragmentManager(), "ReceiptCodeDialog");
                        } else if (object.getIntValue("code") == 214) {
                            new AlertDialog.Builder(mActivity)
                                    .setTitle("提示")
                                    .setMessage("未在确认送达范围内，继续操作将标记异常订单")
                                    .setPositiveButton("继续", (di, i) -> {
                                        sendOrder(position, true);
                                        di.dismiss();
                                    }).setNegativeButton("取消", (di, i) -> di.dismiss()).show();
                        } else {
                            CommonUtils.toast(object.getString("message"));
                        }
                    }
                });
    }


    //输入送达码完成
    @Override
    public void onConfirm(int index, String receiveCode) {
        if (!isLoadedComplete) {
            CommonUtils.toast("正在加载订单中");
            return;
        }
        if (orders.size() - 1 < index) {
            onRefresh();
            return;
        }
        receiptCodeConfirm(index, receiveCode, false);
    }


    /**
     * 送达码确认送达
     *
     * @param position
     * @param isForce  是否强制操作
     */
    final void receiptCodeConfirm(int position, String receiveCode, boolean isForce) {
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", orders.get(position).getOrder_id());
        params.put("receive_code", receiveCode);
        params.put("courier_tag", GlobalVariables.INSTANCE.getLongitude() + "," + GlobalVariables.INSTANCE.getLatitude());
        params.put("is_force_over", isForce ? "1" : "0");
        OkHttpUtils.post()
                .url(UrlConstants.OVER_ORDER)
                .headers(CommonUtils.getHeader())
                .tag(OrdersFragment.class)
                .params(params)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject object, int id) {
                        dismissProgressDialog();
                        if (object == null) {
                            CommonUtils.toast("网络异常");
                            return;
                        }
                        if (object.getIntValue("code") == 200) {//200成功
                            CommonUtils.toast("送达成功");
                            receiptCodeDialog.dismiss();
                            onRefresh();
                            isLoadedComplete = false;
                        } else if (object.getIntValue("code") == 214) {
                            new AlertDialog.Builder(mActivity)
                                    .setTitle("提示")
                                    .setMessage("未在确认送达范围内，继续操作将标记异常订单")
                                    .setPositiveButton("继续", (di, i) -> {
                                        // The retry keeps the code the user already entered and
                                        // only sets the force flag.
                                        receiptCodeConfirm(position, receiveCode, true);
                                        di.dismiss();
                                    }).setNegativeButton("取消", (di, i) -> di.dismiss()).show();
                        } else {
                            receiptCodeDialog.setErrorMessage(object.getString("message"));
                        }
                    }
                });
    }

    @Override
    public void onSendVoice(int position) {
        if (!isLoadedComplete) {
            CommonUtils.toast("正在加载订单中");
            return;
        }
        if (orders.size() - 1 < position) {
            onRefresh();
            return;
        }
        showProgressDialog();
        OkHttpUtils.post()
                .url(UrlConstants.SEND_RECEIVE_CODE_VOICE)
                .headers(CommonUtils.getHeader())
                .tag(OrdersFragment.class)
                .addParams("order_id", orders.get(position).getOrder_id())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissProgressDialog();
                        try {
                            JSONObject object = JSON.parseObject(response);
                            if (object.getIntValue("code") == 200) {
                                CommonUtils.toast("发送成功");
                            } else {
                                CommonUtils.toast(object.getString("message"));
                            }
                        } catch (JSONException e) {
                            CommonUtils.toast("网络异常");
                        }
                    }
                });

    }

    @Override
    public void onLookAddress(int position) {//查看地址
        if (!isLoadedComplete) {
            CommonUtils.toast("正在加载订单中");
            return;
        }
        if (orders.size() - 1 < position) {
            onRefresh();
            return;
        }
        Intent toLookAddress = new Intent(mActivity, LookAddressActivity.class);
        toLookAddress.putExtra("order", orders.get(position));
        startActivity(toLookAddress);
    }

    /**
     * 跳转导航，去往商户地址
     *
     * @param order
     */
    @Override
    public void onNavigateStart(Order order) {
        String tag = order.getGet_tag();
        Intent intent = new Intent(mActivity, DaoHangActivity.class);//导航页面
        if (null != tag && !tag.isEmpty()) {
            intent.putExtra("lo", Double.parseDouble(tag.split(",")[0]));//目的地经/纬度
            intent.putExtra("ln", Double.parseDouble(tag.split(",")[1]));
        }
        intent.putExtra("isgetorder", 1);//去商户
        intent.putExtra("address", order.getGet_address());
        startActivity(intent);
    }

    /**
     * 跳转导航，去往客户地址
     *
     * @param order
     */
    @Override
    public void onNavigateEnd(Order order) {
        String tag = order.getCustomer_tag();
        // Unlike the start leg, a missing customer coordinate stops navigation with a toast.
        if (TextUtils.isEmpty(tag)) {
            CommonUtils.toast("没有送达坐标，没法导航");
            return;
        }
        Intent intent = new Intent(mActivity, DaoHangActivity.class);//导航页面
        intent.putExtra("lo", Double.parseDouble(tag.split(",")[0]));//目的地经/纬度
        intent.putExtra("ln", Double.parseDouble(tag.split(",")[1]));
        intent.putExtra("isgetorder", 2);//去客户
        intent.putExtra("address", order.getCustomer_address());
        startActivity(intent);
    }

    @Override
    public void onShowReceiptMoneyQR(Order order) {//显示收款码
        // The QR dialog receives only the order id.
        Bundle args = new Bundle();
        args.putString("order_id", order.getOrder_id());
        ReceiptMoneyQRDialog.newInstance(args).show(getChildFragmentManager(), "ReceiptMoneyQRDialog");
    }

    @Override
    public void onSendMessage(int position) {
        if (orders.size() - 1 < position) {
            onRefresh();
            return;
        }
        Bundle args = new Bundle();
        args.putSerializable("order", orders.get(position));
        sendMessageNorDialog = SendMessageNorDialog.newInstance(args);
        sendMessageNorDialog.setOnClick(this);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(sendMessageNorDialog, "SendMessageNorDialog");
        // commitAllowingStateLoss does not throw if the fragment's state has already been saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDialogGrab(Order order) {//抢单
        if (!isLoadedComplete) {
            CommonUtils.toast("正在加载订单中");
            return;
        }
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", order.getOrder_id());
        doHttp(GRAB_ORDER, HttpMethod.POST, UrlConstants.GRAB_ORDER, params, OrdersFragment.class);
    }

    @Override
    public void onDialogAccept(Order order) {//收单
        // Same as onDialogGrab but for accepting, and its result is handled under ACCEPT_ORDER.
        if (!isLoadedComplete) {
            CommonUtils.toast("正在加载订单中");
            return;
        }
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", order.getOrder_id());
        doHttp(ACCEPT_ORDER, HttpMethod.POST, UrlConstants.ACCEPT_ORDER, params, OrdersFragment.class);
    }

    @Override
    public void onContact(int position) {//联系方式
        if (orders.size() - 1 < position) {
            onRefresh();
            return;
        }

        if (orders.get(position).getCustomer_tel().isEmpty() && orders.get(position).getGet_tel().isEmpty()) {
            CommonUtils.toast("没有商户和客户电话号码");
        }
        if (!orders.get(position).getCustomer_tel().isEmpty() && !orders.get(position).getGet_tel().isEmpty()) {
            final String[] items = new String[]{"商户电话：" + orders.get(position).getGet_tel(), "客户电话：" + orders.get(position).getCustomer_tel(), "取消"};
            final String[] numbers = new String[]{orders.get(position).getGet_tel(), orders.get(position).getCustomer_tel()};
            new AlertDialog.Builder(mActivity).setTitle("拨打电话")
                    .setItems(items, (dialog, which) -> {
                        if (which == 2) {
                            dialog.dismiss();
                        } else {
                            String number = numbers[which];
                            CommonUtils.call(mActivity, number);
                            dialog.dismiss();
                        }
                    }).show();
        }
        if (orders.get(position).getCustomer_tel().isEmpty() && !orders.get(position).getGet_tel().isEmpty()) {
            final String[] items = new String[]{"商户电话：" + orders.get(position).getGet_tel(), "取消"};
            final String[] numbers = new String[]{orders.get(position).getGet_tel()};
            new AlertDialog.Builder(mActivity).setTitle("拨打电话")
                    .setItems(items, (dialog, which) -> {
                        if (which == 1) {
                            dialog.dismiss();
                        } else {
                            String number = numbers[which];
                            CommonUtils.call(mActivity, number);
                            dialog.dismiss();
                        }
                    }).show();
        }
        if (!orders.get(position).getCustomer_tel().isEmpty() && orders.get(position).getGet_tel().isEmpty()) {
            final String[] items = new String[]{"客户电话：" + orders.get(position).getCustomer_tel(), "取消"};
            final String[] numbers = new String[]{orders.get(position).getCustomer_tel()};
            new AlertDialog.Builder(mActivity).setTitle("拨打电话")
                    .setItems(items, (dialog, which) -> {
                        if (which == 1) {
                            dialog.dismiss();
                        } else {
                            String number = numbers[which];
                            CommonUtils.call(mActivity, number);
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public void onIntoOrderDetails(int position) {
        if (orders.size() - 1 < position) {
            onRefresh();
            return;
        }
        Intent in = new Intent(mActivity, OrderDetailNorActivity.class);
        in.putExtra("status", orders.get(position).getStatus());
        in.putExtra("order_id", orders.get(position).getOrder_id());
        mActivity.startActivity(in);
    }

    @Override
    public void onPutMeal(Order order) {//放餐
        // Opens the meal-box list with the order id under the key "orderId".
        Intent in = new Intent(mActivity, MealBoxListActivity.class);
        in.putExtra("orderId", order.getOrder_id());
        startActivity(in);
    }

    @Override
    public void onCancelPutMeal(Order order) {
        new AlertDialog.Builder(mActivity)
                .setTitle("提示")
                .setMessage("请取走餐柜内的商品后关闭柜门")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancelPutMeal(order.getOrder_id());
                    }
                }).show();
    }

    //取消放餐
    private void cancelPutMeal(String orderId) {
        showProgressDialog();
        OkHttpUtils.post()
                .url(UrlConstants.CANCEL_PUT_MEAL)
                .headers(CommonUtils.getHeader())
                .addParams("order_id", orderId)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject object, int id) {
                        if (object == null) {
                            dismissProgressDialog();
                            CommonUtils.toast("网络异常");
                            return;
                        }
                        if (object.getIntValue("code") != 200) {
                            CommonUtils.toast(object.getString("message"));
                            dismissProgressDialog();
                        } else {
                            JSONObject jsonObject = object.getJSONObject("data");
                            // The cabinet order id from this response is what the poll asks about.
                            String cupboard_order_id = jsonObject.getString("cupboard_order_id");
                            loopCheckResult(cupboard_order_id);
                        }
                    }
                });


    }

    //循环查询结果
    private void loopCheckResult(String cupboardOrderId) {
        // Polls every 3 seconds, starting at once, while the progress dialog stays up. Only
        // operate_result "1" or "0", or a failed poll, stops the loop. Any other value keeps it
        // running.
        Observable.interval(0, 3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        loopDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        // Each tick posts a new query without waiting for the previous one to
                        // answer.
                        OkHttpUtils.post()
                                .url(UrlConstants.GET_OPEN_BOX_RESULT)
                                .headers(CommonUtils.getHeader())
                                .addParams("cupboard_order_id", cupboardOrderId)
                                .build()
                                .execute(new JSONCallBack() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        dismissProgressDialog();
                                        CommonUtils.toast("网络异常");
                                        // The poll stops on the first failed request, and the
                                        // progress dialog closes.
                                        loopDisposable.dispose();
                                    }

                                    @Override
                                    public void onResponse(JSONObject object, int id) {
                                        if (object == null) {
                                            dismissProgressDialog();
                                            CommonUtils.toast("网络异常");
                                            loopDisposable.dispose();
                                            return;
                                        }
                                        if (object.getIntValue("code") != 200) {
                                            CommonUtils.toast(object.getString("message"));
                                            dismissProgressDialog();
                                            loopDisposable.dispose();
                                        } else {
                                            JSONObject jsonObject = object.getJSONObject("data");
                                            String operateResult = jsonObject.getString("operate_result");
                                            // "1" closes the dialog, reloads the list and stops
                                            // polling.
                                            if (operateResult.equals("1")) {//成功
                                                dismissProgressDialog();
                                                onRefresh();
                                                if (loopDisposable != null) {
                                                    loopDisposable.dispose();
                                                }
                                            }
                                            // "0" reports the failure to open the cabinet and
                                            // stops polling, leaving the list unchanged.
                                            if (operateResult.equals("0")) {//失败
                                                CommonUtils.toast("打开柜门失败，请重试");
                                                dismissProgressDialog();
                                                if (loopDisposable != null) {
                                                    loopDisposable.dispose();
                                                }
                                            }
                                        }
                                    }
                                });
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
    public void onClose() {//关闭
        orderDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        if (countDownDisposable != null) {
            countDownDisposable.dispose();
        }
        OkHttpUtils.getInstance().cancelTag(OrdersFragment.class);
        //注销所有接收器
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_no_order:
                onRefresh();
                break;
        }
    }

    //刷新页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pushRefresh(MessageEvent event) {
        if (event.action.equals("OrdersFragment.pushRefresh")) {
            if (isVisibleToUser() && type == 2) {
                onRefresh();
                isVisibleRefresh = true;
            }
        }
    }

    @Override
    public void sendMessage(String orderId, String tel, String templateId) {
        showProgressDialog();
        if (tel.contains("_")) {
            tel = tel.split("_")[0];
        } else if (tel.contains(",")) {
            tel = tel.split(",")[0];
        }
        OkHttpUtils.post()
                .url(UrlConstants.SEND_VOICE_NOTICE)
                .headers(CommonUtils.getHeader())
                .addParams("tel", tel)
                .addParams("template_id", templateId)
                .addParams("order_id", orderId)
                .tag(OrdersFragment.class)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        CommonUtils.toast("网络异常");
                        dismissProgressDialog();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissProgressDialog();
                        try {
                            JSONObject object = JSON.parseObject(response);
                            if (object.getIntValue("code") == 200) {
                                CommonUtils.toast("发送成功");
                                // Closes the message dialog only when sending succeeded. On
                                // failure it stays open for another try.
                                sendMessageNorDialog.dismissAllowingStateLoss();
                            } else {
                                CommonUtils.toast(object.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtils.toast("网络异常");
                        }
                    }
                });
    }

    @Override
    public void onImageBrowser() {
        isVisibleRefresh = false;
    }

    @Override
    public void onDialogImageBrowser() {
        isVisibleRefresh = false;
    }

    @Override
    public void onDestroyView() {
        if (loopDisposable != null) {
            loopDisposable.dispose();
        }
        super.onDestroyView();
    }
}
