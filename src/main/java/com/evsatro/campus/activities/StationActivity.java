/*
 * Shows one station's orders in three tabs (waiting pickup, picked up, customer self-pickup), each
 * fragment getting the station_id from the Serializable Station in the intent. The edit button's
 * label doubles as its state: "批量" starts batch editing on the current tab and "退出" cancels it,
 * both announced as EventBus MessageEvent strings. Changing pages always posts a cancel and resets
 * the label, and the third tab hides the button.
 */
package com.evsatro.campus.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.flyco.tablayout.SlidingTabLayout;
import com.evsatro.base.BaseActivity;
import com.evsatro.campus.fragments.CustomerTakeFragment;
import com.evsatro.campus.fragments.TakedFragment;
import com.evsatro.campus.fragments.WaitTakeFragment;
import com.evsatro.campus.model.Station;
import com.evsatro.model.MessageEvent;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import org.greenrobot.eventbus.EventBus;

public class StationActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton btnBack;
    private TextView tvTitle;
    private Button btnEdit;
    private SlidingTabLayout tabLayout;
    private ViewPager pager;
    private Station station;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_station);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        btnEdit = findViewById(R.id.btn_edit);
        btnEdit.setOnClickListener(this);
        tabLayout = findViewById(R.id.tab_layout);
        pager = findViewById(R.id.pager);
    }

    /**
     * initVariables uses the pager, tab layout, title and edit button, so initView must have run
     * first.
     */
    @Override
    protected void initVariables() {
        station = (Station) getIntent().getSerializableExtra("station");

        Bundle bundle = new Bundle();
        bundle.putString("station_id", station.getStation_id());
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),
                FragmentPagerItems.with(this)
                        .add("待取单", WaitTakeFragment.class, bundle)
                        .add("已取单", TakedFragment.class, bundle)
                        .add("顾客自取", CustomerTakeFragment.class, bundle)
                        .create());
        pager.setAdapter(adapter);
        tabLayout.setViewPager(pager);

        tvTitle.setText(station.getStation_name());

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 2 is the self-pickup tab; hiding the button there means batch editing
                // can't be started on it.
                if (position == 2) {
                    btnEdit.setVisibility(View.GONE);
                } else {
                    btnEdit.setVisibility(View.VISIBLE);
                }
                // Any batch mode open on the page being left is cancelled, and the label goes back
                // to "批量" so the next tap starts editing.
                EventBus.getDefault().post(new MessageEvent("StationActivity.cancelEdit"));
                btnEdit.setText("批量");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_edit:
                // The current tab index is embedded in the event string, for example tab 1 posts
                // "StationActivity1.editOrders", so the request names which page should enter
                // batch mode; the cancel event carries no index.
                if (btnEdit.getText().toString().equals("批量")) {
                    EventBus.getDefault().post(new MessageEvent("StationActivity" + tabLayout.getCurrentTab() + ".editOrders"));
                    btnEdit.setText("退出");
                } else if (btnEdit.getText().toString().equals("退出")) {
                    EventBus.getDefault().post(new MessageEvent("StationActivity.cancelEdit"));
                    btnEdit.setText("批量");
                }

                break;
        }
    }

    @Override
    protected void fetchData() {

    }
}
