/*
 * Binds nearby teams into a RecyclerView. Each row shows the team's photo, name, merchant and
 * courier counts, address and a contact button. Items are held as List<?> and cast to NearbyTeam
 * when bound, so the list must contain only NearbyTeam objects. Tapping the button on a team that
 * is not connected passes the row position to the INearbyTeam listener set through setListener,
 * and the host decides what connecting does.
 */
package com.evsatro.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.evsatro.image.ImageLoader;
import com.evsatro.model.NearbyTeam;

import java.util.List;

public class NearbyTeamAdapter extends RecyclerView.Adapter<NearbyTeamAdapter.ViewHolder> {

    private List<?> mDatas;
    private INearbyTeam listener;

    public NearbyTeamAdapter(List<?> mDatas) {
        this.mDatas = mDatas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nearby_team,parent,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        NearbyTeam team = (NearbyTeam) mDatas.get(position);
        ImageLoader.loadImageFromHttp(holder.itemView.getContext(),team.getPhoto(),R.drawable.erweima,holder.ivPhoto);
        holder.tvName.setText(team.getTeam_name());
        // For example, 3 merchants and 5 couriers give "3商户，5配送员".
        holder.tvCount.setText(team.getMerchant_count() + "商户，" + team.getCourier_count() + "配送员");
        holder.tvAddress.setText(team.getAddress());
        // A connected value of 1 shows the button as not clickable with the in-cooperation label.
        // Any other value makes it a clickable contact button.
        if (team.getConnected() == 1) {
            holder.btnContact.setText("合作中");
            holder.btnContact.setClickable(false);
        } else {
            holder.btnContact.setText("联系");
            holder.btnContact.setClickable(true);
            // The lambda captures the position at bind time, so it reports the index the row had
            // when it was last bound. The listener must be set before the first tap.
            holder.btnContact.setOnClickListener(v -> {listener.onConnect(position);});
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivPhoto;
        TextView tvName;
        TextView tvCount;
        TextView tvAddress;
        Button btnContact;

        public ViewHolder(View view) {
            super(view);
            ivPhoto = view.findViewById(R.id.iv_photo);
            tvName = view.findViewById(R.id.tv_name);
            tvCount = view.findViewById(R.id.tv_count);
            tvAddress = view.findViewById(R.id.tv_address);
            btnContact = view.findViewById(R.id.btn_contact);
        }
    }

    public interface INearbyTeam {
        void onConnect(int pos);
    }

    /**
     * Can be called at any time, because the click lambdas read the field only when a tap happens.
     */
    public void setListener(INearbyTeam listener) {
        this.listener = listener;
    }
}
