/*
 * Binds ranking rows to item_ranking views, numbering them by position and appending the unit
 * given at construction to each value.
 */
package com.evsatro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.image.ImageLoader;
import com.example.runfastpeisong.R;

import java.util.List;

/**
 * 排行榜行：名次、头像、骑手名、数值加单位。行为 {courier_name, photo, value}，按名次排好。
 */
public class RankingAdapter extends BaseAdapter {

    private Context context;
    private List<JSONObject> rows;
    private String unit;

    public RankingAdapter(Context context, List<JSONObject> rows, String unit) {
        this.context = context;
        this.rows = rows;
        this.unit = unit;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int i) {
        return rows.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused when given; every field is set again below so no old data
        // remains.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_ranking, viewGroup, false);
        }
        // The rank is position plus one, so row 0 shows 1 and the list must already be in ranking
        // order; a value "32" with unit "单" shows "32单".
        JSONObject row = rows.get(i);
        ((TextView) view.findViewById(R.id.tv_rank)).setText(String.valueOf(i + 1));
        ((TextView) view.findViewById(R.id.tv_name)).setText(row.getString("courier_name"));
        ((TextView) view.findViewById(R.id.tv_value)).setText(row.getString("value") + unit);
        // The default avatar is the placeholder while loading.
        ImageLoader.loadImageFromHttp(context, row.getString("photo"), R.drawable.avatar_default,
                view.findViewById(R.id.iv_photo));
        return view;
    }
}
