/*
 * Lists message templates. Each row shows the template's content and a marker whose background is
 * grey or green, depending on the template's selection flag. The data arrives through setDatas,
 * which must be called before the list asks for a count, because getCount reads the list directly.
 * setDatas does not refresh the view by itself, so the caller must notify after changing data.
 * Rows are recycled through a ViewHolder stored in each row's tag.
 */
package com.evsatro.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.evsatro.model.TemplateData;

import java.util.List;

public class MessageTempAdapter extends BaseAdapter {
    private List<TemplateData> mDatas;

    public void setDatas(List<TemplateData> list) {
        mDatas = list;
    }

    @Override
    public int getCount() {
        return mDatas.size();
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
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            // The context comes from the parent because this adapter holds no context of its own.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_temp,null);
            holder.textview = convertView.findViewById(R.id.textview);
            holder.ivSelect = convertView.findViewById(R.id.iv_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textview.setText(mDatas.get(position).getContent());
        // Only 0 counts as unselected. Any other value, such as 1 or 2, gets the green background.
        if (mDatas.get(position).getIsSelected() == 0) {
            holder.ivSelect.setBackgroundDrawable(parent.getContext().getResources().getDrawable(R.drawable.bg_corner_25dp_grey));
        } else {
            holder.ivSelect.setBackgroundDrawable(parent.getContext().getResources().getDrawable(R.drawable.bg_corner_25dp_green));

        }

        return convertView;
    }

    class ViewHolder{
        TextView textview;
        ImageView ivSelect;
    }
}
