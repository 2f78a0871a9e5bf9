/*
 * Shows the results of a batch scan as two swipeable tabs, failed orders first and successful
 * orders second, each shown by its own ScanOrderFragment. Both lists arrive as Parcelable extras
 * and go to the fragments unchanged under the same "orders" key. Nothing is loaded here, so
 * fetchData stays empty.
 */
package com.evsatro.center.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.flyco.tablayout.SlidingTabLayout;
import com.evsatro.base.BaseActivity;
import com.evsatro.center.fragment.ScanOrderFragment;
import com.evsatro.center.model.ScanResultOrder;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.ArrayList;

public class SucAndFailOrderActivity extends BaseActivity {
    private ImageButton btnBack;
    private TextView tvTitle;
    private SlidingTabLayout tabLayout;
    private ViewPager pager;
    /**
     * initVariables replaces these empty lists with whatever the Intent carries, which is null
     * when an extra is absent.
     */
    private ArrayList<ScanResultOrder> sucOrders = new ArrayList<>();
    private ArrayList<ScanResultOrder> failOrders = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_center_suc_and_fail_activity);
        btnBack = findViewById(R.id.btn_back);
        tvTitle = findViewById(R.id.tv_title);
        tabLayout = findViewById(R.id.tab_layout);
        pager = findViewById(R.id.pager);
        tvTitle.setText("收单详情");
        btnBack.setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    protected void initVariables() {
        sucOrders = getIntent().getParcelableArrayListExtra("sucOrders");
        failOrders = getIntent().getParcelableArrayListExtra("failOrders");
        Bundle failArgs = new Bundle();
        failArgs.putParcelableArrayList("orders", failOrders);
        Bundle sucArgs = new Bundle();
        sucArgs.putParcelableArrayList("orders", sucOrders);
        // Tab order follows the add calls, so the failed tab is page 0 and the successful tab is
        // page 1.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add("失败订单", ScanOrderFragment.class, failArgs)
                .add("成功订单", ScanOrderFragment.class, sucArgs).create());
        pager.setAdapter(adapter);
        // setViewPager runs after setAdapter, so the tab strip is bound to a pager that already
        // has both pages.
        tabLayout.setViewPager(pager);
        tabLayout.setTabPadding(0);
    }

    @Override
    protected void fetchData() {

    }
}
