/*
 * Binds a list of OrderTimeinfo entries to rows of the allorderdetaillistview_item layout, each
 * showing a title, a contact line and a time. getView inflates a row only when no recycled view is
 * passed in, and caches its three TextViews in a ViewHolder stored on the row's tag, so recycled
 * rows skip the view lookups.
 */
package com.evsatro.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.evsatro.helperinfo.OrderTimeinfo;

import java.util.ArrayList;

public class TimelineAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<OrderTimeinfo> mlist;
	/**
	 * The list is kept by reference, so changes the caller makes to it appear after the next
	 * notifyDataSetChanged or redraw.
	 */
	public TimelineAdapter(Context context, ArrayList<OrderTimeinfo> list) {
		super();
		this.mContext = context;
		this.mlist=list;
	}
	@Override
	public int getCount() {
		return mlist.size();
	}
	@Override
	public Object getItem(int position) {
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(
					R.layout.allorderdetaillistview_item, null);
			holder = new ViewHolder();
			holder.canting = convertView
					.findViewById(R.id.allorderdetailitem_canting);
			
			holder.phone = convertView
					.findViewById(R.id.allorderdetailitem_phone);
			holder.time = convertView
					.findViewById(R.id.allorderdetailitem_time);
	
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each call, since a recycled row still holds the text of the entry
		// it showed before.
		OrderTimeinfo info=mlist.get(position);
		holder.canting.setText(info.getTitle());
		// The contact line is written only when both name and tel are non-null; else it is cleared.
		if (info.getName() != null && info.getTel() != null)
			holder.phone.setText(info.getName() + " "
					+ info.getTel());
		else
			holder.phone.setText("");
		holder.time.setText(info.getTime());
	
		return convertView;
	}

	static class ViewHolder {
		/** 餐厅 */
		public TextView canting;
		/** 客户联系方式 */
		public TextView phone;
		/** 订单时间 */
		public TextView time;
	
	}

}
