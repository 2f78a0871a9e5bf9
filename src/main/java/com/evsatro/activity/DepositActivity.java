/*
 * Shows the deposit owed, the amount paid and whether it is settled, loaded by one GET request
 * whose reply fills three text views. The contact button dials the team's contact_tel, taken from
 * the current user in GlobalVariables.
 */
package com.evsatro.activity;

import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.base.BaseActivity;
import com.evsatro.global.GlobalVariables;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.UrlConstants;
import com.evsatro.util.CommonUtils;
import com.example.runfastpeisong.R;
import com.zhy.http.okhttp.OkHttpUtils;

/**
 * 押金：应缴金额、已缴金额和缴纳状态；押金向所在团队缴纳，按钮拨打团队电话
 */
public class DepositActivity extends BaseActivity {

    private TextView tvMoney;
    private TextView tvPaidMoney;
    private TextView tvStatus;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_deposit);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("押金");
        tvMoney = findViewById(R.id.tv_money);
        tvPaidMoney = findViewById(R.id.tv_paid_money);
        tvStatus = findViewById(R.id.tv_status);
        // The number is read at tap time, so it follows whatever user and team GlobalVariables
        // holds then.
        findViewById(R.id.btn_contact_team).setOnClickListener(v ->
                CommonUtils.call(this, GlobalVariables.INSTANCE.getUser().getTeam().getContact_tel()));
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void fetchData() {
        showProgressDialog();
        // Only one request is made, so 0 serves as the request code and onHttpRequest does not
        // check it.
        doHttp(0, HttpMethod.GET, UrlConstants.GET_DEPOSIT, null, DepositActivity.class);
    }

    @Override
    protected void onHttpRequest(int what, JSONObject response) {
        if (!succeeded(response)) {
            return;
        }
        JSONObject data = response.getJSONObject("data");
        tvMoney.setText(data.getString("money"));
        tvPaidMoney.setText(data.getString("paid_money"));
        // status 1 shows 已缴纳; any other value, or a missing status, shows 未缴纳.
        tvStatus.setText("1".equals(data.getString("status")) ? "已缴纳" : "未缴纳");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(DepositActivity.class);
    }
}
