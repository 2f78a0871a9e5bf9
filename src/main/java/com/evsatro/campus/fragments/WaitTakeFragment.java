/*
 * Adds a batch take mode to the station order list for orders of status 1. EventBus messages
 * switch the mode: the edit action attaches this fragment as the adapter's OnClickViews and shows
 * the select bar, and the cancel action clears every selection and hides it. While the bar shows,
 * row and icon taps toggle isSelected and changeSelect recounts; confirm posts the ticked order
 * ids, and a successful reply reloads the list.
 */
package com.evsatro.campus.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.campus.adapters.MerchantOrderAdapter;
import com.evsatro.campus.model.CampusOrder;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.MessageEvent;
import com.evsatro.util.CommonUtils;
import com.example.runfastpeisong.R;
import com.google.common.base.Joiner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 取单-待取单：已收单、送往本站点（参数 station_id）的订单；批量模式下勾选后取入站点
 */
public class WaitTakeFragment extends CustomerTakeFragment implements MerchantOrderAdapter.OnClickViews {

    /**
     * Request code for the take call; onHttpRequest treats any code other than GET_LIST as this
     * one.
     */
    private static final int TAKE_ORDERS = 2;

    private View llSelectBar;
    private CheckBox cbAllSelect;
    private TextView tvNum;

    @Override
    protected String status() {
        return "1";
    }

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        // Registered once the views exist, since event handling touches the select bar;
        // onDestroyView unregisters it.
        EventBus.getDefault().register(this);
        llSelectBar = view.findViewById(R.id.ll_select_bar);
        cbAllSelect = view.findViewById(R.id.cb_all_select);
        tvNum = view.findViewById(R.id.tv_num);
        view.findViewById(R.id.ll_select_all).setOnClickListener(v -> {
            // Toggles against the current checkbox, and abnormal orders always get 0. Example:
            // three orders, one abnormal, box unchecked: the other two become 1 and changeSelect
            // checks the box.
            boolean all = !cbAllSelect.isChecked();
            for (CampusOrder order : orders) {
                order.setIsSelected(all && !"1".equals(order.getAbnormal_status()) ? 1 : 0);
            }
            changeSelect();
        });
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> confirm());
    }

    @Override
    protected void onItemClick(int position) {
        // In batch mode a row tap toggles selection instead of opening the detail.
        if (llSelectBar.getVisibility() == View.VISIBLE) {
            onSelect(position);
        } else {
            super.onItemClick(position);
        }
    }

    @Override
    public void onSelect(int position) {
        // Checked here too because row taps reach this method without the adapter's abnormal
        // check.
        if ("1".equals(orders.get(position).getAbnormal_status())) {
            CommonUtils.toast("请先解除异常");
            return;
        }
        orders.get(position).setIsSelected(orders.get(position).getIsSelected() == 1 ? 0 : 1);
        changeSelect();
    }

    @Override
    public void onMarkStation(int position) {
        // 待取单的订单都已标记站点和筐
    }

    private void changeSelect() {
        // Abnormal orders are left out of both counts; an empty or all-abnormal list leaves num at
        // 0, so the box stays unchecked.
        int num = 0;
        int selectable = 0;
        for (CampusOrder order : orders) {
            if (!"1".equals(order.getAbnormal_status())) {
                selectable++;
                num += order.getIsSelected();
            }
        }
        cbAllSelect.setChecked(num > 0 && num == selectable);
        tvNum.setText("（已勾选：" + num + "单）");
        adapter.notifyDataSetChanged();
    }

    private void confirm() {
        List<String> ids = new ArrayList<>();
        for (CampusOrder order : orders) {
            if (order.getIsSelected() == 1) {
                ids.add(order.getOrder_id());
            }
        }
        if (ids.isEmpty()) {
            CommonUtils.toast("请选择订单");
            return;
        }
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("station_id", station_id);
        // Ids are sent comma-joined, e.g. "a,b".
        params.put("order_ids", Joiner.on(",").join(ids));
        doHttp(TAKE_ORDERS, HttpMethod.POST, UrlConstants.TAKE_STATION_ORDERS, params, WaitTakeFragment.class);
    }

    @Override
    protected void onHttpRequest(int what, JSONObject response) {
        // super already clears the spinner and dialog, toasts errors and fills the list.
        super.onHttpRequest(what, response);
        if (what == GET_LIST) {
            // Recounts for the freshly parsed orders while batch mode is on.
            if (llSelectBar.getVisibility() == View.VISIBLE) {
                changeSelect();
            }
        } else if (response != null && response.getIntValue("code") == 200) {
            CommonUtils.toast("取单成功");
            onRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Actions are matched by exact string; any other action is ignored.
        if ("StationActivity0.editOrders".equals(messageEvent.action)) {
            adapter.setClickViewsListener(this);
            llSelectBar.setVisibility(View.VISIBLE);
            changeSelect();
        } else if ("StationActivity.cancelEdit".equals(messageEvent.action)) {
            for (CampusOrder order : orders) {
                order.setIsSelected(0);
            }
            adapter.setClickViewsListener(null);
            adapter.notifyDataSetChanged();
            llSelectBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
