/*
 * Shows a single order's detail as two swipeable tabs: order info and delivery route.
 * initVariables reads the order id, trade number and status from the launching intent, packs them
 * into one Bundle and gives it to both tab fragments through a FragmentPagerItemAdapter. fetchData
 * does nothing here. On destroy, OkHttp requests tagged with this class are cancelled.
 */
package com.evsatro.normalMode.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.evsatro.base.BaseActivity;
import com.evsatro.normalMode.fragments.DeliveryRouteNorFragment;
import com.evsatro.normalMode.fragments.OrderInfoNorFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.zhy.http.okhttp.OkHttpUtils;

/**
 * 普通模式订单详情页
 * Order detail page for Normal Mode
 */
public class OrderDetailNorActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton btnBack;                //返回按钮|Back button
    private TextView tvTitle;                   //标题|Title

    private SmartTabLayout tabLayout;
    private ViewPager pager;

    /**
     * 订单编号|Order ID
     */
    private String order_id;

    /**
     * 交易码|Trade no
     */
    private String trade_no;

    /**
     * 订单状态|Order status
     */
    private String status = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_detail);

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        tabLayout = findViewById(R.id.tab_layout);
        pager = findViewById(R.id.pager);
    }

    @Override
    protected void initVariables() {
        // These keys use underscores ("order_id"), unlike the "orderId" key used by the meal-box
        // screens.
        order_id = getIntent().getStringExtra("order_id");
        trade_no = getIntent().getStringExtra("trade_no");
        status = getIntent().getStringExtra("status");

        // The same bundle is the fragment arguments for both tabs, so both see identical order
        // data.
        Bundle bundle = new Bundle();
        bundle.putString("order_id", order_id);
        bundle.putString("trade_no", trade_no);
        bundle.putString("status", status);

        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add(R.string.order_info, OrderInfoNorFragment.class, bundle)
                .add(R.string.delivery_route, DeliveryRouteNorFragment.class, bundle)
                .create());

        // The pager needs its adapter before setViewPager, because the tab strip builds its tabs
        // from the adapter's pages and titles.
        pager.setAdapter(adapter);

        tabLayout.setViewPager(pager);
    }

    @Override
    protected void fetchData() {

    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only the in-flight requests that were built with this class as their tag;
        // untagged requests keep running.
        OkHttpUtils.getInstance().cancelTag(OrderDetailNorActivity.class);
    }
}
