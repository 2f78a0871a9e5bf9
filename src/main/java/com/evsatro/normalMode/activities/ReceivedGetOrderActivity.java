/*
 * Lists the orders returned by the collected-orders endpoint, lets the user tick any subset, and
 * posts the ticked ids in one batch request to mark them delivered. A pull to refresh, a tap on
 * the empty placeholder, fetchData and a successful batch post all go through onRefresh, which
 * shows the spinner and calls getOrders to replace the shared orders list in place. Selection
 * lives on each Order as an isSelected flag of 1 or 0. The select-all row, the per-row toggle and
 * the loader all end by calling changeSelect, which rebuilds the count label and the isSelectAll
 * flag from that list.
 */
package com.evsatro.normalMode.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.application.RunFastApplication;
import com.evsatro.base.BaseActivity;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.Order;
import com.evsatro.normalMode.fragments.ReceivedOrdersFragment;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import kale.ui.view.dialog.EasyDialog;

import okhttp3.Call;

public class ReceivedGetOrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Kept in step with the list by changeSelect; the select-all row reads it to decide whether to
     * tick or clear every order.
     */
    private boolean isSelectAll = false;
    private ImageButton btnBack;
    private TextView tvTitle;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private LinearLayout llNoOrder;
    private CheckBox cbAllSelect;
    private TextView tvNum;
    private Button btnConfirm;
    private LinearLayout llSelectAll;
    private Adapter adapter;
    /**
     * Backing data of the adapter, shared by the loader, the selection handlers and confirm; it is
     * cleared and refilled in place so the adapter keeps the same reference.
     */
    private List<Order> orders = new ArrayList<>();
    private int allSelect = 1;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_received_get_order);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener((View v) -> {
            finish();
        });
        tvTitle = findViewById(R.id.tv_title);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
        mRefreshLayout = findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW);
        mRefreshLayout.measure(0, 0);
        llNoOrder = findViewById(R.id.ll_no_order);
        // The empty-state panel also works as a retry button.
        llNoOrder.setOnClickListener((View v) -> {
            onRefresh();
        });
        cbAllSelect = findViewById(R.id.cb_all_select);
        tvNum = findViewById(R.id.tv_num);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener((View v) -> {
            confirm();
        });
        llSelectAll = findViewById(R.id.ll_select_all);
        llSelectAll.setOnClickListener((View v) -> {
            // Chooses from the isSelectAll value left by the last changeSelect: any partial
            // selection counts as not all, so with 3 of 5 ticked a tap ticks all 5, and only a tap
            // with all 5 ticked clears them. The adapter used below is created in initVariables,
            // so this needs that call to have run.
            if (!isSelectAll) {
                for (Order order : orders) {
                    order.setIsSelected(1);
                }
            } else {
                for (Order order : orders) {
                    order.setIsSelected(0);
                }
            }
            adapter.notifyDataSetChanged();
            changeSelect();
        });
        tvTitle.setText("已收订单");
    }

    @Override
    protected void initVariables() {
        // Uses mRecyclerView, so initView must have run before this.
        adapter = new Adapter();
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void fetchData() {
        onRefresh();
    }

    /**
     * On success it replaces the list; on a network error, a null body or a non-200 code it only
     * stops the spinner and toasts, leaving the previous orders on screen.
     */
    private void getOrders() {
        OkHttpUtils.get()
                .url(UrlConstants.LIST_COLLECT_ORDERS)
                .headers(CommonUtils.getHeader())
                .tag(ReceivedOrdersFragment.class)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mRefreshLayout.setRefreshing(false);
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        // The spinner is stopped before any check so that every outcome, including
                        // a null body, ends the refresh.
                        mRefreshLayout.setRefreshing(false);
                        if (response == null) {
                            CommonUtils.toast("网络异常");
                            return;
                        }
                        // A code other than 200 shows the server's message and keeps the current
                        // list.
                        if (response.getInteger("code") != 200) {
                            CommonUtils.toast(response.getString("message"));
                        } else {
                            // Old entries and their isSelected flags are dropped, so the selection
                            // is rebuilt from the freshly parsed orders.
                            orders.clear();
                            adapter.notifyDataSetChanged();
                            List<Order> list = JSON.parseArray(response.getString("data"), Order.class);
                            orders.addAll(list);
                            adapter.notifyDataSetChanged();
                            if (orders.size() == 0) {
                                llNoOrder.setVisibility(View.VISIBLE);
                            } else {
                                llNoOrder.setVisibility(View.GONE);
                            }
                            // Recomputes the counter and select-all box for the new list; an empty
                            // list shows 0 and unchecks the box.
                            changeSelect();
                        }
                    }
                });
    }

    /**
     * Stops with a toast when nothing is ticked; otherwise asks for confirmation before posting.
     */
    private void confirm() {
        boolean isSelected = false;
        for (Order order : orders) {
            if (order.getIsSelected() == 1) {
                isSelected = true;
            }
        }
        if (!isSelected) {
            CommonUtils.toast("请选择订单");
            return;
        }

        new EasyDialog.Builder(this)
                .setTitle("送达订单")
                .setMessage("确认送达所选订单么？")
                .setPositiveButton("确认送达", (DialogInterface dialog, int which) -> {
                    dialog.dismiss();
                    showProgressDialog();
                    // Joins the ticked ids with commas and strips the trailing one, so ids 12 and
                    // 15 become "12,15".
                    StringBuilder sb = new StringBuilder();
                    for (Order order : orders) {
                        if (order.getIsSelected() == 1) {
                            sb.append(order.getOrder_id());
                            sb.append(",");
                        }
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    String orderIds = sb.toString();
                    OkHttpUtils.post()
                            .url(UrlConstants.BATCH_OVER_ORDERS)
                            .headers(CommonUtils.getHeader())
                            .tag(ReceivedOrdersFragment.class)
                            .addParams("order_ids", orderIds)
                            .build()
                            .execute(new JSONCallBack() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    dismissProgressDialog();
                                    CommonUtils.toast("网络异常");
                                }

                                @Override
                                public void onResponse(JSONObject response, int id) {
                                    dismissProgressDialog();
                                    if (response == null) {
                                        CommonUtils.toast("网络异常");
                                        return;
                                    }
                                    // getIntValue gives 0 for a missing code, which lands in this
                                    // failure branch.
                                    if (response.getIntValue("code") != 200) {
                                        CommonUtils.toast(response.getString("message"));
                                        return;
                                    }

                                    CommonUtils.toast("送达成功");
                                    // Reloads from the server, which also recomputes the selection
                                    // counter through getOrders.
                                    onRefresh();
                                }
                            });

                })
                .setNegativeButton("放弃", (DialogInterface dialog, int which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Single entry point for every reload: the pull gesture, the empty-panel tap, fetchData and a
     * successful batch post.
     */
    @Override
    public void onRefresh() {
        mRefreshLayout.setRefreshing(true);
        getOrders();
    }

    /**
     * Reads rows straight from the activity's orders list and sends row taps and selection taps
     * back to the activity by position.
     */
    private class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_received, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Order order = orders.get(position);
            // Both the mark and the source label hang on the order mark, so the source is shown
            // only when a mark is present.
            holder.tvOrderMark.setVisibility(TextUtils.isEmpty(order.getOrder_mark()) ? View.GONE : View.VISIBLE);
            holder.tvOrderMark.setText(TextUtils.isEmpty(order.getOrder_mark()) ? "-" : order.getOrder_mark());
            holder.tvOrderFrom.setVisibility(TextUtils.isEmpty(order.getOrder_mark()) ? View.GONE : View.VISIBLE);
            holder.tvOrderFrom.setText(order.getOrder_from());
            holder.tvMerchantName.setText(order.getGet_name());
            // Shows the name and phone separated by three spaces, or the phone alone when the name
            // is empty.
            holder.tvNameAndTel.setText(TextUtils.isEmpty(order.getCustomer_name()) ? order.getCustomer_tel() : order.getCustomer_name() + "   " + order.getCustomer_tel());
            holder.tvAddress.setText(order.getCustomer_address());
            // The listeners capture the position at bind time; every selection change calls
            // notifyDataSetChanged, which rebinds them.
            holder.itemView.setOnClickListener((View v) -> {
                onItemClick(position);
            });
            holder.rlSelect.setOnClickListener((View v) -> {
                onSelect(position);
            });

            // A blue background marks a ticked order, a grey one an unticked order.
            if (order.getIsSelected() == 1) {
                holder.ivSelect.setBackgroundDrawable(RunFastApplication.getAppInstance().getResources().getDrawable(R.drawable.bg_corner_25dp_blue));
            } else {
                holder.ivSelect.setBackgroundDrawable(RunFastApplication.getAppInstance().getResources().getDrawable(R.drawable.bg_corner_25dp_grey));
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
            TextView tvNameAndTel;
            TextView tvStationName;
            TextView tvKepName;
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

    /**
     * Opens the detail screen, passing the order's id under the extra name order_id.
     */
    public void onItemClick(int position) {
        Intent it = new Intent(this, OrderDetailNorActivity.class);
        it.putExtra("order_id", orders.get(position).getOrder_id());
        startActivity(it);
    }

    /**
     * Flips the flag between 0 and 1, redraws the list and updates the counter.
     */
    public void onSelect(int position) {
        orders.get(position).setIsSelected(orders.get(position).getIsSelected() == 0 ? 1 : 0);
        adapter.notifyDataSetChanged();
        changeSelect();
    }

    /**
     * Counts the ticked orders and sets allSelect to 0 at the first unticked one; an empty list
     * also forces 0. For example, 2 of 3 ticked gives a count of 2 and an unchecked box, while 3
     * of 3 checks the box and sets isSelectAll, which makes the next select-all tap clear
     * everything.
     */
    private void changeSelect() {
        allSelect = 1;
        int count = 0;
        for (Order order : orders) {
            if (order.getIsSelected() == 1) {
                count++;
            } else {
                allSelect = 0;
            }
        }
        if (orders.size() == 0) allSelect = 0;
        if (allSelect == 0 || count == 0) {
            cbAllSelect.setChecked(false);
            isSelectAll = false;
        } else {
            cbAllSelect.setChecked(true);
            isSelectAll = true;
        }
        tvNum.setText("（已勾选：" + String.valueOf(count) + "单）");

    }
}
