/*
 * Shows a list of strings that can switch between a full list and a partial list. The list passed
 * as list is the partial one, and it is shown first. setData swaps which list getCount, getItem
 * and getView read, then refreshes the view. getView draws each string in a single TextView and
 * adds a left icon only when isAddress is true.
 */
package com.evsatro.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.runfastpeisong.R;

import java.util.ArrayList;

@SuppressLint("ViewHolder")
public class BaseListViewAdapter extends BaseAdapter {
	/**
	 * The list being shown now. It starts as partList, and only setData replaces it.
	 */
	private ArrayList<String> mList;
	private ArrayList<String> partList;
	private ArrayList<String> allList;
	private Context mContext;
	private Boolean isAddress;

	public BaseListViewAdapter(Context context, ArrayList<String> allList,  ArrayList<String> list, Boolean isAddress) {
		this.mList = list;
		this.partList = list;
		this.allList = allList;
		this.mContext = context;
		this.isAddress = isAddress;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null target list leaves the current list in place and skips the refresh, so setData(true)
	 * with a null allList keeps showing the partial list.
	 */
	public void setData(boolean showAll){
		if(showAll){
			if(allList!=null){
				mList = allList;
				notifyDataSetChanged();
			}
		}else{
			if(partList!=null){
				mList = partList;
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = LayoutInflater.from(mContext).inflate(R.layout.baselistview, null);
		TextView tv = view.findViewById(R.id.baselistview_textview);
		tv.setText("" + mList.get(position));
		if(isAddress){
			Drawable drawableLeft = mContext.getResources().getDrawable(R.drawable.dingwei_20);
			// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
			// first set to the drawable's minimum size.
			drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
			tv.setCompoundDrawables(drawableLeft, null, null, null);
		}else{
			tv.setCompoundDrawables(null, null, null, null);
		}

		return view;
	}
}
