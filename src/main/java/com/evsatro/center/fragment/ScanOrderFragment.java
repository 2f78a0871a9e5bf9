/*
 * Shows a fixed list of scan results from the orders argument, each with its trade number, code
 * and reason text coloured by success. The list is copied once in initVariables and never changes
 * afterwards, so the empty view is set once and the adapter only reads orders.
 */
package com.evsatro.center.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsatro.base.BaseFragment;
import com.evsatro.center.model.ScanResultOrder;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.example.runfastpeisong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 连续扫码的结果列表（参数 orders）：订单号、二维码和结果（失败时为原因）
 */
public class ScanOrderFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private View llNoOrder;
    /**
     * A local copy of the argument list; it is also the adapter's data.
     */
    private List<ScanResultOrder> orders = new ArrayList<>();

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_scan_order, container, false);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(mActivity));
        llNoOrder = view.findViewById(R.id.ll_no_order);
    }

    @Override
    protected void initVariables() {
        List<ScanResultOrder> list = getArguments().getParcelableArrayList("orders");
        // A missing orders argument leaves the list empty, which shows the no-order view.
        if (list != null) {
            orders.addAll(list);
        }
        // Shown only when the list is empty.
        llNoOrder.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
        mRecyclerView.setAdapter(new Adapter());
    }

    @Override
    protected void fetchData() {

    }

    private class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scan_order, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ScanResultOrder order = orders.get(position);
            // An empty or null trade number shows "-".
            holder.tvOrderNum.setText("订单号：" + (TextUtils.isEmpty(order.getTradeNo()) ? "-" : order.getTradeNo()));
            holder.tvCode.setText("二维码：" + order.getCode());
            holder.tvReason.setText(order.getReasonDesc());
            // Opaque ARGB colours: one for successful results, another for failed ones.
            holder.tvReason.setTextColor(order.isSuc() ? 0xFF43A047 : 0xFFE53935);
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvOrderNum;
            TextView tvCode;
            TextView tvReason;

            ViewHolder(View itemView) {
                super(itemView);
                tvOrderNum = itemView.findViewById(R.id.tv_order_num);
                tvCode = itemView.findViewById(R.id.tv_code);
                tvReason = itemView.findViewById(R.id.tv_reason);
            }
        }
    }
}
