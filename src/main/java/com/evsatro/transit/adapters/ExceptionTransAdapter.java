/*
 * ListView adapter showing one row per Abnormal_log with its creation time and description; the
 * list from setDatas is held by reference, so changes to it appear after notifyDataSetChanged, and
 * null counts as empty.
 */
package com.evsatro.transit.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsatro.transit.model.Abnormal_log;
import com.example.runfastpeisong.R;

import java.util.List;

/**
 * 中转订单的异常记录：时间和说明
 */
public class ExceptionTransAdapter extends BaseAdapter {

    private List<Abnormal_log> mDatas;

    public void setDatas(List<Abnormal_log> mDatas) {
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
        // A recycled convertView is reused when given; both text views are set on every call, so a
        // reused row never keeps an earlier entry's text.
        View v = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exception_trans, parent, false);
        ((TextView) v.findViewById(R.id.tv_time)).setText(mDatas.get(position).getCreate_time());
        ((TextView) v.findViewById(R.id.tv_description)).setText(mDatas.get(position).getDesc());
        return v;
    }
}
