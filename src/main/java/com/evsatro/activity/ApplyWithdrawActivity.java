package com.evsatro.activity;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.base.BaseActivity;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.util.CommonUtils;
import com.example.runfastpeisong.R;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

/**
 * 申请提现。extras: withdraw_type（"1" 打款到收款设置中的收款码，"2" 系统自动打款到绑定的微信零钱），
 * courier_withdraw_type（收款码类型，"1" 微信，"2" 支付宝）
 */
public class ApplyWithdrawActivity extends BaseActivity {

    private TextView tvBalance;
    private TextView tvWithdrawTo;
    private EditText etMoney;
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
        OkHttpUtils.get()
                .url(UrlConstants.GET_BALANCE)
                .headers(CommonUtils.getHeader())
                .tag(ApplyWithdrawActivity.class)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject object, int i) {
                        if (object == null || object.getIntValue("code") != 200) {
                            return;
                        }
                        balance = JSON.parseObject(object.getString("data")).getString("balance");
                        tvBalance.setText("可提现余额：" + balance + "元");
                    }
                });
    }

    private void submit() {
        String money = etMoney.getText().toString().trim();
        if (TextUtils.isEmpty(money)) {
            CommonUtils.toast("请输入提现金额");
            return;
        }
        showProgressDialog();
        OkHttpUtils.post()
                .url(UrlConstants.APPLY_WITHDRAW)
                .headers(CommonUtils.getHeader())
                .tag(ApplyWithdrawActivity.class)
                .addParams("money", money)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject object, int i) {
                        dismissProgressDialog();
                        if (object == null) {
                            CommonUtils.toast("网络异常");
                            return;
                        }
                        if (object.getIntValue("code") != 200) {
                            CommonUtils.toast(object.getString("message"));
                            return;
                        }
                        CommonUtils.toast("提现申请已提交");
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(ApplyWithdrawActivity.class);
    }
}
