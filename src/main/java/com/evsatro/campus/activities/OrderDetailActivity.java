/*
 * Shows one order's details as two swipeable tabs, order info and delivery route, with both
 * fragments receiving the order_id taken from the launching intent. onCreate reads the id before
 * initView so the bundle carries it. Leaving the screen cancels any OkHttp requests tagged with
 * this class.
 */
package com.evsatro.campus.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.evsatro.campus.fragments.DeliveryRouteFragment;
import com.evsatro.campus.fragments.OrderInfoFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.zhy.http.okhttp.OkHttpUtils;

public class OrderDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton btnBack;
    private TextView tvTitle;
    private SmartTabLayout tabLayout;
    private ViewPager pager;
    private String order_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        order_id = getIntent().getStringExtra("order_id");
        initView();
    }

    private void initView() {
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        tabLayout = findViewById(R.id.tab_layout);
        pager = findViewById(R.id.pager);

        // Both pages share this one Bundle holding only order_id; if the intent lacked the extra,
        // getStringExtra gives null and that null is passed on.
        Bundle bundle = new Bundle();
        bundle.putString("order_id", order_id);
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), FragmentPagerItems
                .with(this)
                .add(R.string.order_info, OrderInfoFragment.class, bundle)
                .add(R.string.delivery_route, DeliveryRouteFragment.class, bundle)
                .create());
        pager.setAdapter(adapter);
        tabLayout.setViewPager(pager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by the class tag keeps callbacks of requests tagged OrderDetailActivity.class
        // from arriving after the screen is gone.
        OkHttpUtils.getInstance().cancelTag(OrderDetailActivity.class);
    }
}
