/*
 * Shows one center order passed in the launching Intent and, depending on its status, lets the
 * courier either take the order or confirm delivery to the customer. initView binds the layout,
 * initVariables reads the order, and fetchData fills the fields and wires the single action
 * button, so fetchData relies on the order already being set. Each action posts one form field to
 * a server endpoint, shows a progress dialog until the reply, and on success posts two EventBus
 * messages before closing the screen.
 */
package com.evsatro.center.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseActivity;
import com.evsatro.center.model.CenterOrder;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.MessageEvent;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows one scanned center order and offers the next step for it. The button's action depends on
 * the order status.
 */
public class ScanResultWithInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton btnBack;
    private TextView tvTitle;
    private TextView tvMerchantName;
    private TextView tvOrderFrom;
    private LinearLayout llOrderFrom;
    private TextView tvOrderMark;
    private LinearLayout llOrderMark;
    private TextView tvOrderNo;
    private LinearLayout llOrderNo;
    private TextView tvTel;
    private LinearLayout llTel;
    private TextView tvCustomerAddress;
    private LinearLayout llCustomerAddress;
    private TextView tvStatus;
    private TextView tvUpdateTime;
    private Button button;
    /**
     * Set from the Intent extra in initVariables; read by fetchData, both request methods and the
     * phone click.
     */
    private CenterOrder order;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_center_scan_result_with_info);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        tvMerchantName = findViewById(R.id.tv_merchant_name);
        tvOrderFrom = findViewById(R.id.tv_order_from);
        llOrderFrom = findViewById(R.id.ll_order_from);
        tvOrderMark = findViewById(R.id.tv_order_mark);
        llOrderMark = findViewById(R.id.ll_order_mark);
        tvOrderNo = findViewById(R.id.tv_order_no);
        llOrderNo = findViewById(R.id.ll_order_no);
        tvTel = findViewById(R.id.tv_tel);
        // A tap on the phone number goes to onClick, which passes the customer phone to
        // CommonUtils.call.
        tvTel.setOnClickListener(this);
        llTel = findViewById(R.id.ll_tel);
        tvCustomerAddress = findViewById(R.id.tv_customer_address);
        llCustomerAddress = findViewById(R.id.ll_customer_address);
        tvStatus = findViewById(R.id.tv_status);
        tvUpdateTime = findViewById(R.id.tv_update_time);
        button = findViewById(R.id.button);

        tvTitle.setText("校园配送收单");
    }

    @Override
    protected void initVariables() {
        // Expects a Serializable CenterOrder under the key "order"; a missing extra leaves the
        // field null, and fetchData would then fail on its first getter.
        order = (CenterOrder) getIntent().getSerializableExtra("order");
    }

    @Override
    protected void fetchData() {
        tvMerchantName.setText(order.getMerchant_name());
        // The mark is shown with a leading hash, so a mark of 12 reads as #12.
        tvOrderMark.setText("#" + order.getOrder_mark());
        tvOrderFrom.setText(order.getOrder_from());
        tvOrderNo.setText(order.getOrder_no());
        tvTel.setText(order.getCustomer_tel());
        tvCustomerAddress.setText(order.getCustomer_address());
        tvUpdateTime.setText(order.getUpdate_time());
        // Status 1 wires the button to take the order and status 2 to confirm delivery. Any other
        // value matches neither case, so the button keeps its layout text and gets no listener. A
        // null status throws NullPointerException, as any switch on a String does.
        switch (order.getOrder_status()) {
            case "1":
                // The label in front of the update time changes with the status: for status 1 it
                // names the order time, for status 2 the time the order was taken.
                tvStatus.setText("下单时间");
                button.setText("立即收单");
                button.setOnClickListener(v -> createOrder(order));
                break;
            case "2":
                tvStatus.setText("收单时间");
                button.setText("确认送达顾客");
                button.setOnClickListener(v -> sendOrder(order));
                break;
        }
    }

    /**
     * 收单
     */
    private void createOrder(CenterOrder order) {
        // Every callback branch dismisses this first, so each reply path closes it.
        showProgressDialog();
        // Takes the order by posting its master_order_id with the headers from
        // CommonUtils.getHeader. Tagging with the activity class puts requests from this screen
        // under one tag.
        OkHttpUtils.post()
                .url(UrlConstants.CREATE_CENTER_ORDER)
                .headers(CommonUtils.getHeader())
                .tag(ScanResultWithInfoActivity.class)
                .addParams("master_order_id", order.getMaster_order_id())
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        new AlertDialog.Builder(ScanResultWithInfoActivity.this).setMessage("网络异常").setPositiveButton("确认", (di, i) -> di.dismiss()).show();
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        dismissProgressDialog();
                        // A null body is treated like a transport failure and shows the same
                        // generic dialog.
                        if (response == null) {
                            new AlertDialog.Builder(ScanResultWithInfoActivity.this).setMessage("网络异常").setPositiveButton("确认", (di, i) -> di.dismiss()).show();
                            return;
                        }
                        // Only code 200 counts as success. Any other code shows the server's
                        // message field in a dialog and keeps the screen open, so the action can
                        // be tried again.
                        if (response.getIntValue("code") != 200) {
                            new AlertDialog.Builder(ScanResultWithInfoActivity.this).setMessage(response.getString("message")).setPositiveButton("确认", (di, i) -> di.dismiss()).show();
                        } else {
                            CommonUtils.centerToast("收单成功");
                            // Both events are posted before finish, so listeners for
                            // inputCodeGetOrder and refreshCenterOrder hear of the change as this
                            // screen closes.
                            EventBus.getDefault().post(new MessageEvent("inputCodeGetOrder"));
                            EventBus.getDefault().post(new MessageEvent("refreshCenterOrder"));
                            finish();
                        }
                    }
                });
    }

    /**
     * 送达顾客
     */
    private void sendOrder(CenterOrder order) {
        showProgressDialog();
        // Confirms delivery by posting the order's own id, not master_order_id. Reply handling
        // mirrors createOrder, including the same two EventBus messages on success.
        OkHttpUtils.post()
                .url(UrlConstants.FINISH_CENTER_ORDER)
                .headers(CommonUtils.getHeader())
                .tag(ScanResultWithInfoActivity.class)
                .addParams("order_id", order.getId())
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        new AlertDialog.Builder(ScanResultWithInfoActivity.this).setMessage("网络异常").setPositiveButton("确认", (di, i) -> di.dismiss()).show();
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        dismissProgressDialog();
                        if (response == null) {
                            new AlertDialog.Builder(ScanResultWithInfoActivity.this).setMessage("网络异常").setPositiveButton("确认", (di, i) -> di.dismiss()).show();
                            return;
                        }
                        if (response.getIntValue("code") != 200) {
                            new AlertDialog.Builder(ScanResultWithInfoActivity.this).setMessage(response.getString("message")).setPositiveButton("确认", (di, i) -> di.dismiss()).show();
                        } else {
                            CommonUtils.centerToast("送达成功");
                            EventBus.getDefault().post(new MessageEvent("inputCodeGetOrder"));
                            EventBus.getDefault().post(new MessageEvent("refreshCenterOrder"));
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the phone number use this listener; the action button gets its
        // own lambda in fetchData.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_tel:
                CommonUtils.call(this, order.getCustomer_tel());
                break;
        }
    }
}
