/*
 * Lets the courier request a withdrawal: fetchData loads the balance, initVariables labels the
 * destination from the intent extras, and submit posts the typed amount. Both replies arrive in
 * onHttpRequest and are told apart by the request codes GET_BALANCE and APPLY_WITHDRAW. A
 * successful withdrawal closes the screen. The balance string is kept so the withdraw-all link can
 * copy it into the amount field.
 */
package com.evsatro.activity;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.base.BaseActivity;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.UrlConstants;
import com.evsatro.util.CommonUtils;
import com.example.runfastpeisong.R;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 申请提现。extras: withdraw_type（"1" 打款到收款设置中的收款码，"2" 系统自动打款到绑定的微信零钱），
 * courier_withdraw_type（收款码类型，"1" 微信，"2" 支付宝）
 */
public class ApplyWithdrawActivity extends BaseActivity {

    /**
     * Request codes passed to doHttp and returned as what in onHttpRequest; they must stay
     * distinct.
     */
    private final int GET_BALANCE = 1;
    private final int APPLY_WITHDRAW = 2;

    private TextView tvBalance;
    private TextView tvWithdrawTo;
    private EditText etMoney;
    /**
     * Starts empty, so tapping withdraw-all before the balance reply arrives clears the amount
     * field.
     */
    private String balance = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_apply_withdraw);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("申请提现");
        tvBalance = findViewById(R.id.tv_balance);
        tvWithdrawTo = findViewById(R.id.tv_withdraw_to);
        etMoney = findViewById(R.id.et_money);
        findViewById(R.id.tv_withdraw_all).setOnClickListener(v -> etMoney.setText(balance));
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
    }

    @Override
    protected void initVariables() {
        // withdraw_type 2 takes precedence. Only otherwise is courier_withdraw_type read, and any
        // value but 2, including a missing extra, shows the WeChat code.
        if ("2".equals(getIntent().getStringExtra("withdraw_type"))) {
            tvWithdrawTo.setText("微信零钱");
        } else if ("2".equals(getIntent().getStringExtra("courier_withdraw_type"))) {
            tvWithdrawTo.setText("支付宝收款码");
        } else {
            tvWithdrawTo.setText("微信收款码");
        }
    }

    @Override
    protected void fetchData() {
        doHttp(GET_BALANCE, HttpMethod.GET, UrlConstants.GET_BALANCE, null, ApplyWithdrawActivity.class);
    }

    private void submit() {
        String money = etMoney.getText().toString().trim();
        // Only emptiness is checked here; the trimmed amount string is sent as typed.
        if (TextUtils.isEmpty(money)) {
            CommonUtils.toast("请输入提现金额");
            return;
        }
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("money", money);
        doHttp(APPLY_WITHDRAW, HttpMethod.POST, UrlConstants.APPLY_WITHDRAW, params, ApplyWithdrawActivity.class);
    }

    @Override
    protected void onHttpRequest(int what, JSONObject response) {
        if (what == GET_BALANCE) {
            if (response == null) {
                CommonUtils.toast("网络异常");
            } else if (response.getIntValue("code") == 200) {
                // data arrives as a JSON string and is parsed again to read balance. A non-200
                // code keeps the old balance and shows nothing.
                balance = JSON.parseObject(response.getString("data")).getString("balance");
                tvBalance.setText("可提现余额：" + balance + "元");
            }
        } else if (succeeded(response)) {
            CommonUtils.toast("提现申请已提交");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(ApplyWithdrawActivity.class);
    }
}
