/*
 * Shows the couriers passed in the couriers argument as JSON in a grid of single-choice check
 * boxes, and posts a transfer of the order named by order_id to the chosen courier. couriersAll
 * keeps the parsed list while couriersShow is the filtered list the adapter reads; a search event
 * rebuilds couriersShow by name, and both search and clear events drop the current pick.
 * transfer_id holds the picked courier's id and goes back to empty whenever the pick is dropped. A
 * successful reply posts a transferFinish event and closes the host activity.
 */
package com.evsatro.normalMode.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseFragment;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.Couriers;
import com.evsatro.model.Groups;
import com.evsatro.model.MessageEvent;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 转单 - 转单骑手
 *
 * Lets the user pick a courier to transfer an order to. Confirming sends the courier id and
 * leaves group_id empty.
 */


public class TransferCourierFragment extends BaseFragment {

    private Button btnConfirm;
    private GridView gridView;

    /**
     * The adapter holds this list by reference, so it is cleared and refilled in place and no new
     * adapter is needed after a search.
     */
    private List<Couriers> couriersShow = new ArrayList<>();
    /**
     * Filled once in initVariables and not changed after that, so each search filters the full
     * list and not the previous result.
     */
    private List<Couriers> couriersAll = new ArrayList<>();

    private ZhuandanAdapter courierAdapter;
    /**
     * Id of the picked courier, empty while nothing is picked.
     */
    private String transfer_id = "";
    private String order_id = "";

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_transfer, container, false);
        // Subscribes search and clearCheck; onDestroy unregisters the fragment.
        EventBus.getDefault().register(this);

        gridView = view.findViewById(R.id.grid_view);
        btnConfirm = view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(v -> confirm());
    }

    @Override
    protected void initVariables() {
        String couriers = "";
        if (getArguments() != null) {
            couriers = getArguments().getString("couriers");
        }
        order_id = getArguments().getString("order_id");

        // parseArray builds Couriers objects from the argument string; couriersShow starts as a
        // copy of all of them.
        List<Couriers> couriersServer = JSON.parseArray(couriers, Couriers.class);
        couriersAll.addAll(couriersServer);

        couriersShow.addAll(couriersAll);
        courierAdapter = new ZhuandanAdapter(couriersShow, mActivity);
        gridView.setAdapter(courierAdapter);

        // The position indexes couriersShow, the filtered list, so the id taken belongs to the row
        // the user sees.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            courierAdapter.check(position);
            transfer_id = couriersShow.get(position).getCourier_id();
        });
    }

    /**
     * 确定转单
     */
    private void confirm() {
        showProgressDialog();
        OkHttpUtils.post().url(UrlConstants.TRANSFER)
                .headers(CommonUtils.getHeader())
                .tag(TransferCourierFragment.class)
                .addParams("transfer_id", transfer_id)
                .addParams("order_id", order_id)
                .addParams("group_id", "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissProgressDialog();
                        // The reply is parsed as JSON: code 200 means success, and any other code
                        // shows the server's message as a toast.
                        JSONObject jsonObject = JSON.parseObject(response);
                        if (jsonObject.getIntValue("code") != 200) {
                            CommonUtils.toast(jsonObject.getString("message"));
                        } else {
                            CommonUtils.toast("转单成功");
                            // Tells the order screen through EventBus that the transfer finished,
                            // then closes the host activity.
                            EventBus.getDefault().post(new MessageEvent("OrderInfoNorFragment.transferFinish"));
                            mActivity.finish();
                        }
                    }
                });
    }

    /**
     * 搜索
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void search(MessageEvent event) {
        // Only TransferSearch0 applies here; the group page listens for TransferSearch1, so each
        // search filters one list. Matching is a case-sensitive substring test on the name, e.g.
        // s1 "ab" keeps "xaby" but not "xAby".
        if (event.action.equals("TransferSearch0")) {
            couriersShow.clear();
            for (Couriers c : couriersAll) {
                if (c.getCourier_name().contains(event.s1)) {
                    couriersShow.add(c);
                }
            }
            // The filtered rows move, so the pick is cleared rather than left on another courier.
            courierAdapter.check(-1);
            transfer_id = "";
        }
    }

    /**
     * 取消选择
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearCheck(MessageEvent event) {
        // Both transfer pages subscribe to this action, so one post clears the pick on each of
        // them.
        if (event.action.equals("transfer.clearCheck")) {
            courierAdapter.check(-1);
            transfer_id = "";
        }
    }

    @Override
    protected void fetchData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Single-choice grid adapter that labels each row with a courier or group name; check is the
     * selected row, or -1 for none.
     */
    public class ZhuandanAdapter extends BaseAdapter {


        private List<?> mDatas;
        private Context mContext;


        private int check = -1;

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is not reused, so the text and
            // the check state are set from scratch each time.
            View view = LayoutInflater.from(mContext).inflate(R.layout.zhuandanitem, null);
            final CheckBox checkBox = view.findViewById(R.id.zhuandan_check);

            Object item = mDatas.get(position);
            if (item instanceof Couriers) {
                checkBox.setText(((Couriers) mDatas.get(position)).getCourier_name());
            } else if (item instanceof Groups) {
                checkBox.setText(((Groups) mDatas.get(position)).getGroup_name());
            }

            // Only the row at check is ticked; with check at -1 no row is.
            if (position == check) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            return view;
        }

        /**
         * Redraws all rows so the previous tick is cleared when the pick moves.
         */
        public void check(int pos) {
            check = pos;
            notifyDataSetChanged();
        }

        public ZhuandanAdapter(List<?> mDatas, Context mContext) {
            this.mDatas = mDatas;
            this.mContext = mContext;
        }

    }
}
