package com.evsatro.normalMode.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.example.runfastpeisong.R;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.widget.MsgView;
import com.evsatro.base.BaseFragment;
import com.evsatro.model.MessageEvent;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Two tabs: GroupListFragment with "type" 1 and OrdersFragment with "type" 2. changeDot0 and
 * changeDot1 address them by this index.
 */
public class OpenOrdersFragment extends BaseFragment {
    private SlidingTabLayout tabLayout;
    private ViewPager pager;

    @Override
    protected void initViews(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy, so the bus does not keep this fragment alive.
        EventBus.getDefault().register(this);
        view = inflater.inflate(R.layout.fragment_open_orders, container, false);
        tabLayout = view.findViewById(R.id.tab_layout);
        pager = view.findViewById(R.id.pager);

        Bundle bundle1 = new Bundle();
        bundle1.putInt("type", 1);
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type", 2);
        FragmentPagerItemAdapter adapter =
                new FragmentPagerItemAdapter(
                        getChildFragmentManager(),
                        FragmentPagerItems.with(mActivity)
                                .add("群抢单", GroupListFragment.class, bundle1)
                                .add("指派单", OrdersFragment.class, bundle2)
                                .create());
        pager.setAdapter(adapter);
        tabLayout.setViewPager(pager);
        tabLayout.setTabPadding(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Filters on its own action string, because every MessageEvent also reaches changeDot1. s1
     * must be "0", "99+" or a decimal integer string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeDot0(MessageEvent messageEvent) {
        if (messageEvent.action.equals("OpenOrdersFragment.changeDot0")) {
            switch (messageEvent.s1) {
                case "0":
                    tabLayout.hideMsg(0);
                    break;
                case "99+":
                    // "99+" is not numeric, so 100 is passed as a count above 99.
                    tabLayout.showMsg(0, 100);
                    break;
                default:
                    tabLayout.showMsg(0, Integer.valueOf(messageEvent.s1));
                    break;
            }
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // This pager has two tabs, so the width is divided by 2 rather than 3. For example,
            // 1080 px at density 3 gives 360; divided by 2 that is 180, halved is 90, and minus 20
            // leaves 70.
            tabLayout.setMsgMargin(0, dm.widthPixels / dm.density / 2 / 2 - 20, 10);
            MsgView msgView = tabLayout.getMsgView(0);
            msgView.setBackgroundColor(getResources().getColor(R.color.white));
            msgView.setTextColor(getResources().getColor(R.color.red));
            msgView.setStrokeWidth(0);
        }
    }

    /**
     * Mirror of changeDot0 for tab 1. The divisor of 2 must match the number of tabs added in
     * initViews.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeDot1(MessageEvent messageEvent) {
        if (messageEvent.action.equals("OpenOrdersFragment.changeDot1")) {
            switch (messageEvent.s1) {
                case "0":
                    tabLayout.hideMsg(1);
                    break;
                case "99+":
                    tabLayout.showMsg(1, 100);
                    break;
                default:
                    tabLayout.showMsg(1, Integer.valueOf(messageEvent.s1));
                    break;
            }
            DisplayMetrics dm = getResources().getDisplayMetrics();
            tabLayout.setMsgMargin(1, dm.widthPixels / dm.density / 2 / 2 - 20, 10);
            MsgView msgView = tabLayout.getMsgView(1);
            msgView.setBackgroundColor(getResources().getColor(R.color.white));
            msgView.setTextColor(getResources().getColor(R.color.red));
            msgView.setStrokeWidth(0);
        }
    }

    @Override
    protected void initVariables() {}

    @Override
    protected void fetchData() {}
}
