/*
 * Shows the delivery log of a single order. The order is identified by either order_id or trade_no
 * from the fragment arguments. initViews creates the RecyclerView, and initVariables then attaches
 * a DeliveryRouteAdapter bound to an initially empty list, so it depends on initViews having run.
 * fetchData sends a GET to the order-log endpoint, and on a code of 200 replaces the adapter's
 * list with the parsed entries. Requests carry this class as their tag so that onDestroy can
 * cancel any still in flight.
 */
package com.evsatro.normalMode.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseFragment;
import com.evsatro.helperinfo.OrderTimeinfo;
import com.evsatro.http.UrlConstants;
import com.evsatro.normalMode.adapters.DeliveryRouteAdapter;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class DeliveryRouteNorFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private DeliveryRouteAdapter adapter;
    /**
     * Starts empty so the adapter has a non-null list to count before the response arrives.
     */
    private List<OrderTimeinfo> orderTimeinfos = new ArrayList<>();
    private String order_id;
    private String trade_no;

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_delivery_route, container, false);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(mActivity));
    }

    @Override
    protected void initVariables() {
        Bundle arguments = getArguments();
        // The fragment must be created with an arguments Bundle, otherwise getArguments returns
        // null here.
        order_id = arguments.getString("order_id");
        trade_no = arguments.getString("trade_no");
        adapter = new DeliveryRouteAdapter(mActivity);
        // Binding the empty list makes getItemCount return 0 until data is loaded.
        adapter.setDatas(orderTimeinfos);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void fetchData() {
        // trade_no is sent only when order_id is absent; otherwise order_id is sent.
        Map<String, String> params = new HashMap<>();
        if (order_id == null) {
            params.put("trade_no", trade_no);
        } else {
            params.put("order_id", order_id);
        }
        // The tag must match the one passed to cancelTag in onDestroy.
        OkHttpUtils.get()
                .url(UrlConstants.GET_ORDER_LOG)
                .headers(CommonUtils.getHeader())
                .params(params)
                .tag(DeliveryRouteNorFragment.class)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = JSON.parseObject(response);
                            int code = jsonObject.getIntValue("code");
                            // Any other code is ignored silently, and the previous list stays on
                            // screen.
                            if (code == 200) {
                                // parseArray builds a new list, so the field is reassigned and
                                // handed to the adapter again, because the adapter still holds the
                                // old reference.
                                orderTimeinfos = JSON.parseArray(jsonObject.getString("data"), OrderTimeinfo.class);
                                adapter.setDatas(orderTimeinfos);
                                adapter.notifyDataSetChanged();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending log requests so their callbacks do not touch the adapter after the
        // fragment is gone.
        OkHttpUtils.getInstance().cancelTag(DeliveryRouteNorFragment.class);
    }
}
