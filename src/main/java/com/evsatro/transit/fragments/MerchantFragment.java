/*
 * Hosts two tabs, ReceivingFragment and ReceivedFragment, in a ViewPager that a SlidingTabLayout
 * follows. onCreateView inflates the layout once, builds the pager adapter on the child fragment
 * manager and links the tab strip to the pager. switchTab then moves between the tabs by index.
 */
package com.evsatro.transit.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.runfastpeisong.R;
import com.flyco.tablayout.SlidingTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class MerchantFragment extends Fragment {

    private SlidingTabLayout tabLayout;
    private ViewPager pager;
    private View view;

    private static String ARG_PARAM = "param_key";
    private String argParam;

    private Activity mActivity;

    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        this.mActivity = mActivity;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * newInstance passes the parameter through the arguments bundle instead.
     */
    public MerchantFragment() {
    }

    public static MerchantFragment newInstance(String param) {
        MerchantFragment fragment = new MerchantFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_merchant, container, false);
        }
        initView(view);

        // Pages keep the order they are added in, so index 0 is the receiving tab and index 1 the
        // received tab.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getChildFragmentManager(), FragmentPagerItems.with(mActivity)
                .add(R.string.receiving, ReceivingFragment.class)
                .add(R.string.received, ReceivedFragment.class)
                .create());
        pager.setAdapter(adapter);
        tabLayout.setViewPager(pager);

        return view;
    }

    private void initView(View view) {
        tabLayout = view.findViewById(R.id.tab_layout);
        pager = view.findViewById(R.id.pager);
    }


    /**
     * pager is set only in onCreateView, so this has to be called after the view is created.
     */
    public void switchTab(int index) {
        pager.setCurrentItem(index);
    }
}
