/*
 * Builds a self-reloading list page from a swipe-refresh layout, a recycler list and an
 * empty-state view. onRefresh turns the spinner on and calls requestList; the subclass sends its
 * request with GET_LIST, and onHttpRequest stops the spinner, reports a null reply or non-200 code
 * by toast, and only then lets showList fill the list.
 */
package com.evsatro.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.example.runfastpeisong.R;

/**
 * 下拉刷新的列表页：每次对用户可见、下拉或点“暂无订单”时重新取列表（what 为 GET_LIST），
 * 取回后由 showList 显示，列表为空时显示 ll_no_order
 */
public abstract class RefreshListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code subclasses pass to doHttp for the list; other codes skip the empty-state update
     * below.
     */
    protected static final int GET_LIST = 1;

    protected SwipeRefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected View llNoOrder;

    /**
     * 布局：含 refresh_layout、recycler_view、ll_no_order
     */
    protected abstract int layout();

    /**
     * 发出取列表的请求
     */
    protected abstract void requestList();

    /**
     * 显示取回的列表，返回条数
     */
    protected abstract int showList(JSONObject response);

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(layout(), container, false);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW);
        mRefreshLayout.measure(0, 0);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(mActivity));
        llNoOrder = view.findViewById(R.id.ll_no_order);
        llNoOrder.setOnClickListener(v -> onRefresh());
    }

    /**
     * Left empty because loading starts from the visibility callback, which fires once the page is
     * resumed and shown.
     */
    @Override
    protected void fetchData() {

    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        // super runs first so child fragments get the change; every return to visible, including
        // each onResume of a shown page, reloads the list.
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        if (isVisibleToUser) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        mRefreshLayout.setRefreshing(true);
        requestList();
    }

    @Override
    protected void onHttpRequest(int what, JSONObject response) {
        // Spinner and loading dialog are cleared for every result, success or failure, whatever
        // the request code.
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
        if (what == GET_LIST) {
            // Example: showList returns 0 for an empty data array, so ll_no_order becomes visible;
            // a count of 5 hides it.
            llNoOrder.setVisibility(showList(response) == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
