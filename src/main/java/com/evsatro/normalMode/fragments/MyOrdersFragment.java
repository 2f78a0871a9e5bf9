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
 * Hosts three OrdersFragment tabs, given a "type" argument of 3, 4 and 5 in tab order. The badge
 * handlers below address tabs by that same index, so reordering the add calls also changes which
 * tab each badge lands on.
 */
public class MyOrdersFragment extends BaseFragment {

    private SlidingTabLayout tabLayout;
    private ViewPager pager;

    @Override
    protected void initViews(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy. The two must stay paired, or the bus
        // keeps a reference to this fragment after it is destroyed.
        EventBus.getDefault().register(this);
        view = inflater.inflate(R.layout.fragment_my_orders, container, false);
        tabLayout = view.findViewById(R.id.tab_layout);
        pager = view.findViewById(R.id.pager);

        Bundle bundle1 = new Bundle();
        bundle1.putInt("type", 3);
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type", 4);
        Bundle bundle3 = new Bundle();
        bundle3.putInt("type", 5);
        FragmentPagerItemAdapter adapter =
                new FragmentPagerItemAdapter(
                        getChildFragmentManager(),
                        FragmentPagerItems.with(mActivity)
                                .add("待取单", OrdersFragment.class, bundle1)
                                .add("配送中", OrdersFragment.class, bundle2)
                                .add("已送达", OrdersFragment.class, bundle3)
                                .create());
        pager.setAdapter(adapter);
        tabLayout.setViewPager(pager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every MessageEvent is delivered to both handlers, and only the action string picks the tab.
     * s1 is "0" to hide the badge or "99+"; any other value must be a decimal integer string,
     * because the default branch parses it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeDot0(MessageEvent messageEvent) {
        if (messageEvent.action.equals("MyOrdersFragment.changeDot0")) {
            switch (messageEvent.s1) {
                case "0":
                    tabLayout.hideMsg(0);
                    break;
                case "99+":
                    // "99+" cannot be parsed as a number, so it is mapped to 100, a count above
                    // 99.
                    tabLayout.showMsg(0, 100);
                    break;
                default:
                    tabLayout.showMsg(0, Integer.valueOf(messageEvent.s1));
                    break;
            }
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Puts the badge half a tab width in from the left, less 20, using width divided by
            // density. For example, 1080 px at density 3 gives 360; divided by 3 tabs that is 120,
            // halved is 60, and minus 20 leaves 40.
            tabLayout.setMsgMargin(0, dm.widthPixels / dm.density / 3 / 2 - 20, 10);
            MsgView msgView = tabLayout.getMsgView(0);
            // The styling is reapplied on every event, including after hideMsg.
            msgView.setBackgroundColor(getResources().getColor(R.color.white));
            msgView.setTextColor(getResources().getColor(R.color.red));
            msgView.setStrokeWidth(0);
        }
    }

    /**
     * Same as changeDot0 but for the second tab, "type" 4.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeDot1(MessageEvent messageEvent) {
        if (messageEvent.action.equals("MyOrdersFragment.changeDot1")) {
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
            tabLayout.setMsgMargin(1, dm.widthPixels / dm.density / 3 / 2 - 20, 10);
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
