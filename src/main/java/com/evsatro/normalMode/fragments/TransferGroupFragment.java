/*
 * Shows the groups passed in the groups argument as JSON in a grid of single-choice check boxes,
 * and posts a transfer of the order named by order_id to the chosen group. groupsAll keeps the
 * parsed list while groupsShow is the filtered list the adapter reads; a search event rebuilds
 * groupsShow by name, and both search and clear events drop the current pick. group_id holds the
 * picked group's id and goes back to empty whenever the pick is dropped. A successful reply posts
 * a transferFinish event and closes the host activity.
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
 * 转单 - 转单组
 *
 * Lets the user pick a group to transfer an order to. Confirming sends the group id and leaves
 * transfer_id empty, the reverse of TransferCourierFragment.
 */

public class TransferGroupFragment extends BaseFragment {

    private Button btnConfirm;
    private GridView gridView;

    /**
     * The adapter holds this list by reference, so it is cleared and refilled in place and no new
     * adapter is needed after a search.
     */
    private List<Groups> groupsShow = new ArrayList<>();
    /**
     * Filled once in initVariables and not changed after that, so each search filters the full
     * list and not the previous result.
     */
    private List<Groups> groupsAll = new ArrayList<>();

    private ZhuandanAdapter groupAdapter;
    /**
     * Id of the picked group, empty while nothing is picked.
     */
    private String group_id = "";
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
        String groups = "";
        if (getArguments() != null) {
            groups = getArguments().getString("groups");
        }
        order_id = getArguments().getString("order_id");

        // parseArray builds Groups objects from the argument string; groupsShow starts as a copy
        // of all of them.
        List<Groups> groupsServer = JSON.parseArray(groups, Groups.class);
        groupsAll.addAll(groupsServer);
        groupsShow.addAll(groupsAll);
        groupAdapter = new ZhuandanAdapter(groupsShow, mActivity);
        gridView.setAdapter(groupAdapter);

        // The position indexes groupsShow, the filtered list, so the id taken belongs to the row
        // the user sees.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            groupAdapter.check(position);
            group_id = groupsShow.get(position).getGroup_id();
        });
    }

    /**
     * 确定转单
     */
    private void confirm() {
        // The progress dialog stays up until one of the callbacks dismisses it.
        showProgressDialog();
        OkHttpUtils.post().url(UrlConstants.TRANSFER)
                .headers(CommonUtils.getHeader())
                .tag(TransferCourierFragment.class)
                .addParams("transfer_id", "")
                .addParams("order_id", order_id)
                .addParams("group_id", group_id)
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
        // Only TransferSearch1 applies here; the courier page listens for TransferSearch0, so each
        // search filters one list. Matching is a case-sensitive substring test on the name, e.g.
        // s1 "ab" keeps "xaby" but not "xAby".
        if (event.action.equals("TransferSearch1")) {
            groupsShow.clear();
            for (Groups g : groupsAll) {
                if (g.getGroup_name().contains(event.s1)) {
                    groupsShow.add(g);
                }
            }
            // The filtered rows move, so the pick is cleared rather than left on another group.
            groupAdapter.check(-1);
            group_id = "";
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
            groupAdapter.check(-1);
            group_id = "";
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
            CheckBox checkBox = view.findViewById(R.id.zhuandan_check);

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
