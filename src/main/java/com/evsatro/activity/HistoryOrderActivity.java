/*
 * Shows history orders on two swipeable tabs, "已完成" and "已撤销". Both tabs use HistoryOrderFragment
 * and differ only by the "type" int in their arguments: 1 for the first tab and 2 for the second.
 * initView binds the views and the back button, and initVariables builds the pager adapter and
 * links the tab strip to it.
 */
package com.evsatro.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.flyco.tablayout.SlidingTabLayout;
import com.evsatro.base.BaseActivity;
import com.evsatro.fragment.HistoryOrderFragment;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class HistoryOrderActivity extends BaseActivity
{

    private ImageButton btnBack;
    private TextView tvTitle;
    private SlidingTabLayout tabLayout;
    private ViewPager pager;

    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_history_orders);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> finish());

        tvTitle = findViewById(R.id.tv_title);
        tabLayout = findViewById(R.id.tab_layout);
        pager = findViewById(R.id.pager);

        tvTitle.setText("历史订单");
    }

    @Override
    protected void initVariables()
    {
        Bundle bundle1 = new Bundle();
        bundle1.putInt("type", 1);

        Bundle bundle2 = new Bundle();
        bundle2.putInt("type", 2);


        // The order of the add calls sets tab order and which type each page receives.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add("已完成", HistoryOrderFragment.class, bundle1)
                .add("已撤销", HistoryOrderFragment.class, bundle2)
                .create());
        pager.setAdapter(adapter);
        // The tab strip builds its tabs from the pager's adapter, so the adapter must be set
        // first.
        tabLayout.setViewPager(pager);
        tabLayout.setTabPadding(0);
    }

    @Override
    protected void fetchData()
    {

    }
}
