/*
 * Binds a list of TransCourier records into rows showing each courier's name and order total, and
 * forwards a tap on a row to the IRecyclerViewItemClick listener with that row's position.
 */
package com.evsatro.transit.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.evsatro.listener.IRecyclerViewItemClick;
import com.evsatro.transit.model.TransCourier;

import java.util.List;

public class SortingStaffAdapter extends RecyclerView.Adapter<SortingStaffAdapter.ViewHolder> {

    private List<TransCourier> mDatas;
    private IRecyclerViewItemClick listener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sorting_staff, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvName.setText(mDatas.get(position).getCourier_name());
        holder.tvOrderTotal.setText(mDatas.get(position).getOrder_total());
        // The listener is called here without a null check, so setIRecyclerViewItemClick has to
        // run before a row can be tapped.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(position));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Stores the caller's list by reference; it must be set before getItemCount is first called,
     * and later changes to it show after a notify call.
     */
    public void setDatas(List<TransCourier> mDatas) {
        this.mDatas = mDatas;
    }

    public void setIRecyclerViewItemClick(IRecyclerViewItemClick listener) {
        this.listener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto;
        TextView tvName, tvOrderTotal;

        ViewHolder(View view) {
            super(view);
            ivPhoto = view.findViewById(R.id.iv_photo);
            tvName = view.findViewById(R.id.tv_name);
            tvOrderTotal = view.findViewById(R.id.tv_order_total);
        }
    }
}
