/*
 * Finds orders by the last four digits of a customer's phone number and lets the courier collect
 * them. The digits are typed on an on-screen keypad into four slots. Digit and asterisk keys fill
 * the first empty slot, and delete clears the last filled one. As soon as the fourth slot gets
 * text, the four slots are joined and sent as tel_code through doHttp, and onHttpRequest routes
 * the reply by its request code. Orders can be collected one at a time from a row button, or all
 * at once after a confirmation dialog that posts the joined ids. Both successful paths reset the
 * slots, the list and the tips text to their starting state. The orders list is shared by the
 * inner Adapter, the tips count and the batch request.
 */
package com.evsatro.normalMode.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.google.common.base.Joiner;
import com.evsatro.base.BaseFragment;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.Order;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class GetOrderByTelFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tvTips;
    private LinearLayout llNum;
    private RecyclerView mRecyclerView;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button btn5;
    private Button btn6;
    private Button btn7;
    private Button btn8;
    private Button btn9;
    private Button btn0;
    private Button btnAsterisk;
    private ImageButton btnDelete;
    private Button btnGetAllOrder;
    /**
     * The four input slots in entry order. The keypad, delete and reset logic all walk this array.
     */
    TextView[] tvs = new TextView[4];
    /**
     * Request codes passed to doHttp and switched on in onHttpRequest to tell a lookup reply from
     * a single-collect reply.
     */
    private final int GET_ORDER_BY_TEL_CODE = 1;
    private final int ACCEPT_ORDER_BY_TEL_CODE = 2;
    /**
     * Replaced on every lookup. The inner Adapter reads this field at bind time, so it always sees
     * the current list.
     */
    private List<Order> orders = new ArrayList<>();
    private Adapter adapter;

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_get_order_by_tel, container, false);
        tv1 = view.findViewById(R.id.tv_1);
        tv2 = view.findViewById(R.id.tv_2);
        tv3 = view.findViewById(R.id.tv_3);
        tv4 = view.findViewById(R.id.tv_4);
        tvTips = view.findViewById(R.id.tv_tips);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        btn1 = view.findViewById(R.id.btn_1);
        btn2 = view.findViewById(R.id.btn_2);
        btn3 = view.findViewById(R.id.btn_3);
        btn4 = view.findViewById(R.id.btn_4);
        btn5 = view.findViewById(R.id.btn_5);
        btn6 = view.findViewById(R.id.btn_6);
        btn7 = view.findViewById(R.id.btn_7);
        btn8 = view.findViewById(R.id.btn_8);
        btn9 = view.findViewById(R.id.btn_9);
        btnAsterisk = view.findViewById(R.id.btn_asterisk);
        btn0 = view.findViewById(R.id.btn_0);
        btnDelete = view.findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(this);
        btnGetAllOrder = view.findViewById(R.id.btn_get_all_order);
        btnGetAllOrder.setOnClickListener(this);
        llNum = view.findViewById(R.id.ll_num);

        // The array index equals the digit (btn0 sits at 0), which lets the loop below use i as
        // the key's value.
        Button[] btns = {btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9};
        TextView[] edt = {tv1, tv2, tv3, tv4};
        // Copied into the field so that listeners and onClick can reach the slots after this
        // method returns.
        System.arraycopy(edt, 0, tvs, 0, edt.length);

        // Each digit key fills the first empty slot
        for (int i = 0; i < btns.length; i++) {
            final int number = i;
            btns[i].setOnClickListener(v -> {
                String num = String.valueOf(number);
                // Example: with slots "1", "2", "", "", pressing 7 writes into the third slot.
                // When all four are full, the key does nothing.
                for (TextView textView : tvs) {
                    if (textView.getText().toString().isEmpty()) {
                        textView.setText(num);
                        break;
                    }
                }
            });
        }

        // The asterisk fills a slot just like a digit, and it becomes a comma before the query is
        // sent.
        btnAsterisk.setOnClickListener(v -> {
            for (TextView textView : tvs) {
                if (textView.getText().toString().isEmpty()) {
                    textView.setText("*");
                    break;
                }
            }
        });

        // Query as soon as the fourth slot is filled
        tv4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This listener also runs when tv4 is cleared by delete or by a reset, and the
                // empty check keeps those changes from firing a query.
                if (!s.toString().isEmpty()) {
                    String telCode = tv1.getText().toString() + tv2.getText().toString()
                            + tv3.getText().toString() + s.toString();
                    // Example: slots "1", "2", "*", "4" produce the tel_code "12,4".
                    telCode = telCode.replace("*", ",");
                    Map<String, String> params = new HashMap<>();
                    params.put("tel_code", telCode);
                    showProgressDialog();
                    doHttp(GET_ORDER_BY_TEL_CODE, HttpMethod.GET, UrlConstants.GET_ORDER_BY_TEL_CODE,
                            params, mActivity.getClass());
                }
            }
        });
        mRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(mActivity));
    }

    @Override
    protected void initVariables() {
        adapter = new Adapter();
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void fetchData() {

    }

    @Override
    protected void onHttpRequest(int type, JSONObject response) {
        // The dialog is dismissed for both request types before the reply is checked.
        dismissProgressDialog();
        // A null reply is treated as a network failure.
        if (response == null) {
            CommonUtils.toast("网络异常");
            return;
        }
        int code = response.getIntValue("code");
        if (code != 200) {
            CommonUtils.toast(response.getString("message"));
        } else {
            switch (type) {
                case GET_ORDER_BY_TEL_CODE:
                    orders.clear();
                    // Notifying after the reassignment makes the Adapter rebind against the new
                    // list.
                    orders = JSON.parseArray(response.getString("data"), Order.class);
                    adapter.notifyDataSetChanged();
                    tvTips.setText("该手机尾号共查询出" + orders.size() + "条记录，请核实后收单");
                    // The batch button shows only when the lookup returned at least one order.
                    if (orders.isEmpty()) {
                        btnGetAllOrder.setVisibility(View.GONE);
                    } else {
                        btnGetAllOrder.setVisibility(View.VISIBLE);
                    }
                    break;

                case ACCEPT_ORDER_BY_TEL_CODE:
                    CommonUtils.toast("收单成功");
                    // Clearing tv4 triggers its watcher, but the empty check stops a new lookup
                    // from starting.
                    for (TextView textView : tvs) {
                        textView.setText("");
                    }
                    orders.clear();
                    adapter.notifyDataSetChanged();
                    tvTips.setText("请根据小票上的客户信息\n录入客户手机号码的最后四位查找订单");
                    btnGetAllOrder.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_get_order, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The row's order is captured so its button collects exactly the order shown in that
            // row.
            final Order order = orders.get(position);
            // Both a null and an empty mark display as blank text.
            holder.tvOrderMark.setText(order.getOrder_mark() == null || order.getOrder_mark().isEmpty() ? "" : order.getOrder_mark());
            holder.tvGetName.setText(order.getGet_name());
            holder.tvNameAndTel.setText(order.getCustomer_name() + " " + order.getCustomer_tel());
            holder.tvAddress.setText(order.getCustomer_address());
            holder.btnGetOrder.setOnClickListener(v -> {
                Map<String, String> params = new HashMap<>();
                params.put("order_id", order.getOrder_id());
                showProgressDialog();
                // Uses the collect request code, so a successful reply resets the screen in
                // onHttpRequest.
                doHttp(ACCEPT_ORDER_BY_TEL_CODE, HttpMethod.POST, UrlConstants.ACCEPT_ORDER_BY_TEL_CODE,
                        params, mActivity.getClass());
            });
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvOrderMark;
            TextView tvGetName;
            LinearLayout ll1;
            TextView tvNameAndTel;
            TextView tvAddress;
            Button btnGetOrder;

            public ViewHolder(View itemView) {
                super(itemView);
                tvOrderMark = itemView.findViewById(R.id.tv_order_mark);
                tvGetName = itemView.findViewById(R.id.tv_get_name);
                ll1 = itemView.findViewById(R.id.ll_1);
                tvNameAndTel = itemView.findViewById(R.id.tv_name_and_tel);
                tvAddress = itemView.findViewById(R.id.tv_address);
                btnGetOrder = itemView.findViewById(R.id.btn_get_order);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_delete) {
            // Clear the last filled slot
            for (int i = 0; i < tvs.length; i++) {
                if (tvs[i].getText().toString().isEmpty()) {
                    if (i == 0) {
                        return;
                    }
                    tvs[i - 1].setText("");
                    return;
                } else {
                    if (i == 3) {
                        tvs[3].setText("");
                        return;
                    }
                }
            }
        } else if (id == R.id.btn_get_all_order) {
            getAllOrder();
        }
    }

    /**
     * The dialog shows how many orders are currently listed. Only confirming it sends the batch
     * request.
     */
    private void getAllOrder() {
        new AlertDialog.Builder(mActivity)
                .setMessage("共计" + orders.size() + "单，是否确认收单")
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("确定", (dialog, which) -> {
                    List<String> orderIds = new ArrayList<>();
                    for (Order order : orders) {
                        orderIds.add(order.getOrder_id());
                    }
                    // Null ids are dropped, so ids "a", null, "b" are sent as "a,b".
                    String joinOrderIds = Joiner.on(",").skipNulls().join(orderIds).trim();
                    batchCollectOrdersByTelCode(joinOrderIds);
                    dialog.dismiss();
                }).show();
    }

    private void batchCollectOrdersByTelCode(String order_ids) {
        // Sent directly through OkHttpUtils rather than doHttp, so the progress dialog is shown
        // and hidden in onBefore and onAfter here.
        OkHttpUtils.post()
                .url(UrlConstants.BATCH_COLLECT_ORDERS_BY_TEL_CODE)
                .headers(CommonUtils.getHeader())
                .addParams("order_id", order_ids)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showProgressDialog();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (response == null) {
                            CommonUtils.toast("网络异常");
                            return;
                        }
                        int code = response.getIntValue("code");
                        if (code != 200) {
                            CommonUtils.toast(response.getString("message"));
                        } else {
                            // The data object carries success and failure counts, and both are
                            // shown before the screen resets, even when some orders failed.
                            JSONObject data = response.getJSONObject("data");
                            CommonUtils.toast("收单成功" + data.getString("success_count") + "单\n收单失败" + data.getString("fail_count") + "单");
                            for (TextView textView : tvs) {
                                textView.setText("");
                            }
                            orders.clear();
                            adapter.notifyDataSetChanged();
                            tvTips.setText("请根据小票上的客户信息\n录入客户手机号码的最后四位查找订单");
                            btnGetAllOrder.setVisibility(View.GONE);
                        }
                    }
                });
    }
}
