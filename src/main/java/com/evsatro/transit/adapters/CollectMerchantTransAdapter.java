/*
 * Same rows as BillingMerchantAdapter, but after the parent hides the mark icon each bind shows it
 * again, with the selected image when mark is 1 and the unselected one for any other value.
 */
package com.evsatro.transit.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.example.runfastpeisong.R;

/**
 * 标记商家列表：收单商家列表再加上每行的标记状态
 */
public class CollectMerchantTransAdapter extends BillingMerchantAdapter {

    public CollectMerchantTransAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.ivMark.setVisibility(View.VISIBLE);
        holder.ivMark.setImageResource(mDatas.get(position).getMark() == 1 ? R.drawable.selected_on : R.drawable.selected_off);
    }
}
