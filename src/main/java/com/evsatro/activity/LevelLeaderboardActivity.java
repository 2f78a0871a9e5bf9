/*
 * Builds a three-tab leaderboard screen entirely in initView. Each tab is a
 * LevelLeaderboardFragment, told apart only by its type argument "1", "2" or "3", which follows
 * the tab order. The pager gets its adapter first, and then the tab strip is bound to the pager.
 * The other two setup hooks do nothing.
 */
package com.evsatro.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.flyco.tablayout.SlidingTabLayout;
import com.evsatro.base.BaseActivity;
import com.evsatro.fragment.LevelLeaderboardFragment;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class LevelLeaderboardActivity extends BaseActivity {

    private ImageButton btnBack;
    private TextView tvTitle;
    private SlidingTabLayout tabLayout;

    private ViewPager pager;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_level_leaderboard);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> finish());
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("排行榜");
        tabLayout = findViewById(R.id.tab_layout);
        pager = findViewById(R.id.pager);
        // Each page gets its own Bundle, so the three fragments never share one arguments object.
        Bundle bundle1 = new Bundle();
        bundle1.putString("type", "1");
        Bundle bundle2 = new Bundle();
        bundle2.putString("type", "2");
        Bundle bundle3 = new Bundle();
        bundle3.putString("type", "3");
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add("本期单量榜", LevelLeaderboardFragment.class, bundle1)
                .add("本期准时榜", LevelLeaderboardFragment.class, bundle2)
                .add("本期评分榜", LevelLeaderboardFragment.class, bundle3)
                .create());

        pager.setAdapter(adapter);
        // This is called after setAdapter because the tab strip builds its tabs from the pager's
        // adapter.
        tabLayout.setViewPager(pager);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void fetchData() {

    }
}
