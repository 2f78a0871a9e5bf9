/*
 * Main screen with three pages: merchants waiting for pickup, orders being delivered (type 1) and
 * delivered orders (type 2). It also loads the shared tag list and opens the scan screens.
 * EventBus links it to the order pages: the page posts selectOrderNum with the selected count,
 * this screen shows or hides the notify button, and pressing the button posts batchNotifyCustomer
 * back with that count. It registers in initView and unregisters in onDestroy.
 */
package com.evsatro.center.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.activity.MineCenterActivity;
import com.evsatro.base.BaseActivity;
import com.evsatro.center.fragment.MerchantFragment;
import com.evsatro.center.fragment.OrdersFragment;
import com.evsatro.center.model.Tag;
import com.evsatro.global.GlobalVariables;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.MessageEvent;
import com.example.runfastpeisong.R;
import com.flyco.tablayout.SlidingTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;

/**
 * 校园配送模式（模式 5）的首页：待收单商家、配送中（type 1）和已送达（type 2）订单，扫码收单入口。
 * 配送中勾选订单后可批量通知顾客取单
 */
public class CenterMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only request code here; onHttpRequest therefore ignores what.
     */
    private static final int GET_TAGS = 1;

    private SlidingTabLayout tabLayout;
    private ViewPager pager;
    private Button btnNotify;
    /**
     * The last count received from selectOrderNum, sent back unchanged on a notify press.
     */
    private int selectedCount;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_center_main);
        EventBus.getDefault().register(this);
        findViewById(R.id.tv_mine).setOnClickListener(this);
        findViewById(R.id.tv_scan).setOnClickListener(this);
        findViewById(R.id.tv_multi_scan).setOnClickListener(this);
        btnNotify = findViewById(R.id.btn_notify);
        btnNotify.setOnClickListener(this);
        tabLayout = findViewById(R.id.tab_layout);
        pager = findViewById(R.id.pager);
    }

    @Override
    protected void initVariables() {
        // OrdersFragment reads type from these arguments: 1 for the sending page, 2 for the
        // finished page.
        Bundle sending = new Bundle();
        sending.putInt("type", 1);
        Bundle finished = new Bundle();
        finished.putInt("type", 2);
        pager.setAdapter(new FragmentPagerItemAdapter(getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add("待收单", MerchantFragment.class)
                .add("配送中", OrdersFragment.class, sending)
                .add("已送达", OrdersFragment.class, finished)
                .create()));
        // A limit of 2 keeps both neighbours of any page alive, so all three pages stay loaded.
        pager.setOffscreenPageLimit(2);
        tabLayout.setViewPager(pager);
    }

    /**
     * 标签列表（筛选、修改标签用）随配送中订单列表返回
     */
    @Override
    protected void fetchData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        // Asks for the type 1 order list, the same list the sending page shows, only to pick up
        // its tags.
        doHttp(GET_TAGS, HttpMethod.GET, UrlConstants.GET_CENTER_ORDER_LIST, params, CenterMainActivity.class);
    }

    @Override
    protected void onHttpRequest(int what, JSONObject response) {
        // The tags are replaced only on code 200 with a tags key in data; otherwise the existing
        // global tags stay.
        if (response != null && response.getIntValue("code") == 200 && response.getJSONObject("data").containsKey("tags")) {
            // Cleared and refilled in place, so any code holding the global list sees the new
            // tags.
            GlobalVariables.INSTANCE.getTags().clear();
            GlobalVariables.INSTANCE.getTags().addAll(JSON.parseArray(response.getJSONObject("data").getString("tags"), Tag.class));
        }
    }

    /**
     * 配送中列表勾选的订单数，有勾选时显示批量通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectOrderNum(MessageEvent messageEvent) {
        if ("selectOrderNum".equals(messageEvent.action)) {
            selectedCount = messageEvent.i;
            // A count of 0 hides the button; any positive count shows it with the count in its
            // text, e.g. 3 gives "批量通知取单（3）".
            btnNotify.setVisibility(selectedCount > 0 ? View.VISIBLE : View.GONE);
            btnNotify.setText("批量通知取单（" + selectedCount + "）");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_mine:
                // Mode 5 is passed to the account screen.
                startActivity(new Intent(this, MineCenterActivity.class).putExtra("mode", 5));
                break;
            case R.id.tv_scan:
                startActivity(new Intent(this, ScanActivity.class));
                break;
            case R.id.tv_multi_scan:
                startActivity(new Intent(this, MultiScanActivity.class));
                break;
            case R.id.btn_notify:
                EventBus.getDefault().post(new MessageEvent("batchNotifyCustomer", selectedCount));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the register in initView, so this activity receives no events after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
