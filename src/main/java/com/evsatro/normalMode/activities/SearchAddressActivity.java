/*
 * Lets the user type a place name and lists matching AMap input tips within one city, then reports
 * the chosen tip back through EventBus and closes. Each text change starts a new asynchronous tip
 * query whose callback replaces the shared tips list and refreshes the adapter, which reads that
 * list directly. The event name is built from the from extra, so the opening screen must listen
 * for that exact name.
 */
package com.evsatro.normalMode.activities;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.evsatro.base.BaseActivity;
import com.evsatro.model.MessageEvent;
import com.example.runfastpeisong.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索地址：在 extra city 内按关键词搜地点，选中后发 from + ".setAddress"（s1 地址，s2 "经度,纬度"）并关闭。
 * extra from 是打开它的页面名，例如 "PersonalInfoActivity"。
 */
public class SearchAddressActivity extends BaseActivity {

    private EditText etSearch;
    private ListView listView;
    private TipAdapter adapter;
    /**
     * Shared by the adapter and the click handler; a row position indexes straight into it.
     */
    private List<Tip> tips = new ArrayList<>();
    /**
     * Both default to empty so missing extras never become null in the query or the event name;
     * with an empty from, the event is named ".setAddress".
     */
    private String city = "";
    private String from = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search_address);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText("搜索地址");
        etSearch = findViewById(R.id.et_search);
        listView = findViewById(R.id.list_view);
    }

    @Override
    protected void initVariables() {
        if (getIntent().getStringExtra("city") != null) {
            city = getIntent().getStringExtra("city");
        }
        if (getIntent().getStringExtra("from") != null) {
            from = getIntent().getStringExtra("from");
        }
        adapter = new TipAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> select(tips.get(position)));
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimmed, so a box holding only spaces clears the list instead of searching.
                search(editable.toString().trim());
            }
        });
    }

    @Override
    protected void fetchData() {
    }

    private void search(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            tips.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        InputtipsQuery query = new InputtipsQuery(keyword, city);
        // Results outside the given city are excluded.
        query.setCityLimit(true);
        Inputtips inputtips = new Inputtips(this, query);
        inputtips.setInputtipsListener((list, rCode) -> {
            // On a failed query the previous results stay on screen.
            if (rCode != 1000) {
                return;
            }
            // Every keystroke starts its own query, so the list shows whichever reply arrives
            // last.
            tips.clear();
            // 没有坐标的提示不能作为常驻地址
            for (Tip tip : list) {
                if (tip.getPoint() != null) {
                    tips.add(tip);
                }
            }
            adapter.notifyDataSetChanged();
        });
        inputtips.requestInputtipsAsyn();
    }

    private void select(Tip tip) {
        // District and name are joined with no separator, so district "X" and name "Y" give "XY".
        MessageEvent event = new MessageEvent(from + ".setAddress", tip.getDistrict() + tip.getName());
        // Longitude first, then latitude: the same "lng,lat" order that LookAddressActivity.mark
        // parses.
        event.s2 = tip.getPoint().getLongitude() + "," + tip.getPoint().getLatitude();
        EventBus.getDefault().post(event);
        finish();
    }

    private class TipAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tips.size();
        }

        @Override
        public Object getItem(int i) {
            return tips.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows are reused; a new one is inflated only when none is given.
            if (view == null) {
                view = LayoutInflater.from(SearchAddressActivity.this).inflate(R.layout.item_search_address, viewGroup, false);
            }
            Tip tip = tips.get(i);
            ((TextView) view.findViewById(R.id.tv_name)).setText(tip.getName());
            ((TextView) view.findViewById(R.id.tv_address)).setText(tip.getDistrict() + tip.getAddress());
            return view;
        }
    }
}
