/*
 * Shows a three-page image pager built from the drawables in pics. Tapping the last page opens
 * LoginActivity and closes this screen. Each page is a full-size ImageView stored in views and
 * handed to StartViewPagerAdapter. The activity registers itself for page changes but reacts to
 * none of them.
 */
package com.evsatro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.runfastpeisong.R;
import com.evsatro.adapters.StartViewPagerAdapter;
import com.evsatro.runfast.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	/**
	 * Pages follow this order. views.get(2) below needs at least three entries, and only the page
	 * at index 2 reacts to taps.
	 */
	private static final int pics[] = { R.drawable.whatsnew_00,R.drawable.whatsnew_01,
		R.drawable.whatsnew_02};
	private ViewPager vp;
	private List<View> views;
	private StartViewPagerAdapter vpAdapter;
	private int currentIndex;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager);
		views = new ArrayList<View>();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		// Builds one ImageView per drawable. The drawable is set as the background so it fills the
		// MATCH_PARENT bounds.
		for(int i = 0;i < pics.length;i++)
		{
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(params); 
			iv.setBackgroundResource(pics[i]);
			views.add(iv);
		}
		// Only the last page gets this activity as its click listener, so taps on earlier pages do
		// nothing.
		views.get(2).setOnClickListener(this);
		vp = findViewById(R.id.viewpager);
		vpAdapter = new StartViewPagerAdapter(views);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);

	}

	/**
	 * @param index
	 *            当前页面，及你点击滑动的页面
	 */
	private void setCurView(int index) {
		if (index < 0 || index >= pics.length) {
			return;
		}
		vp.setCurrentItem(index);

	}
	@Override
	public void onClick(View v) {
		// Calling finish removes the pager from the back stack, so pressing Back on the login
		// screen does not return here.
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}



}
