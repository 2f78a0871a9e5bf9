/*
 * Builds a two-tab transfer screen from the raw JSON passed in the intent: it splits out the
 * couriers and groups arrays, gives each, with the order id, to its own fragment as string
 * arguments, and links a sliding tab strip to the pager. The shared search box does not filter
 * anything itself; it posts its text over EventBus tagged with the current page index, and
 * changing page posts a clear event and empties the box.
 */
package com.evsatro.normalMode.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.base.BaseActivity;
import com.evsatro.model.MessageEvent;
import com.evsatro.normalMode.fragments.TransferCourierFragment;
import com.evsatro.normalMode.fragments.TransferGroupFragment;
import com.example.runfastpeisong.R;
import com.flyco.tablayout.SlidingTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import org.greenrobot.eventbus.EventBus;

/**
 * 转单：两页，转给骑手（TransferCourierFragment）或转到群（TransferGroupFragment）。
 * extras: data（GET_TRANSFER_OBJECTS 的 data 原文，{couriers[], groups[]}），order_id。
 * 搜索框按当前页发 "TransferSearch0"/"TransferSearch1"，换页时发 "transfer.clearCheck" 清掉选择。
 */
public class TransferActivity extends BaseActivity {

    private SlidingTabLayout tabLayout;
    private ViewPager pager;
    private EditText etSearch;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_transfer);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("转单");
        tabLayout = findViewById(R.id.tab_layout);
        pager = findViewById(R.id.pager);
        etSearch = findViewById(R.id.et_search);
    }

    @Override
    protected void initVariables() {
        // The data extra is required; every argument below is read from it.
        JSONObject data = JSON.parseObject(getIntent().getStringExtra("data"));
        String orderId = getIntent().getStringExtra("order_id");
        Bundle courierArgs = new Bundle();
        // A missing couriers key becomes the string "[]", so the fragment always receives JSON
        // array text; groups are handled the same way.
        courierArgs.putString("couriers", data.getString("couriers") == null ? "[]" : data.getString("couriers"));
        courierArgs.putString("order_id", orderId);
        Bundle groupArgs = new Bundle();
        groupArgs.putString("groups", data.getString("groups") == null ? "[]" : data.getString("groups"));
        groupArgs.putString("order_id", orderId);
        // Tab order fixes the page indexes, 0 for couriers and 1 for groups, which the search
        // event names depend on.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add("转给骑手", TransferCourierFragment.class, courierArgs)
                .add("转到群", TransferGroupFragment.class, groupArgs)
                .create());
        pager.setAdapter(adapter);
        tabLayout.setViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                EventBus.getDefault().post(new MessageEvent("transfer.clearCheck"));
                // Emptying the box fires afterTextChanged, so the newly selected page also gets an
                // empty search.
                etSearch.setText("");
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing "li" on the groups tab posts "TransferSearch1" carrying "li".
                EventBus.getDefault().post(new MessageEvent("TransferSearch" + pager.getCurrentItem(), editable.toString()));
            }
        });
    }

    /**
     * Empty because every value comes from the intent; nothing is loaded over the network here.
     */
    @Override
    protected void fetchData() {
    }
}
