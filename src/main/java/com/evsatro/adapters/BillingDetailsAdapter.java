/*
 * Shows each fee detail as one line of text: the name and the tips joined by a full-width colon.
 * getView reuses recycled rows through a ViewHolder kept in each row's tag, so findViewById runs
 * only when a row is first inflated.
 */
package com.evsatro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.evsatro.normalMode.model.FeeDetailBean;

import java.util.ArrayList;

public class BillingDetailsAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<FeeDetailBean> mData;

	public BillingDetailsAdapter(Context context,ArrayList<FeeDetailBean> list) {
		this.mContext = context;
		// The constructor keeps the caller's list itself, so later changes to that list appear
		// once notifyDataSetChanged is called.
		this.mData =list;

	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_billing_details, null);
			holder.expandTextView = convertView.findViewById(R.id.expand_listviewitem_textview);
			// The else branch reads this tag back when the row is recycled.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FeeDetailBean bean = mData.get(position);
		holder.expandTextView.setText(String.format("%s：%s",bean.getName(),bean.getTips()));

		return convertView;
	}

	/*
	 * 存放Item的View对象
	 */
	private class ViewHolder {
		TextView expandTextView;
	}
}
