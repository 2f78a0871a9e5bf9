/*
 * Binds a list of TransOrder records into sorting-order rows and routes taps on each row to
 * callbacks. onBindViewHolder fills each row from the order at its position and attaches click
 * handlers that read the same list again when tapped. Select and mark-basket taps are checked
 * against the order's state before they reach the OnClickViews callbacks, while a tap on the rest
 * of the row goes to the IRecyclerViewItemClick listener. setDatas has to run before the
 * RecyclerView asks for the item count, and setClickViewsListener before any checked tap is
 * forwarded.
 */
package com.evsatro.transit.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.evsatro.application.RunFastApplication;
import com.evsatro.listener.IRecyclerViewItemClick;
import com.evsatro.transit.model.TransOrder;
import com.evsatro.util.CommonUtils;

import java.util.List;

public class SortingOrderAdapter extends RecyclerView.Adapter<SortingOrderAdapter.ViewHolder> {

    /**
     * Held by reference as passed to setDatas; getItemCount and every bind and click read the
     * caller's list.
     */
    private List<TransOrder> mDatas;
    IRecyclerViewItemClick listener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sorting_order, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Appending an empty string turns a null mark or name into the text "null" rather than
        // passing null to setText.
        holder.tvId.setText(mDatas.get(position).getOrder_mark() + "");
        holder.tvMerchantName.setText(mDatas.get(position).getGet_name() + "");
        holder.tvNameAndTel.setText(String.format("%s    %s", mDatas.get(position).getCustomer_name(), mDatas.get(position).getCustomer_tel()));

        // Exactly one of the zone label and the mark-basket button is shown: the zone when the
        // order has a kep with a non-empty name, otherwise the button. For example, a kep whose
        // name is empty shows the button, just as a missing kep does.
        if (mDatas.get(position).getKep() != null) {
            if (mDatas.get(position).getKep().getKep_name().isEmpty()){
                holder.tvZone.setVisibility(View.GONE);
                holder.btnMarkBasket.setVisibility(View.VISIBLE);
            }else {
                holder.tvZone.setVisibility(View.VISIBLE);
                holder.tvZone.setText(mDatas.get(position).getKep().getKep_name());
                holder.btnMarkBasket.setVisibility(View.GONE);
            }
        }else {
            holder.tvZone.setVisibility(View.GONE);
            holder.btnMarkBasket.setVisibility(View.VISIBLE);
        }
        holder.tvAddress.setText(mDatas.get(position).getCustomer_address() + "");
        // Only a value of 1 draws the green background; 0 or any other value draws the grey one.
        if (mDatas.get(position).getIsSelected() == 1) {
            holder.ivSelect.setBackgroundDrawable(RunFastApplication.getAppInstance().getResources().getDrawable(R.drawable.bg_corner_25dp_green));
        } else {
            holder.ivSelect.setBackgroundDrawable(RunFastApplication.getAppInstance().getResources().getDrawable(R.drawable.bg_corner_25dp_grey));
        }

        // The exception icon shows only when abnormal_status is exactly the string "1".
        if (mDatas.get(position).getAbnormal_status().equals("1")) {
            holder.ivException.setVisibility(View.VISIBLE);
        } else {
            holder.ivException.setVisibility(View.GONE);
        }

        // Checks run in order at tap time: an abnormal order only shows a toast, even if it
        // already has a basket; a normal order with a named kep is forwarded to onSelect; anything
        // else shows a different toast.
        holder.rlSelect.setOnClickListener(v -> {
            if (mDatas.get(position).getAbnormal_status().equals("1")) {
                CommonUtils.toast("请先解除异常订单");
            } else if (mDatas.get(position).getKep() != null && !mDatas.get(position).getKep().getKep_name().isEmpty() ) {
                onClickViews.onSelect(position);
            } else  {
                CommonUtils.toast("请先标记中转筐");
            }
        });

        // Abnormal orders are blocked in the same way here; any other order is forwarded to
        // onMarkBasket whether or not it already has a kep.
        holder.btnMarkBasket.setOnClickListener(v -> {
            if (mDatas.get(position).getAbnormal_status().equals("1")) {
                CommonUtils.toast("请先解除异常订单");
            } else {
                onClickViews.onMarkBasket(position);
            }
        });

        // A tap elsewhere on the row goes to the IRecyclerViewItemClick listener, if one is set,
        // separate from the select and mark-basket callbacks.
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

    public void setDatas(List<TransOrder> mDatas) {
        this.mDatas = mDatas;
    }

    public void setIRecyclerViewItemClick(IRecyclerViewItemClick listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvId, tvMerchantName;
        ImageView ivException;
        LinearLayout ll1;
        TextView tvNameAndTel, tvAddress;
        RelativeLayout rlSelect;
        ImageView ivSelect;
        Button btnMarkBasket;
        TextView tvZone;

        public ViewHolder(View view) {
            super(view);
            tvId = view.findViewById(R.id.tv_id);
            tvMerchantName = view.findViewById(R.id.tv_merchant_name);
            ivException = view.findViewById(R.id.iv_exception);
            ll1 = view.findViewById(R.id.ll_1);
            tvNameAndTel = view.findViewById(R.id.tv_name_and_tel);
            tvAddress = view.findViewById(R.id.tv_address);
            ivSelect = view.findViewById(R.id.iv_select);
            rlSelect = view.findViewById(R.id.rl_select);
            btnMarkBasket = view.findViewById(R.id.btn_mark_basket);
            tvZone = view.findViewById(R.id.tv_zone);
        }
    }

    /**
     * Callbacks for the two checked actions; each receives the position captured when the row was
     * bound.
     */
    public interface OnClickViews {
        void onSelect(int position);

        void onMarkBasket(int position);
    }

    OnClickViews onClickViews;

    public void setClickViewsListener(OnClickViews onClickViews) {
        this.onClickViews = onClickViews;
    }
}
