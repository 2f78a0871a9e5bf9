/*
 * Shows the logged timeline of one order, whose id comes from the fragment arguments under
 * "order_id". onCreateView inflates the layout once and reuses it. It then wires the RecyclerView
 * to a DeliveryRouteAdapter bound to an empty list and requests the order log from GET_ORDER_LOG.
 * A response with code 200 has its data array parsed into OrderTimeinfo entries that replace the
 * adapter's list; any other code shows the server's message, and a network failure or unparseable
 * body shows a generic toast. The request is sent again each time onCreateView runs.
 */
package com.evsatro.transit.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.helperinfo.OrderTimeinfo;
import com.evsatro.http.UrlConstants;
import com.evsatro.normalMode.adapters.DeliveryRouteAdapter;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class DeliveryRouteFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private DeliveryRouteAdapter adapter;
    private View view;
    private String order_id;
    private List<OrderTimeinfo> orderTimeinfos = new ArrayList<>();
    /**
     * Set in onAttach and used as the context for the layout manager and adapter and as the
     * request tag.
     */
    private Activity mActivity;

    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        this.mActivity = mActivity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_delivery_route , container, false);
        }
        // The arguments must carry the order id; it is sent as the order_id request parameter.
        order_id = getArguments().getString("order_id");
        // initView must come first because initVariables attaches the adapter to mRecyclerView,
        // and fetchData comes last because its callback writes into that adapter.
        initView(view);
        initVariables();
        fetchData();

        return view;

    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(mActivity));
    }

    private void initVariables() {
        adapter = new DeliveryRouteAdapter(mActivity);
        adapter.setDatas(orderTimeinfos);
        mRecyclerView.setAdapter(adapter);

    }

    private void fetchData() {
        OkHttpUtils.get().url(UrlConstants.GET_ORDER_LOG)
                .headers(CommonUtils.getHeader())
                .addParams("order_id", order_id)
                .tag(mActivity.getClass())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = JSON.parseObject(response);
                            if (object.getIntValue("code") == 200) {
                                // parseArray returns a new list, so the field no longer points at
                                // the list given to the adapter earlier, and it has to be passed
                                // again before notifying.
                                orderTimeinfos = JSON.parseArray(object.getString("data"), OrderTimeinfo.class);

                                adapter.setDatas(orderTimeinfos);
                                adapter.notifyDataSetChanged();

                            } else {
                                CommonUtils.toast(object.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtils.toast("网络异常");
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
