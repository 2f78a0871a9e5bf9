/*
 * List screen of merchants with orders waiting to be received: each row shows a merchant name and
 * its count with "单", and a tap builds a CampusMerchant from the row's id and name and opens
 * MerchantActivity with it as the "campusMerchant" extra. The raw JSON array from the response is
 * kept as is and replaced wholesale on each load. The inner adapter reads the merchants field on
 * every call, so the replacement is seen after notifyDataSetChanged.
 */
package com.evsatro.transit.fragments;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.base.RefreshListFragment;
import com.evsatro.campus.activities.MerchantActivity;
import com.evsatro.campus.model.CampusMerchant;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.UrlConstants;
import com.example.runfastpeisong.R;

/**
 * 收单-待收单：有订单待收的商家，点击进入该商家的订单收单
 */
public class ReceivingFragment extends RefreshListFragment {

    /**
     * Starts as an empty array so the list has zero rows before the first response.
     */
    private JSONArray merchants = new JSONArray();

    @Override
    protected int layout() {
        return R.layout.fragment_received;
    }

    @Override
    protected void initVariables() {
        // The adapter is an inner class reading merchants directly, so it holds no copy of its
        // own.
        mRecyclerView.setAdapter(new Adapter());
    }

    @Override
    protected void requestList() {
        doHttp(GET_LIST, HttpMethod.GET, UrlConstants.GET_RECEIVING_MERCHANTS, null, ReceivingFragment.class);
    }

    @Override
    protected int showList(JSONObject response) {
        // Reassigning the field is enough here because the adapter looks it up again on each bind
        // and count.
        merchants = response.getJSONArray("data");
        mRecyclerView.getAdapter().notifyDataSetChanged();
        return merchants.size();
    }

    private class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receiving_merchant, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            JSONObject m = merchants.getJSONObject(position);
            holder.tvName.setText(m.getString("merchant_name"));
            // A count of 3 shows as "3单"; a missing count shows as "null单", since Java
            // concatenates a null String as "null".
            holder.tvCount.setText(m.getString("count") + "单");
            // The click listener is replaced on every bind and captures that row's JSON object, so
            // a recycled row always opens the merchant it currently shows.
            holder.itemView.setOnClickListener(v -> {
                CampusMerchant merchant = new CampusMerchant();
                merchant.setMerchant_id(m.getString("merchant_id"));
                merchant.setMerchant_name(m.getString("merchant_name"));
                Intent intent = new Intent(mActivity, MerchantActivity.class);
                intent.putExtra("campusMerchant", merchant);
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return merchants.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvName;
            TextView tvCount;

            ViewHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_name);
                tvCount = itemView.findViewById(R.id.tv_count);
            }
        }
    }
}
