/*
 * Binds CampusOrder rows into item_campus_merchant_order and routes taps to two optional
 * listeners. Row taps go to IRecyclerViewItemClick whenever one is set; the select icon and
 * mark-station button appear only once an OnClickViews is set, and both refuse abnormal orders
 * with a toast before calling it. The adapter keeps the caller's list object, so callers change
 * that list and then notify.
 */
package com.evsatro.campus.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsatro.campus.model.CampusOrder;
import com.evsatro.listener.IRecyclerViewItemClick;
import com.evsatro.util.CommonUtils;
import com.example.runfastpeisong.R;

import java.util.List;

/**
 * 商家订单列表：订单号、顾客、地址、站点和筐；已标记筐的订单可勾选，未标记的显示“标记站点”。
 * 没有设置 OnClickViews 时只显示订单，不能勾选和标记
 */
public class MerchantOrderAdapter extends RecyclerView.Adapter<MerchantOrderAdapter.ViewHolder> {

    /**
     * Callbacks for the two edit controls; each receives the position the row was bound at.
     */
    public interface OnClickViews {
        void onMarkStation(int position);

        void onSelect(int position);
    }

    private List<CampusOrder> mDatas;
    private IRecyclerViewItemClick listener;
    private OnClickViews onClickViews;

    public MerchantOrderAdapter(List<CampusOrder> mDatas) {
        this.mDatas = mDatas;
    }

    public void setIRecyclerViewItemClick(IRecyclerViewItemClick listener) {
        this.listener = listener;
    }

    public void setClickViewsListener(OnClickViews onClickViews) {
        this.onClickViews = onClickViews;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_campus_merchant_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CampusOrder order = mDatas.get(position);
        // An order is abnormal only when abnormal_status is exactly "1"; hasKep needs a kep with a
        // non-empty name and decides which edit control the row offers.
        boolean abnormal = "1".equals(order.getAbnormal_status());
        boolean hasKep = order.getKep() != null && !TextUtils.isEmpty(order.getKep().getKep_name());
        // Example: mark 12 shows "#12"; a null or empty mark shows "-".
        holder.tvOrderMark.setText(TextUtils.isEmpty(order.getOrder_mark()) ? "-" : "#" + order.getOrder_mark());
        holder.tvMerchantName.setText(order.getGet_name());
        // Without a customer name only the phone is shown; otherwise name, three spaces, phone.
        holder.tvNameAndTel.setText(TextUtils.isEmpty(order.getCustomer_name()) ? order.getCustomer_tel()
                : order.getCustomer_name() + "   " + order.getCustomer_tel());
        holder.tvAddress.setText(order.getCustomer_address());
        // Example: station A with kep B gives "A  B"; no station and no kep give an empty string.
        holder.tvStation.setText((order.getStation() == null ? "" : order.getStation().getStation_name())
                + (hasKep ? "  " + order.getKep().getKep_name() : ""));
        holder.tvAbnormalDesc.setVisibility(abnormal ? View.VISIBLE : View.GONE);
        holder.tvAbnormalDesc.setText(order.getAbnormal_desc());
        // Both controls are set on every bind because recycled holders keep the visibility of the
        // row they showed before.
        if (onClickViews == null) {
            holder.ivSelect.setVisibility(View.GONE);
            holder.btnMarkStation.setVisibility(View.GONE);
        } else {
            // Exactly one control shows: the select icon for orders with a kep, the mark button
            // for those without.
            holder.ivSelect.setVisibility(hasKep ? View.VISIBLE : View.GONE);
            // isSelected 1 is drawn as selected; any other value as not selected.
            holder.ivSelect.setImageResource(order.getIsSelected() == 1 ? R.drawable.selected_on : R.drawable.selected_off);
            holder.btnMarkStation.setVisibility(hasKep ? View.GONE : View.VISIBLE);
            holder.ivSelect.setOnClickListener(v -> {
                if (abnormal) {
                    CommonUtils.toast("请先解除异常");
                    return;
                }
                onClickViews.onSelect(position);
            });
            holder.btnMarkStation.setOnClickListener(v -> {
                if (abnormal) {
                    CommonUtils.toast("请先解除异常");
                    return;
                }
                onClickViews.onMarkStation(position);
            });
        }
        // Row taps are reported whether or not the edit controls are on.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvOrderMark;
        TextView tvMerchantName;
        TextView tvNameAndTel;
        TextView tvAddress;
        TextView tvStation;
        TextView tvAbnormalDesc;
        ImageView ivSelect;
        Button btnMarkStation;

        ViewHolder(View itemView) {
            super(itemView);
            tvOrderMark = itemView.findViewById(R.id.tv_order_mark);
            tvMerchantName = itemView.findViewById(R.id.tv_merchant_name);
            tvNameAndTel = itemView.findViewById(R.id.tv_name_and_tel);
            tvAddress = itemView.findViewById(R.id.tv_address);
            tvStation = itemView.findViewById(R.id.tv_station);
            tvAbnormalDesc = itemView.findViewById(R.id.tv_abnormal_desc);
            ivSelect = itemView.findViewById(R.id.iv_select);
            btnMarkStation = itemView.findViewById(R.id.btn_mark_station);
        }
    }
}
