/*
 * ListView adapter showing one row per Order.OrderContent with name, quantity and price; the list
 * from setDatas is held by reference, so changes appear after notifyDataSetChanged, and null
 * counts as empty.
 */
package com.evsatro.transit.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsatro.model.Order;
import com.example.runfastpeisong.R;

import java.util.List;

/**
 * 订单的商品列表：名称、数量、价格
 */
public class OrderContentAdapter extends BaseAdapter {

    private List<Order.OrderContent> mDatas;

    public void setDatas(List<Order.OrderContent> mDatas) {
        this.mDatas = mDatas;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when given, and all three text views are rewritten each time,
        // so it never shows stale values.
        View v = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_content, parent, false);
        Order.OrderContent content = mDatas.get(position);
        ((TextView) v.findViewById(R.id.tv_name)).setText(content.getName());
        ((TextView) v.findViewById(R.id.tv_num)).setText("x" + content.getNum());
        ((TextView) v.findViewById(R.id.tv_price)).setText("¥" + content.getPrice());
        return v;
    }
}
