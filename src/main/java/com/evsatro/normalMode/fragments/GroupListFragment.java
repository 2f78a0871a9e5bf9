/*
 * Shows grabbable orders in one of two styles picked by the stored int "group_list_style": 0 is a
 * paged order list behind a LoadMoreWrapper, and 1 is a list of group summaries. onRefresh is the
 * single entry point for reloading. It either shows the resting panel or resets paging and calls
 * load(), which sends the request that fits the style. onHttpRequest sorts responses by request
 * code: it fills orders or groups, updates the paging flags and posts two badge counts through
 * EventBus. A one-second timer edits the shared orders list in place, and grab requests from rows
 * or dialogs end in a sound and a full refresh.
 */
package com.evsatro.normalMode.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseFragment;
import com.evsatro.global.GlobalVariables;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.UrlConstants;
import com.evsatro.listener.EndlessRecyclerOnScrollListener;
import com.evsatro.model.Groups;
import com.evsatro.model.MessageEvent;
import com.evsatro.model.Order;
import com.evsatro.normalMode.activities.DaoHangActivity;
import com.evsatro.normalMode.activities.GroupActivity;
import com.evsatro.normalMode.activities.LookAddressActivity;
import com.evsatro.normalMode.adapters.OrderAdapter;
import com.evsatro.normalMode.views.OrderDialog;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.LoadMoreWrapper;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.evsatro.util.SharedPreferenceUtil;
import com.evsatro.views.LoadingDialog;
import com.zhy.http.okhttp.OkHttpUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own swipe, row and dialog listener, so every callback below reads and writes
 * the same fields.
 */
public class GroupListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        OrderAdapter.IOrderViewsClick, OrderDialog.IOrderDialogClick {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private LoadMoreWrapper loadMoreWrapper;
    /**
     * Built up front so that onRefresh and the response handler can call notifyDataSetChanged
     * before style 1 is ever chosen; style 1 swaps in a fresh instance.
     */
    private GroupAdapter groupAdapter = new GroupAdapter();
    private OrderAdapter orderAdapter;
    private List<Groups> groups = new ArrayList<>();
    /**
     * Request codes passed to doHttp and handed back to onHttpRequest to pick the branch;
     * GRAB_ORDER below is the third one.
     */
    private final int GET_GROUP_ORDERS = 1, GET_GROUP_ORDER_COUNT = 2;
    /**
     * Changed in place by the timer, the response handler and onRefresh, and never reassigned;
     * OrderAdapter is built with this list.
     */
    private List<Order> orders = new ArrayList<>();
    private LinearLayout llNoOrder, llResting;
    /**
     * Next page to request: onRefresh resets it to 1, and it goes up only after a non-empty page
     * arrives.
     */
    private int mPage = 1;
    /**
     * isLoading blocks overlapping load-more calls; isRefresh tells the handler to clear before
     * adding; isNoMore stops load-more once an empty later page arrives.
     */
    private boolean isLoading = false, isRefresh = true, isNoMore = false;
    private final int GRAB_ORDER = 8;
    /**
     * Stays -1 until initVariables reads the preference; each visibility check compares it with
     * the stored value to notice a style change.
     */
    private int listStyle = -1;
    private LinearLayout llHandRefresh;
    /**
     * Kept so onDestroy can stop the per-second timer started by fetchData.
     */
    private Disposable countDownDisposable;
    /**
     * Created on the first successful grab, reused afterwards, and released in onDestroy.
     */
    private MediaPlayer grabSuccess;
    /**
     * The last dialog opened; onClose and a successful grab dismiss it through this field.
     */
    private OrderDialog orderDialog;
    /**
     * The image-browser callbacks set this false, so the next time the fragment becomes visible it
     * skips one refresh and then sets the flag back to true.
     */
    private boolean isVisibleRefresh = true;

    @Override
    protected void showProgressDialog() {
        // One dialog is reused; it cannot be cancelled, so it stays up until onHttpRequest
        // dismisses it when the response arrives.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mActivity, R.style.loading_dialog);
        }
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
    }

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_group_list, container, false);
        // Registered here and unregistered in onDestroy, so groupOrder events are received only
        // between those points.
        EventBus.getDefault().register(this);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        llNoOrder = view.findViewById(R.id.ll_no_order);
        // Tapping the empty placeholder acts as a retry.
        llNoOrder.setOnClickListener(v -> onRefresh());
        llResting = view.findViewById(R.id.ll_resting);
        mRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(mActivity));
        mRefreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW);
        mRefreshLayout.measure(0, 0);
        mRefreshLayout.setOnRefreshListener(this);
        llHandRefresh = view.findViewById(R.id.ll_hand_refresh);
        // groupOrder shows this bar when manual refresh is on; a tap hides it first and then
        // reloads.
        llHandRefresh.setOnClickListener(v -> {
            llHandRefresh.setVisibility(View.GONE);
            onRefresh();
        });
    }

    @Override
    protected void initVariables() {
        // 0 means list and 1 means groups; any other value leaves the RecyclerView without an
        // adapter.
        listStyle = SharedPreferenceUtil.getInt("group_list_style", 0);
        if (listStyle == 0) {//列表
            orderAdapter = new OrderAdapter(orders, mActivity);
            orderAdapter.setOnOrderViewsClick(this);
            loadMoreWrapper = new LoadMoreWrapper(orderAdapter);
            mRecyclerView.setAdapter(loadMoreWrapper);
            mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
                @Override
                public void onLoadMore() {
                    // Load-more runs only when no list request is waiting and the end has not been
                    // reached. isRefresh is set false so the handler appends instead of clearing,
                    // and any list response sets isLoading back to false.
                    if (!isNoMore && !isLoading) {
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);//加载中
                        isRefresh = false;
                        load();
                        isLoading = true;
                    }
                }
            });
        } else if (listStyle == 1) {//分组
            // Only list responses change the placeholder, so it is hidden here to keep group mode
            // from showing a stale one.
            llNoOrder.setVisibility(View.GONE);
            groupAdapter = new GroupAdapter();
            mRecyclerView.setAdapter(groupAdapter);
        }
    }

    @Override
    protected void fetchData() {
        // Only starts the timer; orders are first loaded when onVisibleToUserChanged calls
        // onRefresh.
        countDown();
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        if (isVisibleToUser) {
            // The style is read again on every show, so a change stored elsewhere rebuilds the
            // adapter the same way initVariables does.
            if (listStyle != SharedPreferenceUtil.getInt("group_list_style", 0)) {
                listStyle = SharedPreferenceUtil.getInt("group_list_style", 0);
                if (listStyle == 0) {//列表
                    orderAdapter = new OrderAdapter(orders, mActivity);
                    orderAdapter.setOnOrderViewsClick(this);
                    loadMoreWrapper = new LoadMoreWrapper(orderAdapter);
                    mRecyclerView.setAdapter(loadMoreWrapper);
                    mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
                        @Override
                        public void onLoadMore() {
                            if (!isNoMore && !isLoading) {
                                loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);//加载中
                                isRefresh = false;
                                load();
                                isLoading = true;
                            }
                        }
                    });
                } else if (listStyle == 1) {//分组
                    llNoOrder.setVisibility(View.GONE);
                    groupAdapter = new GroupAdapter();
                    mRecyclerView.setAdapter(groupAdapter);
                }
            }
            // A false flag means the user is coming back from an image browser: this show skips
            // the refresh and only re-arms the flag.
            if (isVisibleRefresh) {
                onRefresh();
            } else {
                isVisibleRefresh = true;
            }
        }
    }

    private void countDown() {
        // Observing on the main thread keeps every change to the orders list and every notify on
        // the same thread as the response handler.
        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                        countDownDisposable = d;
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Long aLong) {
                        // First pass: each positive count_down goes down by one (3 becomes 2) and
                        // stops at 0. The changed rows are collected so that only they get a
                        // "CountDown" partial update.
                        List<Integer> indexes = new ArrayList<>();
                        for (int i = 0; i < orders.size(); i++) {
                            Order order = orders.get(i);
                            if (order.getCount_down() > 0) {
                                order.setCount_down(order.getCount_down() - 1);
                                indexes.add(i);
                            }
                        }
                        for (Integer index : indexes) {
                            loadMoreWrapper.notifyItemChanged(index, "CountDown");
                        }

                        // Second pass: out_time_type -1 counts out_times down, 1 counts it up, and
                        // other types leave it as it is. Every row still gets an "OutTime" notify.
                        List<Integer> outIndexes = new ArrayList<>();
                        for (int j = 0; j < orders.size(); j++) {
                            Order order = orders.get(j);
                            int outTimeType = order.getOut_time_type();
                            switch (outTimeType) {
                                case -1:
                                    order.setOut_times(order.getOut_times() - 1);
                                    break;
                                case 1:
                                    order.setOut_times(order.getOut_times() + 1);
                                    break;
                            }
                            outIndexes.add(j);
                        }
                        for (Integer outIndex : outIndexes) {
                            loadMoreWrapper.notifyItemChanged(outIndex, "OutTime");
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    protected void onHttpRequest(int requestCode, JSONObject response) {
        dismissProgressDialog();
        // Every response closes the progress dialog and stops the spinner, including failed and
        // null ones; a list response, failed or not, lets scrolling load again.
        mRefreshLayout.setRefreshing(false);
        if (requestCode == GET_GROUP_ORDERS) {
            isLoading = false;
        }
        if (response == null) {
            CommonUtils.toast("网络异常");
            return;
        }
        // A non-200 code shows the server's message, and nothing else changes.
        int code = response.getIntValue("code");

        if (code != 200) {
            CommonUtils.toast(response.getString("message"));
            return;
        }
        switch (requestCode) {
            case GET_GROUP_ORDERS:
                llHandRefresh.setVisibility(View.GONE);
                isLoading = false;
                // data holds "order_stat", whose first two entries become the texts of the two
                // badges, and "orders", which is parsed into Order objects.
                JSONObject data = JSON.parseObject(response.getString("data"));
                JSONArray orderStats = JSON.parseArray(data.getString("order_stat"));
                EventBus.getDefault().post(new MessageEvent("OpenOrdersFragment.changeDot0",orderStats.getString(0)));
                EventBus.getDefault().post(new MessageEvent("OpenOrdersFragment.changeDot1",orderStats.getString(1)));
                List<Order> newOrders = JSON.parseArray(data.getString("orders"), Order.class);
                // On a refresh the old list is dropped first, so page 1 replaces the list instead
                // of adding to it.
                if (isRefresh) {
                    orders.clear();
                    loadMoreWrapper.notifyDataSetChanged();
                }

                // An empty first page shows the placeholder and returns, so mPage stays 1.
                if (isRefresh && newOrders.size() == 0) {
                    llNoOrder.setVisibility(View.VISIBLE);
                    return;
                }
                llNoOrder.setVisibility(View.GONE);
                // An empty later page marks the end; isNoMore is cleared again only when a
                // non-empty page arrives.
                if (newOrders.size() == 0) {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);//没有更多
                    isNoMore = true;
                    return;
                }
                // Orders already in the list, by Order.equals, are removed and then added again at
                // the end, so overlapping pages add no duplicates: [A,B] with page [B,C] gives [A]
                // and then [A,B,C].
                orders.removeAll(newOrders);
                orders.addAll(newOrders);
                loadMoreWrapper.notifyDataSetChanged();
                loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);//加载完成
                // The page only goes up after a page was actually added.
                mPage++;
                isNoMore = false;
                break;
            case GET_GROUP_ORDER_COUNT:
                // The group summary has no paging and is replaced as a whole on each response.
                groups.clear();
                groups.addAll(JSON.parseArray(response.getString("data"), Groups.class));
                groupAdapter.notifyDataSetChanged();
                break;
            case GRAB_ORDER:
                // The dialog is dismissed only if it is still showing; then the list is reloaded
                // from page 1.
                if (orderDialog != null && orderDialog.isVisible()) {
                    orderDialog.dismiss();
                }
                CommonUtils.toast("抢单成功");
                playGrabSuccessMedia();
                onRefresh();
                break;
        }
    }

    private void load() {
        // Picks the request by the stored preference at call time, not by the listStyle field.
        if (SharedPreferenceUtil.getInt("group_list_style", 0) == 0) {//列表
            HashMap<String, String> params = new HashMap<>();
            params.put("page", String.valueOf(mPage));
            // courier_tag is sent as "longitude,latitude".
            params.put("courier_tag", GlobalVariables.INSTANCE.getLongitude() + "," + GlobalVariables.INSTANCE.getLatitude());
            doHttp(GET_GROUP_ORDERS, HttpMethod.GET, UrlConstants.GET_GROUP_ORDERS,
                    params, GroupListFragment.class);
        } else if (SharedPreferenceUtil.getInt("group_list_style", 0) == 1) {//分组
            doHttp(GET_GROUP_ORDER_COUNT, HttpMethod.GET, UrlConstants.GET_GROUP_ORDER_COUNT,
                    null, GroupListFragment.class);
        }
    }

    @Override
    public void onRefresh() {
        // Orders load only when the stored state is "0". Any other value, including null, empties
        // both lists, shows the resting panel and sets both badges to "0".
        if (!"0".equals(SharedPreferenceUtil.getString("state"))) {
            orders.clear();
            groups.clear();
            if (loadMoreWrapper != null) {
                loadMoreWrapper.notifyDataSetChanged();
            }
            if (groupAdapter != null) {
                groupAdapter.notifyDataSetChanged();
            }
            llResting.setVisibility(View.VISIBLE);
            llNoOrder.setVisibility(View.GONE);
            EventBus.getDefault().post(new MessageEvent("OpenOrdersFragment.changeDot0","0"));
            EventBus.getDefault().post(new MessageEvent("OpenOrdersFragment.changeDot1","0"));
            mRefreshLayout.setRefreshing(false);
        } else {
            llResting.setVisibility(View.GONE);
            mRefreshLayout.setRefreshing(true);
            // Page 1 with isRefresh set makes the handler replace the whole list.
            mPage = 1;
            isRefresh = true;
            load();
        }
    }

    @Override
    public void onClickContent(int position) {
        // If the list shrank after the row was bound, a stale position reloads the list instead of
        // reading past the end: with size 3 and position 3, 2 < 3, so it refreshes.
        if (orders.size() - 1 < position) {
            onRefresh();
            return;
        }
        orderDialog = new OrderDialog();
        orderDialog.setOnOrderDialogClick(this);
        Bundle bundle = new Bundle();
        // The dialog gets the order as a Serializable argument.
        bundle.putSerializable("order", orders.get(position));
        orderDialog.setArguments(bundle);
        // The dialog reports the delay back later. If the list changed meanwhile, it still goes to
        // the order the dialog shows, not to whichever order now sits at the position.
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

    @Override
    public void onGrabOrder(int position) {
        if (orders.size() - 1 < position) {
            onRefresh();
            return;
        }
        // The order is grabbed at once only when the user's delayed_grab_order equals the order's
        // delay time. Otherwise the detail dialog opens, and its delay callback updates that
        // order.
        if (GlobalVariables.INSTANCE.getUser().getDelayed_grab_order() == orders.get(position).getDelayTime()) {
            showProgressDialog();
            HashMap<String, String> params = new HashMap<>();
            params.put("order_id", orders.get(position).getOrder_id());
            doHttp(GRAB_ORDER, HttpMethod.POST, UrlConstants.GRAB_ORDER, params, GroupListFragment.class);
        } else {
            orderDialog = new OrderDialog();
            orderDialog.setOnOrderDialogClick(this);
            Bundle bundle = new Bundle();
            bundle.putSerializable("order", orders.get(position));
            orderDialog.setArguments(bundle);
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
    public void onLookAddress(int position) {
        if (orders.size() - 1 < position) {
            onRefresh();
            return;
        }
        Intent intent = new Intent(mActivity, LookAddressActivity.class);
        // The same bounds check as onClickContent guards this lookup.
        intent.putExtra("order", orders.get(position));
        startActivity(intent);
    }

    @Override
    public void onNavigateStart(Order order) {
        // get_tag is split on a comma: index 0 goes in as "lo" and index 1 as "ln". With no tag,
        // only the address and isgetorder 1 are sent.
        String get_tag = order.getGet_tag();
        Intent intent = new Intent(mActivity, DaoHangActivity.class);
        if (get_tag != null && !get_tag.isEmpty()) {
            intent.putExtra("lo", Double.parseDouble(get_tag.split(",")[0]));//经度
            intent.putExtra("ln", Double.parseDouble(get_tag.split(",")[1]));//纬度
        }
        intent.putExtra("isgetorder", 1);
        intent.putExtra("address", order.getGet_address());
        startActivity(intent);
    }

    @Override
    public void onNavigateEnd(Order order) {
        String customer_tag = order.getCustomer_tag();
        // Unlike the start route, a missing customer_tag stops here with a toast instead of
        // opening the navigation screen.
        if (TextUtils.isEmpty(customer_tag)) {
            CommonUtils.toast("没有送达坐标，没法导航");
            return;
        }
        Intent intent = new Intent(mActivity, DaoHangActivity.class);
        intent.putExtra("lo", Double.parseDouble(customer_tag.split(",")[0]));//经度
        intent.putExtra("ln", Double.parseDouble(customer_tag.split(",")[1]));//纬度
        intent.putExtra("isgetorder", 2);
        intent.putExtra("address", order.getCustomer_address());
        intent.putExtra("isgetorder", 2);
        startActivity(intent);
    }

    @Override
    public void onImageBrowser() {
        // An image browser opened from a row; the next show skips its refresh.
        isVisibleRefresh = false;
    }

    @Override
    public void onDialogImageBrowser() {
        isVisibleRefresh = false;
    }

    /*------------------orderDialog-----------------*/

    @Override
    public void onClose() {
        // Reached only from a dialog opened through orderDialog, so the field is already set.
        orderDialog.dismiss();
    }

    @Override
    public void onDialogAccept(Order order) {

    }

    @Override
    public void onDialogGrab(Order order) {
        // A grab from the dialog is sent without the delay check done in onGrabOrder.
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", order.getOrder_id());
        doHttp(GRAB_ORDER, HttpMethod.POST, UrlConstants.GRAB_ORDER, params, GroupListFragment.class);
    }

    @Override
    public void onPutMeal(Order order) {

    }

    @Override
    public void onAcceptOrder(int position) {

    }

    @Override
    public void onDenyOrder(int position) {

    }

    @Override
    public void onOverOrder(int position) {

    }

    @Override
    public void onArriveOrder(int position) {

    }

    @Override
    public void onCancelPutMeal(Order order) {

    }

    @Override
    public void onLeaveSendOrder(int position) {

    }

    @Override
    public void onShowReceiptMoneyQR(Order order) {

    }

    @Override
    public void onIntoOrderDetails(int position) {

    }

    @Override
    public void onSendMessage(int position) {

    }

    @Override
    public void onContact(int position) {

    }

    private void playGrabSuccessMedia() {
        // Created once and reused on later grabs.
        if (grabSuccess == null) {
            grabSuccess = MediaPlayer.create(mActivity, R.raw.qiangdanchenggong);
        }
        grabSuccess.start();
    }

    /*-----------------messageEvent使用-----------*/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void groupOrder(MessageEvent messageEvent) {
        // Acts only on the "groupOrder" action and only while visible. With manual refresh on in
        // list style it just shows the bar; otherwise it reloads and re-arms the show refresh.
        if (messageEvent.action.equals("groupOrder")) {
            if (isVisibleToUser()) {
                if (GlobalVariables.INSTANCE.getUser().getHand_refresh_group_order() == 1 && SharedPreferenceUtil.getInt("group_list_style", 0) == 0) {
                    llHandRefresh.setVisibility(View.VISIBLE);
                } else {
                    onRefresh();
                    isVisibleRefresh = true;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the timer, unregisters from EventBus, cancels requests with the tag that every
        // doHttp call here passes, and frees the player before the base teardown.
        if (countDownDisposable != null) {
            countDownDisposable.dispose();
        }
        EventBus.getDefault().unregister(this);
        OkHttpUtils.getInstance().cancelTag(GroupListFragment.class);
        if (grabSuccess != null) {
            grabSuccess.release();
        }
        super.onDestroy();
    }

    /**
     * An inner class because it reads the fragment's groups list and mActivity directly;
     * getItemCount follows that list.
     */
    public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ViewHolder> {

        @android.support.annotation.NonNull
        @Override
        public ViewHolder onCreateViewHolder(@android.support.annotation.NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_group, parent, false));
        }

        @Override
        public void onBindViewHolder(@android.support.annotation.NonNull ViewHolder holder, int position) {
            Groups group = groups.get(position);
            holder.tvName.setText(group.getGroup_name());
            holder.tvOrderCount.setText(group.getOrder_count());
            // A tap opens GroupActivity with the bound Groups object as the "group" extra.
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(mActivity, GroupActivity.class);
                intent.putExtra("group", group);
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvName;
            TextView tvOrderCount;

            public ViewHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_name);
                tvOrderCount = itemView.findViewById(R.id.tv_order_count);
            }
        }
    }
}
