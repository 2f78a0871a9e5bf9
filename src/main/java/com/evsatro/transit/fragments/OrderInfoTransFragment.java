/*
 * Loads one order named by the "order_id" argument and fills a detail screen with pickup and
 * customer contacts, a note, an item list or plain content text, and the exception log. fetchData
 * starts the first load through onRefresh, and swipe-to-refresh repeats it. onHttpRequest stops
 * the spinner and either toasts an error or passes the parsed Order to setOrderInfo. Both adapters
 * are bound once in initVariables to this fragment's own lists, which setOrderInfo clears and
 * refills in place before notifying. initVariables uses the list views, so it relies on initViews
 * having run first.
 */
package com.evsatro.transit.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.base.BaseFragment;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.Order;
import com.evsatro.transit.adapters.ExceptionTransAdapter;
import com.evsatro.transit.adapters.OrderContentAdapter;
import com.evsatro.transit.model.Abnormal_log;
import com.evsatro.util.CommonUtils;
import com.evsatro.views.MyListView;
import com.example.runfastpeisong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 订单详情的“订单信息”页：按参数 order_id 取订单，显示取货、送货信息、商品和异常记录
 */
public class OrderInfoTransFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code passed to doHttp and returned as what; it is the only request here, so
     * onHttpRequest does not check it.
     */
    private static final int GET_ORDER = 1;

    private SwipeRefreshLayout refreshLayout;
    private TextView tvOrderMark, tvOrderNo, tvOrderTime, tvGetName, tvGetTel, tvGetAddress,
            tvCustomerName, tvCustomerTel, tvCustomerAddress, tvContent, tvNote, tvException;
    private MyListView lvContent, lvException;
    private String order_id;
    private ExceptionTransAdapter exceptionTransAdapter;
    private OrderContentAdapter orderContentAdapter;
    /**
     * These lists stay the same instances for the fragment's life because the adapters hold them;
     * reassigning them would leave the adapters showing old data.
     */
    private List<Abnormal_log> abnormal_logs = new ArrayList<>();
    private List<Order.OrderContent> contents = new ArrayList<>();

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order_info_trans, container, false);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        tvOrderMark = view.findViewById(R.id.tv_order_mark);
        tvOrderNo = view.findViewById(R.id.tv_order_no);
        tvOrderTime = view.findViewById(R.id.tv_order_time);
        tvGetName = view.findViewById(R.id.tv_get_name);
        tvGetTel = view.findViewById(R.id.tv_get_tel);
        tvGetAddress = view.findViewById(R.id.tv_get_address);
        tvCustomerName = view.findViewById(R.id.tv_customer_name);
        tvCustomerTel = view.findViewById(R.id.tv_customer_tel);
        tvCustomerAddress = view.findViewById(R.id.tv_customer_address);
        tvContent = view.findViewById(R.id.tv_content);
        tvNote = view.findViewById(R.id.tv_note);
        tvException = view.findViewById(R.id.tv_exception);
        lvContent = view.findViewById(R.id.lv_content);
        lvException = view.findViewById(R.id.lv_exception);
        // Dials whatever text the field currently shows, so before the first load it uses the
        // layout's default text.
        tvGetTel.setOnClickListener(v -> CommonUtils.call(mActivity, tvGetTel.getText().toString()));
        tvCustomerTel.setOnClickListener(v -> CommonUtils.call(mActivity, tvCustomerTel.getText().toString()));
    }

    @Override
    protected void initVariables() {
        // The arguments Bundle must exist; a fragment created without one throws here.
        order_id = getArguments().getString("order_id");
        exceptionTransAdapter = new ExceptionTransAdapter();
        exceptionTransAdapter.setDatas(abnormal_logs);
        lvException.setAdapter(exceptionTransAdapter);
        orderContentAdapter = new OrderContentAdapter();
        orderContentAdapter.setDatas(contents);
        lvContent.setAdapter(orderContentAdapter);
    }

    @Override
    protected void fetchData() {
        // Measuring first lets the refresh spinner appear for this first, code-started refresh
        // before the layout has been laid out.
        refreshLayout.measure(0, 0);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        doHttp(GET_ORDER, HttpMethod.GET, UrlConstants.GET_ORDER, params, mActivity.getClass());
    }

    @Override
    protected void onHttpRequest(int what, JSONObject response) {
        // The spinner is stopped on every outcome: no response, error code or success.
        refreshLayout.setRefreshing(false);
        if (response == null) {
            CommonUtils.toast("网络异常");
        } else if (response.getIntValue("code") != 200) {
            CommonUtils.toast(response.getString("message"));
        } else {
            // "data" is read as a JSON string and parsed by fastjson into an Order.
            setOrderInfo(JSON.parseObject(response.getString("data"), Order.class));
        }
    }

    private void setOrderInfo(Order order) {
        // order_mark "12" shows "#12"; a null or empty mark shows nothing rather than a bare "#".
        tvOrderMark.setText(TextUtils.isEmpty(order.getOrder_mark()) ? "" : "#" + order.getOrder_mark());
        tvOrderNo.setText("订单号：" + order.getOrder_no());
        tvOrderTime.setText("下单时间：" + order.getOrder_time());
        tvGetName.setText(order.getGet_name());
        tvGetTel.setText(order.getGet_tel());
        tvGetAddress.setText(order.getGet_address());
        tvCustomerName.setText(order.getCustomer_name());
        tvCustomerTel.setText(order.getCustomer_tel());
        tvCustomerAddress.setText(order.getCustomer_address());
        // The note line hides when the note is empty, though its text is still set.
        tvNote.setVisibility(TextUtils.isEmpty(order.getOrder_note()) ? View.GONE : View.VISIBLE);
        tvNote.setText("备注：" + order.getOrder_note());

        // 有商品列表时显示列表，否则显示订单内容
        contents.clear();
        // A null item list is treated as empty, so the old items are always cleared first.
        if (order.getOrder_content_arr() != null) {
            contents.addAll(order.getOrder_content_arr());
        }
        orderContentAdapter.notifyDataSetChanged();
        lvContent.setVisibility(contents.isEmpty() ? View.GONE : View.VISIBLE);
        // The content text shows only when there are no items and order_content is non-empty; an
        // order with two items hides it even if content exists.
        tvContent.setVisibility(contents.isEmpty() && !TextUtils.isEmpty(order.getOrder_content()) ? View.VISIBLE : View.GONE);
        tvContent.setText(String.format("内容：%s", order.getOrder_content()));

        abnormal_logs.clear();
        if (order.getAbnormal_log() != null) {
            abnormal_logs.addAll(order.getAbnormal_log());
        }
        exceptionTransAdapter.notifyDataSetChanged();
        // Header and list hide together when the order has no exception records.
        tvException.setVisibility(abnormal_logs.isEmpty() ? View.GONE : View.VISIBLE);
        lvException.setVisibility(abnormal_logs.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
