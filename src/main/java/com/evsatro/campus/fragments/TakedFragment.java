/*
 * Loads the orders and kep tags for one station from the server, keeps the full order list in
 * campusOrdersAll and the tag-filtered subset in campusOrdersShow, and renders the subset through
 * the inner TakedAdapter. Refreshes run on pull-to-refresh, on tapping the empty view, whenever
 * the fragment becomes visible, and after each successful submission. In normal mode a row opens
 * the detail screen or submits that single order. Edit mode is switched on and off by EventBus
 * messages; it shows selection markers and a bottom bar whose confirm button submits the selected
 * shown orders in one request. After each change to selection or to the shown list, changeSelect
 * recomputes the selected count and the select-all checkbox.
 */
package com.evsatro.campus.fragments;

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
import com.evsatro.campus.activities.OrderDetailActivity;
import com.evsatro.campus.model.CampusOrder;
import com.evsatro.campus.model.Kep;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.MessageEvent;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.evsatro.views.FlowLayout.FlowLayout;
import com.evsatro.views.FlowLayout.TagAdapter;
import com.evsatro.views.FlowLayout.TagFlowLayout;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
* @ClassName: TakedFragment
* @Description: 取单-已取单
*/
public class TakedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {


    private RecyclerView mRecyclerView;
    private TakedAdapter adapter;
    private SwipeRefreshLayout mRefreshLayout;
    private String station_id = "";
    /**
     * Every order from the last successful load; tag filtering copies from this list.
     */
    private List<CampusOrder> campusOrdersAll = new ArrayList<>();
    /**
     * The list the adapter reads directly, since TakedAdapter keeps this same instance; it is
     * cleared and refilled in place and never reassigned, so the adapter sees each change after a
     * notify.
     */
    private List<CampusOrder> campusOrdersShow = new ArrayList<>();
    private TagFlowLayout flowLayout;
    /**
     * Tag data for the flow layout; after a load with at least one kep, index 0 holds the
     * synthetic entry with id -1 that stands for all orders.
     */
    private List<Kep> keps = new ArrayList<>();
    private TagAdapter tagAdapter;
    /**
     * Read by onBindViewHolder to choose between selection markers and send buttons; set only by
     * the two EventBus handlers.
     */
    private boolean isEditMode = false;
    private CheckBox cbAllSelect;
    private TextView tvNum;
    private LinearLayout llSelectBar;
    private Button btnConfirm;
    private LinearLayout llNoOrder;
    private LinearLayout llSelectAll;
    /**
     * Mirrors the checkbox state that changeSelect last set, and tells the select-all click
     * whether to select or to clear.
     */
    private boolean isSelectAll = false;
    /**
     * Scratch flag for changeSelect: 1 while every countable shown order is selected, 0 otherwise;
     * reset at the start of each call.
     */
    private int allSelect = 1;

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_taked, container, false);
        // Registers for the editOrders and cancelEdit events; those handlers run on the main
        // thread, so they can touch views directly.
        EventBus.getDefault().register(this);
        flowLayout = view.findViewById(R.id.flow_layout);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(mActivity));
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW);
        mRefreshLayout.measure(0, 0);
        cbAllSelect = view.findViewById(R.id.cb_all_select);
        tvNum = view.findViewById(R.id.tv_num);
        llSelectBar = view.findViewById(R.id.ll_select_bar);
        btnConfirm = view.findViewById(R.id.btn_confirm);
        // Batch submission; confirm itself rejects an empty selection.
        btnConfirm.setOnClickListener(view -> confirm());
        llNoOrder = view.findViewById(R.id.ll_no_order);
        // The empty-state view doubles as a retry button.
        llNoOrder.setOnClickListener(view -> onRefresh());
        llSelectAll = view.findViewById(R.id.ll_select_all);
        // Select-all marks only normal orders that have a kep name. Deselect clears every shown order.
        // changeSelect then decides the box state from the result.
        llSelectAll.setOnClickListener(view -> {
            if (!isSelectAll) {
                for (CampusOrder campusOrder : campusOrdersShow) {
                    // These are the same three conditions changeSelect uses to count an order, so
                    // after a select-all every countable order is selected and the box turns
                    // checked; if no shown order qualifies, num stays 0, the box stays unchecked,
                    // and the next click tries to select again.
                    if (campusOrder.getKep() != null && !TextUtils.isEmpty(campusOrder.getKep().getKep_name()) && !campusOrder.getAbnormal_status().equals("1")) {
                        campusOrder.setIsSelected(1);
                    }
                }
            } else {
                for (CampusOrder campusOrder : campusOrdersShow) {
                    campusOrder.setIsSelected(0);
                }
            }
            adapter.notifyDataSetChanged();
            changeSelect();
        });
    }

    @Override
    protected void initVariables() {
        // Requires the fragment to have been created with a station_id argument, because
        // getArguments() returns null otherwise and this call would throw. Also relies on
        // initViews having already set mRecyclerView and flowLayout.
        station_id = getArguments().getString("station_id");
        // The adapter is handed campusOrdersShow itself, which is why the network and filter code
        // mutate that list rather than replacing it.
        adapter = new TakedAdapter(campusOrdersShow);
        mRecyclerView.setAdapter(adapter);
        tagAdapter = new TagAdapter<Kep>(keps) {

            @Override
            public View getView(FlowLayout parent, int position, Kep kep) {
                // Each tag is a fresh TextView inflated from the tv_selector layout and labelled
                // with the kep name.
                TextView tv = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.tv_selector,
                        flowLayout, false);
                tv.setText(kep.getKep_name());
                return tv;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);
                // Filters by kep id: the -1 sentinel copies every order, and any other id keeps
                // only orders whose getKep_id matches. For example, with orders of kep ids A, B, A
                // and tag A chosen, two orders are shown.
                String kep_id = keps.get(position).getKep_id();
                campusOrdersShow.clear();
                if (kep_id.equals("-1")) {
                    campusOrdersShow.addAll(campusOrdersAll);
                } else {
                    for (CampusOrder campusOrder : campusOrdersAll) {
                        if (campusOrder.getKep_id().equals(kep_id)) {
                            campusOrdersShow.add(campusOrder);
                        }
                    }
                }
                // Switching tags clears selection on the newly shown orders, so the count and
                // checkbox start from zero for that filter.
                for (CampusOrder campusOrder : campusOrdersShow) {
                    campusOrder.setIsSelected(0);
                }
                adapter.notifyDataSetChanged();
                changeSelect();
            }
        };
        // Only one tag can be active at a time, which matches the single-id filter in onSelected.
        flowLayout.setMaxSelectCount(1);
        flowLayout.setAdapter(tagAdapter);
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean isInitView) {
        super.onVisibleToUserChanged(isVisibleToUser, isInitView);
        // Reloads each time the fragment comes into view; fetchData is empty, so loading is driven
        // from here.
        if (isVisibleToUser) {
            onRefresh();
        }
    }

    @Override
    protected void fetchData() {

    }

    @Override
    public void onRefresh() {
        // Shows the spinner explicitly so that taps on the empty view and programmatic refreshes
        // look like a pull; both callbacks of getTakedOrders hide it again.
        mRefreshLayout.setRefreshing(true);
        getTakedOrders();
    }

    /**
     * Fetches the station's data; a successful reply must carry code 200 and a data object with a
     * keps array and an orders array.
     */
    private void getTakedOrders() {
        OkHttpUtils
                .get()
                .url(UrlConstants.GET_GET_ORDERS)
                .headers(CommonUtils.getHeader())
                .tag(WaitTakeFragment.class)
                .addParams("station_id", station_id)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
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
                        // A non-200 code shows the server's message and leaves the current lists
                        // untouched.
                        if (response.getIntValue("code") != 200) {
                            CommonUtils.toast(response.getString("message"));
                            return;
                        }
                        JSONObject data = response.getJSONObject("data");
                        campusOrdersShow.clear();
                        campusOrdersAll.clear();
                        keps.clear();
                        // keps is refilled in place so the tag adapter keeps working on the same
                        // list.
                        keps.addAll(JSON.parseArray(data.getString("keps"), Kep.class));
                        // The all tag is prepended and preselected only when the server returned
                        // at least one kep; with none, the tag row is left empty while every order
                        // is still shown below.
                        if (keps.size() > 0) {
                            keps.add(0, new Kep("-1", "全部"));
                            tagAdapter.notifyDataChanged();
                            tagAdapter.setSelectedList(0);
                        } else {
                            tagAdapter.notifyDataChanged();
                        }
                        campusOrdersAll.clear();
                        campusOrdersShow.clear();
                        // Each reload shows the full list whatever tag was active before, and
                        // replaces the order objects, so any earlier selection is dropped.
                        campusOrdersAll.addAll(JSON.parseArray(data.getString("orders"), CampusOrder.class));
                        campusOrdersShow.addAll(campusOrdersAll);
                        adapter.notifyDataSetChanged();
                        // The empty view depends on the full list, not on the shown subset.
                        if (campusOrdersAll.size() == 0) {
                            llNoOrder.setVisibility(View.VISIBLE);
                        } else {
                            llNoOrder.setVisibility(View.GONE);
                        }
                        // Recomputes the count and checkbox for the new data.
                        changeSelect();
                    }
                });
    }

    /**
     * Counts selected orders among the shown ones that are countable, meaning not abnormal and
     * having a kep name. Example: the shown orders are one abnormal, one countable selected and
     * one countable unselected; num becomes 1 and allSelect 0, so the box is unchecked and the
     * label shows 1. If both countable orders were selected, num is 2, allSelect stays 1 and the
     * box is checked.
     */
    private void changeSelect() {
        allSelect = 1;
        int num = 0;
        for (CampusOrder campusOrder : campusOrdersShow) {
            if (campusOrder.getAbnormal_status().equals("1")) {
                // abnormal orders are not counted
            } else if (campusOrder.getKep() == null || TextUtils.isEmpty(campusOrder.getKep().getKep_name())) {
                // orders without a kep are not counted
            } else if (campusOrder.getIsSelected() == 1) {
                num++;
            } else {
                allSelect = 0;
            }
        }
        // Without this check an empty list would leave allSelect at 1.
        if (campusOrdersShow.size() == 0) {
            allSelect = 0;
        }
        // Requiring num above zero keeps the box unchecked when no shown order is countable.
        if (allSelect == 0 || num == 0) {
            cbAllSelect.setChecked(false);
            isSelectAll = false;
        } else {
            cbAllSelect.setChecked(true);
            isSelectAll = true;
        }
        tvNum.setText("（已勾选：" + num + "单）");
    }

    /**
     * Submits the selected orders in the shown list as a single request.
     */
    private void confirm() {
        boolean hasSelect = false;
        // This check and the id collection look only at the isSelected flag, so every marked shown
        // order is sent, including ones that changeSelect leaves out of its count.
        for (CampusOrder campusOrder : campusOrdersShow) {
            if (campusOrder.getIsSelected() == 1) {
                hasSelect = true;
            }
        }
        if (!hasSelect) {
            CommonUtils.toast("请选择订单");
            return;
        }
        showProgressDialog();
        StringBuilder orderIds = new StringBuilder();
        for (CampusOrder campusOrder : campusOrdersShow) {
            if (campusOrder.getIsSelected() == 1) {
                orderIds.append(campusOrder.getOrder_id()).append(",");
            }
        }
        // Drops the trailing comma; the hasSelect check guarantees that at least one id was
        // appended, so the builder is never empty here. Ids 12 and 15 give "12,15".
        orderIds.deleteCharAt(orderIds.length() - 1);
        String order_ids = orderIds.toString();
        showProgressDialog();
        OkHttpUtils
                .post()
                .url(UrlConstants.SEND_STATION_CUSTOMER)
                .headers(CommonUtils.getHeader())
                .tag(TakedFragment.class)
                .addParams("station_id", station_id)
                .addParams("order_ids", order_ids)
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
                        if (response.getIntValue("code") != 200) {
                            CommonUtils.toast(response.getString("message"));
                            return;
                        }
                        CommonUtils.toast("取单成功");
                        // The reload replaces the list, so submitted orders drop out and selection
                        // is cleared.
                        onRefresh();
                    }
                });
    }

    /**
     * Position is the index into campusOrdersShow captured when the row was bound.
     */
    public void onItemClick(int position) {
        Intent intent = new Intent(mActivity, OrderDetailActivity.class);
        intent.putExtra("order_id", campusOrdersShow.get(position).getOrder_id());
        startActivity(intent);
    }

    /**
     * Submits one order through the same endpoint and parameters as confirm, with order_ids
     * holding a single id and no comma.
     */
    public void onSend(int position) {
        showProgressDialog();
        OkHttpUtils
                .post()
                .url(UrlConstants.SEND_STATION_CUSTOMER)
                .headers(CommonUtils.getHeader())
                .tag(TakedFragment.class)
                .addParams("station_id", station_id)
                .addParams("order_ids", campusOrdersShow.get(position).getOrder_id())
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
                        if (response.getIntValue("code") != 200) {
                            CommonUtils.toast(response.getString("message"));
                            return;
                        }
                        CommonUtils.toast("取单成功");
                        onRefresh();
                    }
                });
    }

    public void onSelect(int position) {
        // Toggles the flag: 0 becomes 1, and any other value counts as selected and becomes 0.
        campusOrdersShow.get(position).setIsSelected(campusOrdersShow.get(position).getIsSelected() == 0 ? 1 : 0);
        // A full rebind is needed so the row's marker drawable reflects the new flag.
        adapter.notifyDataSetChanged();
        changeSelect();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editOrders(MessageEvent messageEvent) {
        // Both handlers receive every MessageEvent; each acts only when the action matches its
        // exact name and ignores all others.
        if (messageEvent.action.equals("StationActivity1.editOrders")) {
            isEditMode = true;
            adapter.notifyDataSetChanged();
            changeSelect();
            // Shows the bar that holds the checkbox, the count and the confirm button.
            llSelectBar.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancelEdit(MessageEvent messageEvent) {
        if (messageEvent.action.equals("StationActivity.cancelEdit")) {
            // Leaving edit mode clears selection on the shown orders before the rebind hides the
            // markers.
            for (CampusOrder campusOrder : campusOrdersShow) {
                campusOrder.setIsSelected(0);
            }
            isEditMode = false;
            adapter.notifyDataSetChanged();
            changeSelect();
            llSelectBar.setVisibility(View.GONE);
        }
    }

    /**
     * Renders campusOrdersShow; each row's layout depends on the outer isEditMode flag, and its
     * click handlers call back into the fragment.
     */
    public class TakedAdapter extends RecyclerView.Adapter<TakedAdapter.ViewHolder> {
        private List<CampusOrder> mDatas;

        public TakedAdapter(List<CampusOrder> datas) {
            this.mDatas = datas;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_taked, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            final CampusOrder campusOrder = mDatas.get(i);
            // The index is captured for the click lambdas; it stays valid because every list
            // change in the fragment is followed by notifyDataSetChanged, which rebinds the rows.
            final int position = i;
            viewHolder.tvOrderMark.setVisibility(TextUtils.isEmpty(campusOrder.getOrder_mark()) ? View.GONE : View.VISIBLE);
            viewHolder.tvOrderMark.setText(TextUtils.isEmpty(campusOrder.getOrder_mark()) ? "-" : campusOrder.getOrder_mark());
            viewHolder.tvOrderFrom.setVisibility(TextUtils.isEmpty(campusOrder.getOrder_from()) ? View.GONE : View.VISIBLE);
            viewHolder.tvOrderFrom.setText(campusOrder.getOrder_from());
            viewHolder.tvMerchantName.setText(campusOrder.getGet_name());
            // With no customer name only the phone number is shown; otherwise name and phone are
            // joined by three spaces.
            viewHolder.tvNameAndTel.setText(TextUtils.isEmpty(campusOrder.getCustomer_name()) ? campusOrder.getCustomer_tel() :
                    campusOrder.getCustomer_name() + "   " + campusOrder.getCustomer_tel());
            viewHolder.tvAddress.setText(campusOrder.getCustomer_address());
            // Only status "1" shows the abnormal description; the same test blocks selecting and
            // sending the order.
            if (campusOrder.getAbnormal_status().equals("1")) {
                viewHolder.tvAbnormalDesc.setVisibility(View.VISIBLE);
                viewHolder.tvAbnormalDesc.setText(campusOrder.getAbnormal_desc());
            } else {
                viewHolder.tvAbnormalDesc.setVisibility(View.GONE);
            }
            // Station and kep labels are hidden when the nested object or its name is missing;
            // visibility is set on every branch because row views are recycled.
            if (campusOrder.getStation() != null) {
                if (!TextUtils.isEmpty(campusOrder.getStation().getStation_name())) {
                    viewHolder.tvStationName.setVisibility(View.VISIBLE);
                    viewHolder.tvStationName.setText(campusOrder.getStation().getStation_name());
                } else {
                    viewHolder.tvStationName.setVisibility(View.GONE);
                }
            } else {
                viewHolder.tvStationName.setVisibility(View.GONE);
            }
            if (campusOrder.getKep() != null) {
                if (!TextUtils.isEmpty(campusOrder.getKep().getKep_name())) {
                    viewHolder.tvKepName.setVisibility(View.VISIBLE);
                    viewHolder.tvKepName.setText(campusOrder.getKep().getKep_name());
                } else {
                    viewHolder.tvKepName.setVisibility(View.GONE);
                }
            } else {
                viewHolder.tvKepName.setVisibility(View.GONE);
            }
            // Edit mode hides both send buttons, shows the selection marker coloured by
            // isSelected, and routes taps on the row and on the marker to onSelect, refusing
            // abnormal orders.
            if (isEditMode) {
                viewHolder.btnSend1.setVisibility(View.GONE);
                viewHolder.btnSend.setVisibility(View.GONE);
                viewHolder.rlSelect.setVisibility(View.VISIBLE);
                if (campusOrder.getIsSelected() == 1) {
                    viewHolder.ivSelect.setBackgroundDrawable(RunFastApplication.getAppInstance().getResources().getDrawable(R.drawable.bg_corner_25dp_blue));
                } else {
                    viewHolder.ivSelect.setBackgroundDrawable(RunFastApplication.getAppInstance().getResources().getDrawable(R.drawable.bg_corner_25dp_grey));
                }
                viewHolder.itemView.setOnClickListener(view -> {
                    if (campusOrder.getAbnormal_status().equals("1")) {
                        CommonUtils.toast("请先解除异常");
                        return;
                    }
                    onSelect(position);
                });
                viewHolder.rlSelect.setOnClickListener(view -> {
                    if (campusOrder.getAbnormal_status().equals("1")) {
                        CommonUtils.toast("请先解除异常");
                        return;
                    }
                    onSelect(position);
                });
            } else {
                viewHolder.btnSend1.setVisibility(View.VISIBLE);
                viewHolder.btnSend.setVisibility(View.VISIBLE);
                viewHolder.rlSelect.setVisibility(View.GONE);
                // Normal mode opens the detail screen on a row tap.
                viewHolder.itemView.setOnClickListener(view -> onItemClick(position));
            }
            // Bound in both modes, though the button is visible only outside edit mode; abnormal
            // orders are refused before onSend.
            viewHolder.btnSend.setOnClickListener(view -> {
                if (campusOrder.getAbnormal_status().equals("1")) {
                    CommonUtils.toast("请先解除异常");
                    return;
                }
                onSend(position);
            });
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvOrderMark;
            TextView tvOrderFrom;
            TextView tvMerchantName;
            TextView tvStationName;
            TextView tvKepName;
            LinearLayout ll1;
            TextView tvNameAndTel;
            TextView tvAddress;
            TextView tvAbnormalDesc;
            ImageView ivSelect;
            RelativeLayout rlSelect;
            Button btnSend;
            Button btnSend1;
            ImageView ivException;

            /**
             * Looks up each child view once per inflated row, so binding only has to set values.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                tvOrderMark = itemView.findViewById(R.id.tv_order_mark);
                tvOrderFrom = itemView.findViewById(R.id.tv_order_from);
                tvMerchantName = itemView.findViewById(R.id.tv_merchant_name);
                tvStationName = itemView.findViewById(R.id.tv_station_name);
                tvKepName = itemView.findViewById(R.id.tv_kep_name);
                ll1 = itemView.findViewById(R.id.ll_1);
                tvNameAndTel = itemView.findViewById(R.id.tv_name_and_tel);
                tvAddress = itemView.findViewById(R.id.tv_address);
                tvAbnormalDesc = itemView.findViewById(R.id.tv_abnormal_desc);
                ivSelect = itemView.findViewById(R.id.iv_select);
                rlSelect = itemView.findViewById(R.id.rl_select);
                btnSend = itemView.findViewById(R.id.btn_send);
                btnSend1 = itemView.findViewById(R.id.btn_send1);
                ivException = itemView.findViewById(R.id.iv_exception);
            }
        }
    }
}
