/*
 * Binds a list of Station records into rows with an icon and a name and forwards row taps to the
 * IRecyclerViewItemClick listener. The row count equals the list size, and row 0 is always the
 * fixed merchant entry. A list of three stations therefore shows the merchant row followed by the
 * stations at indexes 1 and 2.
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

import com.example.runfastpeisong.R;
import com.evsatro.listener.IRecyclerViewItemClick;
import com.evsatro.transit.model.Station;

import java.util.List;

public class StationAdapter extends RecyclerView.Adapter<StationAdapter.ViewHolder> {

    private List<Station> mDatas;
    private Context mContext;
    private IRecyclerViewItemClick listener;

    /**
     * The given context inflates each row and supplies the drawables, so it has to stay valid
     * while the list is shown.
     */
    public StationAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_station, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Position 0 is drawn as the merchant entry with its own icon and name, so mDatas.get(0)
        // is never read. From position 1 on, the station icon and the station name from mDatas
        // are used.
        if (position == 0) {
            holder.ivPhoto.setImageDrawable(mContext.getResources().getDrawable(R.drawable.billing_merchant));
            holder.tvName.setText("商家收货");
        }else {
            holder.ivPhoto.setImageDrawable(mContext.getResources().getDrawable(R.drawable.transit_station));
            holder.tvName.setText(mDatas.get(position).getStation_name());
        }
        // The merchant row also reports its position, 0, so the listener tells it apart from
        // station rows by index.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(position));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Must be set before getItemCount is first called; the list is kept by reference.
     */
    public void setDatas(List<Station> mDatas) {
        this.mDatas = mDatas;
    }

    public void setIRecyclerViewItemClick(IRecyclerViewItemClick listener) {
        this.listener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto;
        TextView tvName;

        ViewHolder(View view) {
            super(view);
            ivPhoto = view.findViewById(R.id.iv_photo);
            tvName = view.findViewById(R.id.tv_name);
        }
    }
}
