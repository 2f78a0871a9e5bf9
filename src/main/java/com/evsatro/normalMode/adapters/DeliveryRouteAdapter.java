/*
 * Shows one order's delivery timeline as a list of OrderTimeinfo rows. The first row gets a blue
 * marker and blue text, and every later row gets a grey marker and grey text. The connecting line
 * is hidden under the last row. The owner must hand in the list through setDatas before the
 * RecyclerView asks for items, then call notifyDataSetChanged itself. Each phone number is always
 * shown in blue and is tappable to place a call through CommonUtils.call.
 */
package com.evsatro.normalMode.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.evsatro.application.RunFastApplication;
import com.evsatro.helperinfo.OrderTimeinfo;
import com.evsatro.util.CommonUtils;

import java.util.List;

public class DeliveryRouteAdapter extends RecyclerView.Adapter<DeliveryRouteAdapter.ViewHolder> {
    /**
     * Used only as the context for the phone call started from a tapped number.
     */
    private Context mContext;
    /**
     * Null until setDatas is called, and getItemCount and onBindViewHolder dereference it without
     * a check, so the list must be set before the adapter is attached.
     */
    private List<OrderTimeinfo> mDatas;

    public DeliveryRouteAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the parent's layout params apply while
        // RecyclerView adds the view itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delivery_route, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A single row is both the first and the last row, so it gets the blue marker and no
        // trailing line.
        if (mDatas.size() == 1) {
            holder.ivBlue.setVisibility(View.VISIBLE);
            holder.ivGrey.setVisibility(View.GONE);
            holder.line.setVisibility(View.GONE);
            holder.tvName.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_blue));
            holder.tvRoute.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_blue));
            holder.tvTel.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_blue));
            holder.tvTime.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_blue));
        } else {
            // Example with three rows: position 0 is blue with a line, position 1 is grey with a
            // line, and position 2 is grey without a line.
            if (position == 0) {
                holder.ivBlue.setVisibility(View.VISIBLE);
                holder.ivGrey.setVisibility(View.GONE);
                holder.line.setVisibility(View.VISIBLE);
                holder.tvName.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_blue));
                holder.tvRoute.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_blue));
                holder.tvTel.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_blue));
                holder.tvTime.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_blue));
            } else if (position == mDatas.size() - 1) {
                holder.ivBlue.setVisibility(View.GONE);
                holder.ivGrey.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.GONE);
                holder.tvName.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_grey2));
                holder.tvRoute.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_grey2));
                holder.tvTel.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_grey2));
                holder.tvTime.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_grey2));
            } else {
                holder.ivBlue.setVisibility(View.GONE);
                holder.ivGrey.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.VISIBLE);
                holder.tvName.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_grey2));
                holder.tvRoute.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_grey2));
                holder.tvTel.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_grey2));
                holder.tvTime.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_grey2));
            }
        }
        holder.tvTime.setText(mDatas.get(position).getTime());
        holder.tvName.setText(mDatas.get(position).getName());
        holder.tvTel.setText(mDatas.get(position).getTel());
        // This resets the phone text to blue on every row, after the branches above may have set
        // it grey.
        holder.tvTel.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_blue));
        // The number is read from mDatas when the tap happens, using the position captured at bind
        // time.
        holder.tvTel.setOnClickListener(v -> {
            final String tel = mDatas.get(position).getTel();
            CommonUtils.call(mContext, tel);
        });
        holder.tvRoute.setText(mDatas.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Keeps the caller's list by reference and does not notify, so callers must call
     * notifyDataSetChanged afterwards.
     */
    public void setDatas(List<OrderTimeinfo> datas) {
        this.mDatas = datas;
    }

    /**
     * Looks up the row's views once so rebinding does not search the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivGrey;
        View line;
        ImageView ivBlue;
        TextView tvRoute;
        TextView tvName;
        TextView tvTel;
        TextView tvTime;

        public ViewHolder(View itemView) {
            super(itemView);

            ivGrey = itemView.findViewById(R.id.iv_grey);
            line = itemView.findViewById(R.id.line);
            ivBlue = itemView.findViewById(R.id.iv_blue);
            tvRoute = itemView.findViewById(R.id.tv_route);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTel = itemView.findViewById(R.id.tv_tel);
            tvTime = itemView.findViewById(R.id.tv_time);
        }
    }
}
