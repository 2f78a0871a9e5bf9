package com.evsatro.normalMode.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.application.RunFastApplication;
import com.evsatro.base.BaseFragment;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.Order;
import com.evsatro.normalMode.activities.OrderDetailNorActivity;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import kale.ui.view.dialog.EasyDialog;

import okhttp3.Call;

/**
 * Lists collected orders and lets the user tick several of them, then posts the ticked ids in one
 * batch request. Selection state lives on each Order as isSelected, where 1 means selected and 0
 * means not.
 */
public class ReceivedOrdersFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private Adapter adapter;
    private CheckBox cbAllSelect;
    private TextView tvNum;
    private Button btnConfirm;
    private LinearLayout llNoOrder;
    private LinearLayout llSelectAll;
    /**
     * Kept in step with the list by changeSelect. The select-all row reads it to decide whether to
     * tick or clear every order.
     */
    private boolean isSelectAll = false;

    private List<Order> orders = new ArrayList<>();

    @Override
    protected void initViews(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_received_orders, container, false);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(mActivity));
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW);
        // Measures the refresh layout before its first layout pass, so that setRefreshing(true) in
        // onRefresh has a sized indicator to show.
        mRefreshLayout.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        cbAllSelect = view.findViewById(R.id.cb_all_select);
        tvNum = view.findViewById(R.id.tv_num);
        btnConfirm = view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(
                v -> {
                    confirm();
                });
        llNoOrder = view.findViewById(R.id.ll_no_order);
        // The empty-state view doubles as a retry button.
        llNoOrder.setOnClickListener(
                v -> {
                    onRefresh();
                });
        llSelectAll = view.findViewById(R.id.ll_select_all);
        // This handler uses the adapter assigned in initVariables, so that must run before the row
        // can be clicked.
        llSelectAll.setOnClickListener(
                v -> {
                    if (!isSelectAll) {
                        for (Order item : orders) {
                            item.setIsSelected(1);
                        }
                    } else {
                        for (Order item : orders) {
                            item.setIsSelected(0);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    changeSelect();
                });
    }

    /**
     * The adapter reads the fragment's own orders list. Every change to that list in this class is
     * followed by notifyDataSetChanged.
     */
    @Override
    protected void initVariables() {
        adapter = new Adapter();
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Reloads every time the fragment becomes visible, so the list always comes from the server,
     * not from a cached copy.
     */
    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        if (isVisibleToUser) {
            onRefresh();
        }
    }

    @Override
    protected void fetchData() {}

    /**
     * Set by changeSelect: 1 only when the list is non-empty and every order is selected.
     */
    private int allSelect = 1;

    private void getOrders() {
        OkHttpUtils.get()
                .url(UrlConstants.LIST_COLLECT_ORDERS)
                .headers(CommonUtils.getHeader())
                .tag(ReceivedOrdersFragment.class)
                .build()
                .execute(
                        new JSONCallBack() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Both callbacks stop the spinner first, so it never stays on
                                // after a reply or an error.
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
                                if (response.getInteger("code") != 200) {
                                    CommonUtils.toast(response.getString("message"));
                                } else {
                                    // Notifying right after clear keeps the adapter's count
                                    // matching the list before it is refilled. The old Order
                                    // objects are dropped, so their selections are not carried
                                    // into the new list.
                                    orders.clear();
                                    adapter.notifyDataSetChanged();
                                    orders.addAll(
                                            JSON.parseArray(
                                                    response.getString("data"), Order.class));
                                    adapter.notifyDataSetChanged();
                                    if (orders.size() == 0) {
                                        llNoOrder.setVisibility(View.VISIBLE);
                                    } else {
                                        llNoOrder.setVisibility(View.GONE);
                                    }
                                    // Recounts the selection against the new list, which updates
                                    // the checkbox and the count label.
                                    changeSelect();
                                }
                            }
                        });
    }

    /**
     * Does nothing but show a toast unless at least one order is selected, and sends nothing until
     * the dialog is confirmed.
     */
    private void confirm() {
        boolean isSelect = false;
        for (Order order : orders) {
            if (order.getIsSelected() == 1) {
                isSelect = true;
                break;
            }
        }
        if (isSelect == false) {
            CommonUtils.toast("请选择订单");
            return;
        }

        new EasyDialog.Builder(mActivity)
                .setTitle("送达订单")
                .setMessage("确认送达所选订单么？")
                .setPositiveButton(
                        "确认送达",
                        (dialog, which) -> {
                            dialog.dismiss();
                            showProgressDialog();
                            StringBuilder sb = new StringBuilder();
                            for (Order item : orders) {
                                if (item.getIsSelected() == 1) {
                                    sb.append(item.getOrder_id());
                                    sb.append(",");
                                }
                            }
                            // A refresh while the dialog was open may have cleared the selection.
                            if (sb.length() == 0) {
                                dismissProgressDialog();
                                CommonUtils.toast("请选择订单");
                                return;
                            }
                            // Removes the trailing comma; for example, ids 12 and 15 give "12,15".
                            sb.deleteCharAt(sb.length() - 1);
                            String orderIds = sb.toString();
                            OkHttpUtils.post()
                                    .url(UrlConstants.BATCH_OVER_ORDERS)
                                    .headers(CommonUtils.getHeader())
                                    .tag(ReceivedOrdersFragment.class)
                                    .addParams("order_ids", orderIds)
                                    .build()
                                    .execute(
                                            new JSONCallBack() {
                                                @Override
                                                public void onError(Call call, Exception e, int id) {
                                                    dismissProgressDialog();
                                                    CommonUtils.toast("网络异常");
                                                }

                                                @Override
                                                public void onResponse(
                                                        JSONObject response, int id) {
                                                    dismissProgressDialog();
                                                    if (response == null) {
                                                        CommonUtils.toast("网络异常");
                                                        return;
                                                    }
                                                    // getIntValue treats a missing code as 0, so a reply
                                                    // without a code is shown as a failure message.
                                                    if (response.getIntValue("code") != 200) {
                                                        CommonUtils.toast(
                                                                response.getString("message"));
                                                    } else {
                                                        CommonUtils.toast("送达成功");
                                                        // A successful batch reloads the list instead of
                                                        // editing it locally.
                                                        onRefresh();
                                                    }
                                                }
                                            });
                        })
                .setNegativeButton("放弃", (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    public void onRefresh() {
        mRefreshLayout.setRefreshing(true);
        getOrders();
    }

    public void onItemClick(int index) {
        Intent intent = new Intent(mActivity, OrderDetailNorActivity.class);
        intent.putExtra("order_id", orders.get(index).getOrder_id());
        startActivity(intent);
    }

    public void onSelect(int index) {
        // Toggles the flag: 0 becomes 1, and any other value becomes 0.
        orders.get(index).setIsSelected(orders.get(index).getIsSelected() == 0 ? 1 : 0);
        adapter.notifyDataSetChanged();
        changeSelect();
    }

    /**
     * Recomputes the selected count and the select-all state from scratch, so the order in which
     * calls happen cannot leave them stale.
     */
    private void changeSelect() {
        allSelect = 1;
        int selectNum = 0;
        for (Order order : orders) {
            if (order.getIsSelected() == 1) {
                selectNum++;
            } else {
                allSelect = 0;
            }
        }
        // An empty list must not show the select-all box as ticked.
        if (orders.size() == 0) {
            allSelect = 0;
        }

        if (allSelect != 0 && selectNum != 0) {
            cbAllSelect.setChecked(true);
            isSelectAll = true;
        } else {
            cbAllSelect.setChecked(false);
            isSelectAll = false;
        }
        tvNum.setText("（已勾选：" + String.valueOf(selectNum) + "单）");
    }

    private class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_received, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            // The click handlers capture this bind-time position. That stays correct because every
            // list change calls notifyDataSetChanged, which binds the rows again.
            Order item = orders.get(position);
            holder.tvOrderMark.setVisibility(
                    TextUtils.isEmpty(item.getOrder_mark()) ? View.GONE : View.VISIBLE);
            holder.tvOrderMark.setText(
                    TextUtils.isEmpty(item.getOrder_mark()) ? "-" : item.getOrder_mark());
            holder.tvOrderFrom.setVisibility(
                    TextUtils.isEmpty(item.getOrder_from()) ? View.GONE : View.VISIBLE);
            holder.tvOrderFrom.setText(item.getOrder_from());
            holder.tvMerchantName.setText(item.getGet_name());
            // The name is left out when it is empty; otherwise it is separated from the phone
            // number by three spaces.
            holder.tvNameAndTel.setText(
                    TextUtils.isEmpty(item.getCustomer_name())
                            ? item.getCustomer_tel()
                            : item.getCustomer_name() + "   " + item.getCustomer_tel());
            holder.tvAddress.setText(item.getCustomer_address());
            holder.itemView.setOnClickListener(
                    v -> {
                        onItemClick(position);
                    });
            holder.rlSelect.setOnClickListener(
                    v -> {
                        onSelect(position);
                    });
            if (item.getIsSelected() == 1) {
                holder.ivSelect.setBackgroundDrawable(
                        RunFastApplication.getAppInstance()
                                .getResources()
                                .getDrawable(R.drawable.bg_corner_25dp_blue));
            } else {
                holder.ivSelect.setBackgroundDrawable(
                        RunFastApplication.getAppInstance()
                                .getResources()
                                .getDrawable(R.drawable.bg_corner_25dp_grey));
            }
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvOrderMark;
            TextView tvOrderFrom;
            TextView tvMerchantName;
            LinearLayout ll1;
            TextView tvStationName;
            TextView tvKepName;
            TextView tvNameAndTel;
            TextView tvAddress;
            TextView tvAbnormalDesc;
            ImageView ivSelect;
            RelativeLayout rlSelect;
            ImageView ivException;

            public ViewHolder(View itemView) {
                super(itemView);
                tvOrderMark = itemView.findViewById(R.id.tv_order_mark);
                tvOrderFrom = itemView.findViewById(R.id.tv_order_from);
                tvMerchantName = itemView.findViewById(R.id.tv_merchant_name);
                ll1 = itemView.findViewById(R.id.ll_1);
                tvNameAndTel = itemView.findViewById(R.id.tv_name_and_tel);
                tvStationName = itemView.findViewById(R.id.tv_station_name);
                tvKepName = itemView.findViewById(R.id.tv_kep_name);
                tvAddress = itemView.findViewById(R.id.tv_address);
                tvAbnormalDesc = itemView.findViewById(R.id.tv_abnormal_desc);
                ivSelect = itemView.findViewById(R.id.iv_select);
                rlSelect = itemView.findViewById(R.id.rl_select);
                ivException = itemView.findViewById(R.id.iv_exception);
            }
        }
    }
}
