/*
 * Hosts the two bottom pages of this mode: a merchant fragment in fl_content and a station list.
 * initView wires the tab texts, initVariables adds the fragment and seeds the list with an entry
 * at index 0, and fetchData loads the stations, which onHttpRequest places after that entry.
 * Intent extras are applied in onPostCreate and again in onNewIntent, choosing the bottom page and
 * the merchant fragment's tab, while tapping a tab text switches pages directly.
 */
package com.evsatro.campus.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.activity.MineCenterActivity;
import com.evsatro.base.BaseActivity;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.UrlConstants;
import com.evsatro.transit.activities.BillingMerchantReceiveActivity;
import com.evsatro.transit.adapters.StationAdapter;
import com.evsatro.transit.fragments.MerchantFragment;
import com.evsatro.transit.model.Station;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.example.runfastpeisong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 中转模式（模式 1）的首页：“收单”是商家收单（待收单 / 已收单），“站点”是收单商家入口和各站点。
 * extra top 选底部页（0 收单，1 站点），tab 选收单页里的标签
 */
public class CampusMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only request code this activity sends; onHttpRequest does not check what.
     */
    private static final int GET_STATIONS = 1;

    private TextView tvReceive;
    private TextView tvStation;
    private RecyclerView rvStation;
    private MerchantFragment merchantFragment;
    private StationAdapter stationAdapter;
    /**
     * 第 0 项是收单商家入口，站点从第 1 项起
     */
    private List<Station> stations = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_campus_main);
        findViewById(R.id.tv_mine).setOnClickListener(this);
        tvReceive = findViewById(R.id.tv_receive);
        tvReceive.setOnClickListener(this);
        tvStation = findViewById(R.id.tv_station);
        tvStation.setOnClickListener(this);
        rvStation = findViewById(R.id.rv_station);
        rvStation.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
    }

    @Override
    protected void initVariables() {
        // Created with an empty argument; show calls switchTab on this instance, so it must exist
        // before onPostCreate.
        merchantFragment = MerchantFragment.newInstance("");
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, merchantFragment).commit();
        // An empty Station holds index 0 so both the item click and the list refresh can treat
        // position 0 specially.
        stations.add(new Station());
        stationAdapter = new StationAdapter(this);
        stationAdapter.setDatas(stations);
        stationAdapter.setIRecyclerViewItemClick(position -> {
            if (position == 0) {
                startActivity(new Intent(this, BillingMerchantReceiveActivity.class));
            } else {
                Intent intent = new Intent(this, StationActivity.class);
                // Converts the list's Station into the campus Station model, carrying only its id
                // and name in the extra.
                intent.putExtra("station", new com.evsatro.campus.model.Station(stations.get(position).getStation_id(), stations.get(position).getStation_name()));
                startActivity(intent);
            }
        });
        rvStation.setAdapter(stationAdapter);
    }

    /**
     * 收单页的视图在 onStart 里才建好，所以在这之后再按 extra 切换
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        show(getIntent());
    }

    @Override
    protected void fetchData() {
        // Tagged with this class.
        doHttp(GET_STATIONS, HttpMethod.GET, UrlConstants.GET_STATIONS, null, CampusMainActivity.class);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        show(intent);
    }

    private void show(Intent intent) {
        // Missing extras default to 0, so a plain launch opens the receive page on its first tab.
        switchTop(intent.getIntExtra("top", 0));
        merchantFragment.switchTab(intent.getIntExtra("tab", 0));
    }

    private void switchTop(int top) {
        // Values other than 0 and 1 hide both pages and give both tab texts the second color.
        findViewById(R.id.fl_content).setVisibility(top == 0 ? View.VISIBLE : View.GONE);
        rvStation.setVisibility(top == 1 ? View.VISIBLE : View.GONE);
        tvReceive.setTextColor(top == 0 ? 0xFF1E88E5 : 0xFF999999);
        tvStation.setTextColor(top == 1 ? 0xFF1E88E5 : 0xFF999999);
    }

    @Override
    protected void onHttpRequest(int what, JSONObject response) {
        if (response == null) {
            CommonUtils.toast("网络异常");
        } else if (response.getIntValue("code") != 200) {
            CommonUtils.toast(response.getString("message"));
        } else {
            // Clears everything after index 0 so the entrance survives and repeat loads do not
            // pile up; e.g. with 4 entries, indices 1 to 3 are removed and the parsed data is
            // appended from index 1.
            stations.subList(1, stations.size()).clear();
            stations.addAll(JSON.parseArray(response.getString("data"), Station.class));
            stationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_mine:
                startActivity(new Intent(this, MineCenterActivity.class).putExtra("mode", 1));
                break;
            case R.id.tv_receive:
                switchTop(0);
                break;
            case R.id.tv_station:
                switchTop(1);
                break;
        }
    }
}
