/*
 * Hosts a two-tab pager for taking orders, with ScanFragment in the first tab and
 * GetOrderByTelFragment in the second, plus a button that opens ReceivedGetOrderActivity. All
 * wiring is done in initView; initVariables and fetchData are empty.
 */
package com.evsatro.normalMode.activities;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.flyco.tablayout.SlidingTabLayout;
import com.evsatro.base.BaseActivity;
import com.evsatro.normalMode.fragments.GetOrderByTelFragment;
import com.evsatro.normalMode.fragments.ScanFragment;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class ScanGetOrdersActivity extends BaseActivity {

    private ImageButton btnBack;
    private TextView tvTitle;
    private Button btnReceivedOrder;
    private SlidingTabLayout tabLayout;
    private ViewPager pager;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_scan_get_order);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener((View v) -> {
            finish();
        });
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("扫码收单");
        btnReceivedOrder = findViewById(R.id.btn_received_order);
        btnReceivedOrder.setOnClickListener((View v) -> {
            // Each tap starts a new received-orders screen.
            startActivity(new Intent(this, ReceivedGetOrderActivity.class));
        });
        tabLayout = findViewById(R.id.tab_layout);
        pager = findViewById(R.id.pager);

        // The tab titles follow the order in which the items are added, so scanning comes first
        // and manual entry second. The tab layout is bound only after the pager has its adapter,
        // because SlidingTabLayout rejects a pager that has no adapter.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add("扫码收单", ScanFragment.class)
                .add("录码收单", GetOrderByTelFragment.class)
                .create());
        pager.setAdapter(adapter);
        tabLayout.setViewPager(pager);
        tabLayout.setTabPadding(0);

    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void fetchData() {

    }
}
