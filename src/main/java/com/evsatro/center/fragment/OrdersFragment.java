/*
 * Shows a pull-to-refresh list of center orders loaded for one list type, lets the user narrow it
 * by tags and check orders, then hands the checked orders to batch transfer, batch send or batch
 * notify flows. getOrders loads the list and notifyOrders replaces centerOrders and unchecks every
 * order. The filter methods rebuild the list from the loaded orders and then check every match.
 * isFilter switches the adapter's rows between a tap-to-check mode and a normal mode with detail,
 * edit-tag and call actions. checkSelectedCount recounts checks after each change, posts the count
 * on EventBus and swaps the batch icon, while other screens trigger reloads and batch notify
 * through EventBus messages.
 */
package com.evsatro.center.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.google.common.base.Joiner;
import com.evsatro.base.BaseFragment;
import com.evsatro.center.activity.BatchSendOrderToCustomerActivity;
import com.evsatro.center.activity.BatchSendOrderToStationActivity;
import com.evsatro.center.activity.BatchTransferActivity;
import com.evsatro.center.activity.OrderInfoActivity;
import com.evsatro.center.dialog.BatchSendOrderDialog;
import com.evsatro.center.dialog.ChangeTagDialog;
import com.evsatro.center.dialog.TagFilterDialog;
import com.evsatro.center.model.CenterOrder;
import com.evsatro.center.model.Tag;
import com.evsatro.global.GlobalVariables;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.MessageEvent;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.evsatro.views.TagView.TagContainerLayout;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens for pulls on the refresh layout and for taps on the filter icon, the batch icon and the
 * empty-list view; onClick tells these taps apart by view id.
 */
public class OrdersFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private ImageView ivFilter;
    private ImageView ivBatch;
    private LinearLayout llNoOrder;
    private LinearLayout llBottomBar;
    /**
     * Backing list for the adapter. It holds either the full server list or, after filtering, only
     * the matching orders, and each order's selected flag is the check state shown in filter mode.
     */
    private List<CenterOrder> centerOrders = new ArrayList<>();
    private Adapter adapter;
    /**
     * List type read from the arguments and sent as the "type" request parameter. Type 1 also
     * shows the bottom bar and the edit-tag button, and it is the only type that answers
     * batch-notify events.
     */
    private int type;
    /**
     * Tags of the current filter, passed on to the batch transfer screen; after "filter all" it
     * holds every tag from GlobalVariables.
     */
    private ArrayList<Tag> filterTags = new ArrayList<>();
    /**
     * True while a tag filter is applied. A successful reload sets it back to false, and the
     * adapter reads it on each bind to pick the row mode.
     */
    private boolean isFilter = false;
    /**
     * Icon pairs indexed by state: index 0 is the off image and index 1 the on image, for both
     * this array and batchImgs.
     */
    private int[] filterImgs = new int[2];
    private int[] batchImgs = new int[2];

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_center_orders, container, false);
        // The registration here pairs with the unregister in onDestroy; the two Subscribe methods
        // can be called only between them.
        EventBus.getDefault().register(this);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        llNoOrder = view.findViewById(R.id.ll_no_order);
        llBottomBar = view.findViewById(R.id.ll_bottom_bar);
        ivFilter = view.findViewById(R.id.iv_filter);
        ivFilter.setOnClickListener(this);
        ivBatch = view.findViewById(R.id.iv_batch);
        ivBatch.setOnClickListener(this);
        llNoOrder.setOnClickListener(this);
        mRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(mActivity));
        mRefreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW);
        mRefreshLayout.measure(0, 0);
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initVariables() {
        // Bundle.getInt returns 0 when "type" is absent, while a fragment created without
        // arguments would throw here.
        type = getArguments().getInt("type");
        // The adapter is attached here, so this must run after initViews has found mRecyclerView.
        adapter = new Adapter();
        mRecyclerView.setAdapter(adapter);
        if (type == 1) {
            llBottomBar.setVisibility(View.VISIBLE);
        } else {
            llBottomBar.setVisibility(View.GONE);
        }
        filterImgs[0] = R.drawable.filter_off;
        filterImgs[1] = R.drawable.filter_on;
        // In transfer mode (is_transfer == 1) the batch icon uses the transfer images, and batch()
        // asks for a transfer confirmation instead of offering send choices.
        if (GlobalVariables.INSTANCE.getUser().getIs_transfer() == 1) {// 中转模式
            batchImgs[0] = R.drawable.batch_transfer_off;
            batchImgs[1] = R.drawable.batch_transfer_on;
        } else {
            batchImgs[0] = R.drawable.batch_send_off;
            batchImgs[1] = R.drawable.batch_send_on;
        }
        // Both icons start off; filterState and checkSelectedCount switch them later.
        ivFilter.setImageResource(filterImgs[0]);
        ivBatch.setImageResource(batchImgs[0]);
    }

    @Override
    protected void fetchData() {
        // The first load goes through onRefresh so the spinner shows while the request runs.
        onRefresh();
    }

    private void getOrders() {
        // Requests the list for this fragment's type; each callback stops the spinner before
        // anything else, so it does not stay on after an error.
        OkHttpUtils.get().url(UrlConstants.GET_CENTER_ORDER_LIST).headers(CommonUtils.getHeader()).tag(OrdersFragment.class)
                .addParams("type", String.valueOf(type))
                .build().execute(new JSONCallBack() {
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
                if (response.getIntValue("code") != 200) {
                    CommonUtils.toast(response.getString("message"));
                } else {
                    // A successful load ends any filter: the icon turns off, rows return to normal
                    // mode on the rebind, and notifyOrders unchecks every order.
                    filterState(false);
                    JSONObject object = response.getJSONObject("data");
                    // The orders sit in data.list as a JSON array, parsed here into CenterOrder
                    // objects.
                    List<CenterOrder> orders = JSON.parseArray(object.getString("list"), CenterOrder.class);
                    notifyOrders(orders);
                }
            }
        });
    }

    /**
     * Replaces the displayed list and unchecks every order. Callers must pass a collection other
     * than centerOrders, because it is cleared before the copy. An empty result shows the no-order
     * view and posts a checked count of 0.
     */
    private void notifyOrders(Collection<? extends CenterOrder> orders) {
        centerOrders.clear();
        // This notify runs while the list is empty, so the adapter drops the old rows before the
        // new ones are added.
        adapter.notifyDataSetChanged();
        centerOrders.addAll(orders);
        if (centerOrders.isEmpty()) {
            llNoOrder.setVisibility(View.VISIBLE);
            checkSelectedCount();
        } else {
            llNoOrder.setVisibility(View.GONE);
            for (CenterOrder order : centerOrders) {
                order.setSelected(false);
            }
            checkSelectedCount();
            adapter.notifyDataSetChanged();
        }
    }

    private void filterOrder() {
        // The callback either filters by the chosen tags or keeps all orders, and it dismisses the
        // dialog only after the list has been rebuilt.
        TagFilterDialog dialog = TagFilterDialog.newInstance(null);
        dialog.setITagFilter(new TagFilterDialog.ITagFilter() {
            @Override
            public void onFilter(List<Tag> selectTags) {
                filterOrders(selectTags);
                dialog.dismiss();
            }

            @Override
            public void onFilterAll() {
                filterAll();
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), "TagFilterDialog");
    }

    /**
     * Keeps an order if it carries any one of the chosen tags. Example: orders A{t1}, B{t2},
     * C{t1,t2} with chosen tags {t1} leave A and C. With tags {t1,t2}, C matches twice but is
     * stored once because result is a set. notifyOrders then unchecks them all, the loop below
     * checks each kept order, and a count of 2 or 3 is posted.
     */
    private void filterOrders(List<Tag> selectTags) {
        filterState(true);
        filterTags.clear();
        filterTags.addAll(selectTags);
        // Because the result is a HashSet, the rows then follow the set's iteration order rather
        // than the server's order.
        Set<CenterOrder> result = new HashSet<>();
        for (CenterOrder o : centerOrders) {
            for (Tag tag : filterTags) {
                if (isMatchTag(o, tag.getTag_id())) {
                    result.add(o);
                }
            }
        }
        notifyOrders(result);
        // Every order left after filtering starts checked, so the batch action covers all matches
        // unless the user unchecks some rows.
        for (CenterOrder o : centerOrders) {
            o.setSelected(true);
        }
        checkSelectedCount();
    }

    /**
     * Keeps every loaded order. It passes a copy because notifyOrders clears centerOrders before
     * adding, then checks them all, and filterTags ends up holding every global tag.
     */
    private void filterAll() {
        filterState(true);
        filterTags.clear();
        filterTags.addAll(GlobalVariables.INSTANCE.getTags());
        notifyOrders(new HashSet<>(centerOrders));
        for (CenterOrder o : centerOrders) {
            o.setSelected(true);
        }
        checkSelectedCount();
    }

    /**
     * Sets only the flag and the filter icon; rows change mode when the adapter next rebinds,
     * which notifyOrders triggers.
     */
    private void filterState(boolean filter) {
        isFilter = filter;
        if (isFilter) {
            ivFilter.setImageResource(filterImgs[1]);
        } else {
            ivFilter.setImageResource(filterImgs[0]);
        }
    }

    /**
     * Recounts the checked orders and posts the count as a "selectOrderNum" MessageEvent. For
     * example, 3 checked orders post 3 and turn the batch icon on, while 0 turns it off.
     */
    private void checkSelectedCount() {
        int selectedCount = 0;
        for (CenterOrder o : centerOrders) {
            if (o.isSelected()) {
                selectedCount++;
            }
        }
        EventBus.getDefault().post(new MessageEvent("selectOrderNum", selectedCount));
        if (selectedCount > 0) {
            ivBatch.setImageResource(batchImgs[1]);
        } else {
            ivBatch.setImageResource(batchImgs[0]);
        }
    }

    /**
     * Tag ids are compared with Objects.equals, so two null ids count as equal; an order with an
     * empty tag list never matches, and getTags() must not return null.
     */
    private boolean isMatchTag(CenterOrder order, String tag_id) {
        for (Tag tag : order.getTags()) {
            if (Objects.equals(tag.getTag_id(), tag_id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reached from onClick only when at least one order is checked.
     */
    private void batch() {
        if (GlobalVariables.INSTANCE.getUser().getIs_transfer() == 1) {
            new AlertDialog.Builder(mActivity)
                    .setTitle("提示")
                    .setMessage("请确认手上订单是否已对应转出，转出后无法撤回")
                    .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                    .setPositiveButton("确认中转", (dialog, which) -> {
                        batchTransfer();
                        dialog.dismiss();
                    })
                    .show();
        } else {
            // The checked count goes to BatchSendOrderDialog under "selectedCount". Each of its
            // two choices collects the checked ids again at the moment it is picked.
            int selectOrderCount = 0;
            for (CenterOrder o : centerOrders) {
                if (o.isSelected()) {
                    selectOrderCount++;
                }
            }
            Bundle data = new Bundle();
            data.putInt("selectedCount", selectOrderCount);
            BatchSendOrderDialog dialog = BatchSendOrderDialog.newInstance(data);
            dialog.setIBatchSendOrder(new BatchSendOrderDialog.IBatchSendOrder() {
                @Override
                public void onSendCustomer() {
                    batchSendOrderToCustomer();
                }

                @Override
                public void onSendStation() {
                    batchSendOrderToStation();
                }
            });
            dialog.show(getChildFragmentManager(), "BatchSendOrderDialog");
        }
    }

    /**
     * Collects checked order ids in list order and starts BatchTransferActivity with them and with
     * the current filter tags.
     */
    private void batchTransfer() {
        ArrayList<String> orderIds = new ArrayList<>();
        for (CenterOrder o : centerOrders) {
            if (o.isSelected()) {
                orderIds.add(o.getId());
            }
        }
        Intent intent = new Intent(mActivity, BatchTransferActivity.class);
        intent.putStringArrayListExtra("orderIds", orderIds);
        intent.putParcelableArrayListExtra("filterTags", filterTags);
        startActivity(intent);
    }

    /**
     * Collects ids the same way as batchTransfer but sends no filter tags; the customer-send
     * screen receives only the ids.
     */
    private void batchSendOrderToCustomer() {
        ArrayList<String> orderIds = new ArrayList<>();
        for (CenterOrder o : centerOrders) {
            if (o.isSelected()) {
                orderIds.add(o.getId());
            }
        }
        Intent intent = new Intent(mActivity, BatchSendOrderToCustomerActivity.class);
        intent.putStringArrayListExtra("orderIds", orderIds);
        startActivity(intent);
    }

    /**
     * Same id collection as for the customer send, opening the station-send screen instead.
     */
    private void batchSendOrderToStation() {
        ArrayList<String> orderIds = new ArrayList<>();
        for (CenterOrder o : centerOrders) {
            if (o.isSelected()) {
                orderIds.add(o.getId());
            }
        }
        Intent intent = new Intent(mActivity, BatchSendOrderToStationActivity.class);
        intent.putStringArrayListExtra("orderIds", orderIds);
        startActivity(intent);
    }

    /**
     * Sends all checked ids in one comma-joined "order_ids" field; ids "12" and "15" become
     * "12,15". The list is not reloaded after success.
     */
    private void batchNotifyCustomer() {
        List<String> orderIds = new ArrayList<>();
        for (CenterOrder o : centerOrders) {
            if (o.isSelected()) {
                orderIds.add(o.getId());
            }
        }
        String ids = Joiner.on(",").join(orderIds);
        // Each callback dismisses the progress dialog before showing its toast.
        showProgressDialog();
        OkHttpUtils.post().url(UrlConstants.FOCUS_CUSTOMER_GET_NOTIFY)
                .headers(CommonUtils.getHeader())
                .addParams("order_ids", ids)
                .build().execute(new JSONCallBack() {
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
                } else {
                    CommonUtils.toast("通知成功");
                }
            }
        });
    }

    /**
     * Copies the order's current tags into a new list and passes them to the dialog under
     * "selectTags".
     */
    private void changeTag(int position) {
        Bundle data = new Bundle();
        ArrayList<Tag> orderTags = new ArrayList<>();
        orderTags.addAll(centerOrders.get(position).getTags());
        data.putParcelableArrayList("selectTags", orderTags);
        ChangeTagDialog changeTagDialog = ChangeTagDialog.newInstance(data);
        String orderId = centerOrders.get(position).getId();
        changeTagDialog.setIChangeTag(tagIds -> {
            // Uses the id read when the dialog opened, as the list may have reloaded since.
            changeTag(orderId, tagIds);
            changeTagDialog.dismiss();
        });
        changeTagDialog.show(getChildFragmentManager(), "ChangeTagDialog");
    }

    /**
     * Sends the new tag ids comma-joined, so an empty selection sends an empty string. On success
     * the whole list reloads, which also clears any filter.
     */
    private void changeTag(String order_id, List<String> tag_ids) {
        showProgressDialog();
        OkHttpUtils.post().url(UrlConstants.CHANGE_TAG).headers(CommonUtils.getHeader())
                .addParams("order_id", order_id)
                .addParams("tag_ids", Joiner.on(",").join(tag_ids))
                .build().execute(new JSONCallBack() {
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
                } else {
                    CommonUtils.toast("修改成功");
                    onRefresh();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Shows the spinner before requesting, so reloads started from the empty view, the filter
        // icon or events look the same as a pull.
        mRefreshLayout.setRefreshing(true);
        getOrders();
    }

    @Override
    public void onClick(View v) {
        // Tapping the filter icon while filtered reloads the list, which is how a filter is
        // cleared; otherwise it opens the tag dialog.
        switch (v.getId()) {
            case R.id.ll_no_order:
                onRefresh();
                break;
            case R.id.iv_filter:
                if (isFilter) {
                    onRefresh();
                } else {
                    filterOrder();
                }
                break;
            case R.id.iv_batch:
                // The batch icon acts only when some order is checked; otherwise a toast asks the
                // user to filter by tag and pick orders.
                boolean hasSelectOrder = false;
                for (CenterOrder o : centerOrders) {
                    if (o.isSelected()) {
                        hasSelectOrder = true;
                        break;
                    }
                }
                if (hasSelectOrder) {
                    batch();
                } else {
                    CommonUtils.toast("请筛选标签并选择订单");
                }
                break;
        }
    }

    /**
     * Any screen can reload this list by posting a "refreshCenterOrder" MessageEvent. MAIN
     * delivery lets onRefresh touch the views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshCenterOrder(MessageEvent messageEvent) {
        if ("refreshCenterOrder".equals(messageEvent.action)) {
            onRefresh();
        }
    }

    /**
     * Runs after a "batchNotifyCustomer" event. The count in the prompt comes from the event, but
     * the request is built from the orders checked at confirm time. Only the in-hand list (type 1)
     * notifies.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void batchNotifyCustomer(MessageEvent messageEvent) {
        if (type == 1 && Objects.equals("batchNotifyCustomer", messageEvent.action)) {
            new AlertDialog.Builder(mActivity)
                    .setTitle("提示")
                    .setMessage("是否批量通知" + messageEvent.i + "位用户取单")
                    .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                    .setPositiveButton("发起通知", (dialog, which) -> {
                        batchNotifyCustomer();
                        dialog.dismiss();
                    })
                    .show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The unregister here pairs with the register in initViews.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds rows straight from centerOrders; click lambdas capture the position and order as they
     * were at bind time.
     */
    private class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_center_order, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            CenterOrder o = centerOrders.get(position);
            // Type "1" orders show the QR mark and sequence and hide the address. Type "2" orders
            // show "#" plus the order mark, so mark 7 shows "#7", and also show the customer
            // address.
            if ("1".equals(o.getType())) {
                holder.llQrMark.setVisibility(View.VISIBLE);
                holder.llOrderMark.setVisibility(View.GONE);
                holder.llCustomerAddress.setVisibility(View.GONE);
                holder.tvSuquence.setText(o.getSuquence());
            } else if ("2".equals(o.getType())) {
                holder.llQrMark.setVisibility(View.GONE);
                holder.llOrderMark.setVisibility(View.VISIBLE);
                holder.llCustomerAddress.setVisibility(View.VISIBLE);
                holder.tvOrderMark.setText(String.format("#%s", o.getOrder_mark()));
                holder.tvCustomerAddress.setText(o.getCustomer_address());
            }
            // The collection icon shows only when is_collect equals 1.
            if (o.getIs_collect() == 1) {
                holder.ivCollection.setVisibility(View.VISIBLE);
            } else {
                holder.ivCollection.setVisibility(View.GONE);
            }
            holder.tvMerchantName.setText(o.getMerchant_name());
            // An empty or null phone hides the phone row.
            if (TextUtils.isEmpty(o.getTel())) {
                holder.llTel.setVisibility(View.GONE);
            } else {
                holder.llTel.setVisibility(View.VISIBLE);
                holder.tvTel.setText(o.getTel());
            }
            // Status "1" or "2" labels the time as receipt time, and any other status labels it as
            // delivery time; getStatus() must not be null here.
            if (o.getStatus().equals("1") || o.getStatus().equals("2")) {
                holder.tvStatus.setText("收单时间");
            } else {
                holder.tvStatus.setText("送达时间");
            }
            // Tag names are shown in the order getTags returns them.
            List<String> tags = new ArrayList<>();
            for (Tag tag : o.getTags()) {
                tags.add(tag.getTag_name());
            }
            holder.tagLayout.setTags(tags);
            holder.tvUpdateTime.setText(o.getUpdate_time());
            // In filter mode the row shows a check mark. Tapping the row toggles the order's flag,
            // recounts and redraws every row.
            if (isFilter) {
                holder.ivSelect.setVisibility(View.VISIBLE);
                if (o.isSelected()) {
                    holder.ivSelect.setImageResource(R.drawable.selected_on);
                } else {
                    holder.ivSelect.setImageResource(R.drawable.selected_off);
                }
                holder.itemView.setOnClickListener(v -> {
                    centerOrders.get(position).setSelected(!centerOrders.get(position).isSelected());
                    checkSelectedCount();
                    adapter.notifyDataSetChanged();
                });
                // A recycled row must not keep the edit-tag and phone actions of an earlier bind.
                holder.btnEditTag.setOnClickListener(null);
                holder.llCustomerTel.setOnClickListener(null);
                holder.llCustomerTel.setClickable(false);
            } else {
                // In normal mode, tapping the row opens OrderInfoActivity with the order's qr_id,
                // edit-tag opens the tag dialog and the phone row dials the number.
                holder.ivSelect.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(v -> {
                    Intent intent = new Intent(mActivity, OrderInfoActivity.class);
                    intent.putExtra("qr_id", o.getQr_id());
                    startActivity(intent);
                });
                holder.btnEditTag.setOnClickListener(v -> changeTag(position));
                holder.llCustomerTel.setOnClickListener(v -> CommonUtils.call(mActivity, o.getTel()));
            }
            // The edit-tag button is shown only for type 1, in either row mode.
            if (type == 1) {
                holder.btnEditTag.setVisibility(View.VISIBLE);
            } else {
                holder.btnEditTag.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return centerOrders.size();
        }

        /**
         * Holds the views looked up once per inflated row, so rebinding skips findViewById.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvMerchantName;
            TextView tvSuquence;
            LinearLayout llQrMark;
            TextView tvOrderMark;
            LinearLayout llOrderMark;
            View noCustomerAddressView;
            TextView tvTel;
            LinearLayout llCustomerTel;
            LinearLayout llTel;
            TextView tvCustomerAddress;
            LinearLayout llCustomerAddress;
            TextView tvStatus;
            TextView tvUpdateTime;
            ImageView ivCollection;
            TagContainerLayout tagLayout;
            ImageButton btnEditTag;
            ImageView ivSelect;

            ViewHolder(View itemView) {
                super(itemView);
                tvMerchantName = itemView.findViewById(R.id.tv_merchant_name);
                tvSuquence = itemView.findViewById(R.id.tv_suquence);
                llQrMark = itemView.findViewById(R.id.ll_qr_mark);
                tvOrderMark = itemView.findViewById(R.id.tv_order_mark);
                llOrderMark = itemView.findViewById(R.id.ll_order_mark);
                noCustomerAddressView = itemView.findViewById(R.id.no_customer_address_view);
                tvTel = itemView.findViewById(R.id.tv_tel);
                llCustomerTel = itemView.findViewById(R.id.ll_customer_tel);
                llTel = itemView.findViewById(R.id.ll_tel);
                tvCustomerAddress = itemView.findViewById(R.id.tv_customer_address);
                llCustomerAddress = itemView.findViewById(R.id.ll_customer_address);
                tvStatus = itemView.findViewById(R.id.tv_status);
                tvUpdateTime = itemView.findViewById(R.id.tv_update_time);
                ivCollection = itemView.findViewById(R.id.iv_collection);
                tagLayout = itemView.findViewById(R.id.tag_layout);
                btnEditTag = itemView.findViewById(R.id.btn_edit_tag);
                ivSelect = itemView.findViewById(R.id.iv_select);
            }
        }
    }
}
