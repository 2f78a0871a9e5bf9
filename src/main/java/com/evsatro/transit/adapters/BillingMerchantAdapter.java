/*
 * RecyclerView adapter over TransMerchant rows that shows each merchant's name and shows a letter
 * header only on the first row of each run of equal first letters. The list therefore has to be
 * sorted by first letter, as TransMerchant.compareTo does, for each letter to head exactly one
 * group. Taps report the row position to the IRecyclerViewItemClick listener. The mark icon is
 * hidden here and left to subclasses.
 */
package com.evsatro.transit.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsatro.listener.IRecyclerViewItemClick;
import com.evsatro.transit.model.TransMerchant;
import com.example.runfastpeisong.R;

import java.util.List;

/**
 * 中转商家列表：同一首字母的第一行显示字母标题（标记的商家为 ☆）
 */
public class BillingMerchantAdapter extends RecyclerView.Adapter<BillingMerchantAdapter.ViewHolder> {

    protected Context mContext;
    /**
     * Held by reference, not copied; setDatas does not notify, so the caller must call
     * notifyDataSetChanged after setting or changing the list.
     */
    protected List<TransMerchant> mDatas;
    private IRecyclerViewItemClick listener;

    public BillingMerchantAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setDatas(List<TransMerchant> mDatas) {
        this.mDatas = mDatas;
    }

    public List<TransMerchant> getDatas() {
        return mDatas;
    }

    public void setIRecyclerViewItemClick(IRecyclerViewItemClick listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_trans_merchant, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TransMerchant merchant = mDatas.get(position);
        // For letters A, A, B the header shows on positions 0 and 2 only; getFirstLetter must be
        // non-null, or equals throws.
        boolean first = position == 0 || !merchant.getFirstLetter().equals(mDatas.get(position - 1).getFirstLetter());
        holder.tvLetter.setVisibility(first ? View.VISIBLE : View.GONE);
        holder.tvLetter.setText(merchant.getFirstLetter());
        holder.tvName.setText(merchant.getMerchant_name());
        holder.ivMark.setVisibility(View.GONE);
        // The listener must be set before any row is tapped; the position captured is the one at
        // bind time.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return mDatas == null ? 0 : mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvLetter;
        TextView tvName;
        ImageView ivMark;

        ViewHolder(View itemView) {
            super(itemView);
            tvLetter = itemView.findViewById(R.id.tv_letter);
            tvName = itemView.findViewById(R.id.tv_name);
            ivMark = itemView.findViewById(R.id.iv_mark);
        }
    }
}
