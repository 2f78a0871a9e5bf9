/*
 * Shows a screen where the courier types an identification code to look up campus-delivery orders
 * and then collect or deliver them. Confirm calls getOrder, which sends a GET with that code. A
 * server error shows the message in tvError. An order_type of 1 opens ScanResultNoInfoActivity.
 * Any other type fills the shared orders list that the inner Adapter draws. Each row's button
 * calls createOrder or sendOrder, and a success from either reruns getOrder and posts a
 * refreshCenterOrder event. The activity registers on EventBus in initView and unregisters in
 * onDestroy, and reruns the lookup when an inputCodeGetOrder event arrives.
 */
package com.evsatro.center.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseActivity;
import com.evsatro.center.model.CenterOrder;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.MessageEvent;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 校园配送输入识别码页面
 */

public class InputCodeActivity extends BaseActivity implements View.OnClickListener{
    private ImageButton btnBack;
    private TextView tvTitle;
    private EditText etInput;
    // 删除输入内容按钮
    private ImageView ivClose;
    // 确认按钮
    private TextView tvConfirm;
    // 错误信息文本
    private TextView tvError;
    // 结果统计
    private TextView tvResultNum;
    // 结果容器
    private LinearLayout llResult;
    // 结果列表
    private RecyclerView recyclerView;

    /**
     * Orders from the latest successful lookup whose order_type was not 1. Each such reply
     * replaces the whole list, and the adapter reads it by position.
     */
    private List<CenterOrder> orders = new ArrayList<>();

    private Adapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_center_input_code);

        // Registered here and unregistered in onDestroy, so inputCodeGetOrder events reach this
        // activity for as long as it lives.
        EventBus.getDefault().register(this);

        btnBack = findViewById(R.id.btn_back);
        tvTitle = findViewById(R.id.tv_title);
        etInput = findViewById(R.id.et_input);
        ivClose = findViewById(R.id.iv_close);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvError = findViewById(R.id.tv_error);
        tvResultNum = findViewById(R.id.tv_result_num);
        llResult = findViewById(R.id.ll_result);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));

        tvConfirm.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        tvTitle.setText("校园配送收单");
    }

    @Override
    protected void initVariables() {
        // Uses recyclerView and etInput, which are only set in initView, so initView must run
        // before this.
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
        // 监听输入框变化事件
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps the clear button visible only while there is text. Tapping it empties
                // etInput, which runs this check again and hides the button.
                if (TextUtils.isEmpty(editable)){
                    ivClose.setVisibility(View.GONE);
                } else {
                    ivClose.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void fetchData() {
        // 打开页面自动唤起软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * 根据识别码获取订单
     */
    private void getOrder(){
        // Empty input stops here with a toast and sends no request. The previous results and error
        // text stay on screen.
        if (TextUtils.isEmpty(etInput.getText().toString())){
            CommonUtils.toast("请输入识别码");
            return;
        }
        // Clears the previous server error before a new request goes out.
        tvError.setText("");

        // The code is read once here, so the value sent to the server is also the one passed to
        // ScanResultNoInfoActivity, even if the field is edited while the request is running.
        String code = etInput.getText().toString();
        showProgressDialog();
        OkHttpUtils.get().url(UrlConstants.GET_CENTER_ORDER_BY_DESCERN_CODE)
                .headers(CommonUtils.getHeader()).tag(InputCodeActivity.class)
                .addParams("code", code).build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject object, int id) {
                        dismissProgressDialog();
                        // A null body is handled like a network failure, and the list shown before
                        // stays as it was.
                        if (object == null){
                            CommonUtils.toast("网络异常");
                            return;
                        }

                        // Any code other than 200 hides the result area and the list, then shows
                        // the server's message. The orders list itself is kept.
                        if (object.getIntValue("code") != 200){
                            // 请求出错
                            llResult.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            tvError.setText(object.getString("message"));
                        } else {
                            // 请求正常
                            JSONObject jsonObject = object.getJSONObject("data");
                            // order_type 1 means the order has no collection info. The whole data
                            // object and the typed code go to ScanResultNoInfoActivity, and this
                            // screen's list is left as it is.
                            if (jsonObject.getIntValue("order_type") == 1){
                                // 订单无收单信息
                                Intent intent = new Intent(InputCodeActivity.this, ScanResultNoInfoActivity.class);
                                intent.putExtra("data", jsonObject.toJSONString());
                                intent.putExtra("code", code);
                                startActivity(intent);
                            } else {
                                // 订单有收单信息
                                List<CenterOrder> list = JSON.parseArray(jsonObject.getString("data"), CenterOrder.class);
                                orders.clear();
                                orders.addAll(list);
                                adapter.notifyDataSetChanged();
                                llResult.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.VISIBLE);
                                // The label comes from the server's count field, not from
                                // orders.size(). For example, a count of 3 shows as 3条.
                                tvResultNum.setText(jsonObject.getString("count") + "条");
                            }
                        }
                    }
                });
    }

    /**
     * 收单
     */
    private void createOrder(CenterOrder order){
        // Collects the order by posting its master_order_id. sendOrder posts the order's id
        // instead.
        OkHttpUtils.post().url(UrlConstants.CREATE_CENTER_ORDER)
                .headers(CommonUtils.getHeader()).tag(InputCodeActivity.class)
                .addParams("master_order_id", order.getMaster_order_id()).build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        // Errors here use a dialog rather than a toast, so the courier has to
                        // confirm them with the button.
                        new AlertDialog.Builder(InputCodeActivity.this).setMessage("网络异常")
                                .setPositiveButton("确认", (dialog, which) -> {
                                    dialog.dismiss();
                                }).show();
                    }

                    @Override
                    public void onResponse(JSONObject object, int id) {
                        dismissProgressDialog();
                        if (object == null){
                            new AlertDialog.Builder(InputCodeActivity.this).setMessage("网络异常")
                                    .setPositiveButton("确认", (dialog, which) -> {
                                        dialog.dismiss();
                                    }).show();
                            return;
                        }

                        // On 200, getOrder runs again with whatever etInput holds now, so the
                        // row's button follows the order's new status. The refreshCenterOrder
                        // event lets other subscribed screens reload too.
                        if (object.getIntValue("code") != 200){
                            new AlertDialog.Builder(InputCodeActivity.this).setMessage(object.getString("message"))
                                    .setPositiveButton("确认", (dialog, which) -> {
                                        dialog.dismiss();
                                    }).show();
                        } else {
                            // 收单成功
                            CommonUtils.centerToast("收单成功");
                            // 更新页面
                            getOrder();
                            // 通知扫单页面
                            EventBus.getDefault().post(new MessageEvent("refreshCenterOrder"));
                        }

                    }
                });
    }

    /**
     * 送达
     */
    private void sendOrder(CenterOrder order){
        // The spinner starts before the post, and every branch of the callback dismisses it.
        showProgressDialog();
        OkHttpUtils.post().url(UrlConstants.FINISH_CENTER_ORDER).headers(CommonUtils
                .getHeader()).tag(InputCodeActivity.class)
                .addParams("order_id", order.getId())
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        new AlertDialog.Builder(InputCodeActivity.this).setMessage("网络异常")
                                .setPositiveButton("确认", (dialog, which) -> {
                                    dialog.dismiss();
                                }).show();
                    }

                    @Override
                    public void onResponse(JSONObject object, int id) {
                        dismissProgressDialog();
                        if (object == null){
                            new AlertDialog.Builder(InputCodeActivity.this).setMessage("网络异常")
                                    .setPositiveButton("确认", (dialog, which) -> {
                                        dialog.dismiss();
                                    }).show();
                            return;
                        }

                        // Same outcome handling as createOrder: a dialog with the server message
                        // on failure, and on success a toast, a new lookup and a
                        // refreshCenterOrder event.
                        if (object.getIntValue("code") != 200){
                            new AlertDialog.Builder(InputCodeActivity.this).setMessage(object.getString("message"))
                                    .setPositiveButton("确认", (dialog, which) -> {
                                        dialog.dismiss();
                                    }).show();
                        } else {
                            // 送达成功
                            CommonUtils.centerToast("送达成功");
                            // 更新页面
                            getOrder();
                            // 通知扫单页面
                            EventBus.getDefault().post(new MessageEvent("refreshCenterOrder"));
                        }

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_close:
                // Emptying the text also hides ivClose through the TextWatcher set in
                // initVariables.
                etInput.setText("");
                break;
            case R.id.tv_confirm:
                getOrder();
                break;
            default:
                break;
        }
    }

    /**
     * 消息接收事件
     * @param messageEvent 消息内容
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void inputCodeGetOrder(MessageEvent messageEvent) {
        // Events with any other action are ignored. The lookup reruns with the current input, and
        // if the input is empty it only shows the toast.
        if ("inputCodeGetOrder".equals(messageEvent.action)) {
            // 更新页面
            getOrder();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //----------------------  Adapter  ------------------------------

    private class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder>{

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with the parent but not attaching gives the row the RecyclerView's layout
            // params. The RecyclerView adds the view itself.
            View view = LayoutInflater.from(InputCodeActivity.this)
                    .inflate(R.layout.item_center_input_order, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            CenterOrder order = orders.get(position);

            holder.tvMerchantName.setText(order.getMerchant_name());
            // Name and phone share one line, separated by a tab.
            holder.tvCustomerInfo.setText(order.getCustomer_name() + "\t" + order.getCustomer_tel());
            holder.tvOrderNo.setText(order.getOrder_no());

            // Status "1" gets a 收单 button that calls createOrder, and "2" gets a 送达 button that
            // calls sendOrder. Any other status clears the text and the listener of an earlier bind.
            switch (order.getOrder_status()){
                case "1":
                    holder.button.setText("收单");
                    // The lambda holds the order from this bind. Binding a recycled holder again
                    // replaces the listener, so a tap always acts on the order now shown.
                    holder.button.setOnClickListener(view -> {
                        createOrder(order);
                    });
                    break;
                case "2":
                    holder.button.setText("送达");
                    holder.button.setOnClickListener(view -> {
                        sendOrder(order);
                    });
                    break;
                default:
                    holder.button.setText("");
                    holder.button.setOnClickListener(null);
                    holder.button.setClickable(false);
                    break;
            }

            // Tapping anywhere else on the row opens ScanResultWithInfoActivity with the order
            // object in the order extra.
            holder.itemView.setOnClickListener(view -> {
                Intent intent = new Intent(InputCodeActivity.this, ScanResultWithInfoActivity.class);
                intent.putExtra("order", order);
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            // One row per order, with no header or footer.
            return orders.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            // 商家名
            TextView tvMerchantName;
            // 按钮
            TextView button;
            // 顾客信息
            TextView tvCustomerInfo;
            // 单号
            TextView tvOrderNo;

            public ViewHolder(View itemView) {
                super(itemView);
                tvMerchantName = itemView.findViewById(R.id.tv_merchant_name);
                button = itemView.findViewById(R.id.button);
                tvCustomerInfo = itemView.findViewById(R.id.tv_customer_info);
                tvOrderNo = itemView.findViewById(R.id.tv_order_no);
            }
        }
    }
}
