/*
 * Binds notifications into a RecyclerView. Each row shows a type label, a time and the content.
 * The label's colour marks read status, and the divider is hidden under the final row. Items come
 * in as List<?> and are cast to Notification on bind. A tap anywhere on a row passes its position
 * to the IRecyclerViewItemClick listener set through setIRecyclerViewItemClick.
 */
package com.evsatro.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.evsatro.application.RunFastApplication;
import com.evsatro.listener.IRecyclerViewItemClick;
import com.evsatro.model.Notification;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private List<?> mDatas;
    private IRecyclerViewItemClick listener;

    public NotificationAdapter(List<?> mDatas) {
        this.mDatas = mDatas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification,parent,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Notification notification = (Notification) mDatas.get(position);
        // Only types 2 and 3 set a label text. For any other type, the label keeps whatever text
        // the recycled holder showed last.
        if (notification.getNotice_type() == 2) {
            holder.tvType.setText("【" + "团队通知" + "】");
        } else if (notification.getNotice_type() == 3) {
            holder.tvType.setText("【" + "系统通知" + "】");
        }
        holder.tvTime.setText(notification.getCreate_time());
        holder.tvContent.setText(notification.getContent());
        holder.itemView.setOnClickListener(v -> {listener.onItemClick(position);});
        // Status "0" draws the label black and "1" draws it grey. Any other status leaves the
        // colour from the holder's previous binding.
        if (notification.getStatus().equals("0")) {
            holder.tvType.setTextColor(RunFastApplication.getAppInstance()
                    .getResources().getColor(R.color.text_black));
        } else if (notification.getStatus().equals("1")) {
            holder.tvType.setTextColor(RunFastApplication.getAppInstance()
                    .getResources().getColor(R.color.text_grey2));
        }
        // With 4 items, only position 3 hides its divider. The else branch is needed to restore
        // the line on a holder recycled from the last row.
        if (position == getItemCount() - 1) {
            holder.viewLine.setVisibility(View.GONE);
        } else {
            holder.viewLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvType;
        private TextView tvTime;
        private TextView tvContent;
        private View viewLine;

        public ViewHolder(View view) {
            super(view);
            tvType = view.findViewById(R.id.tv_type);
            tvTime = view.findViewById(R.id.tv_time);
            tvContent = view.findViewById(R.id.tv_content);
            viewLine = view.findViewById(R.id.view_line);
        }
    }

    public void setIRecyclerViewItemClick(IRecyclerViewItemClick listener) {
        this.listener = listener;
    }
}
