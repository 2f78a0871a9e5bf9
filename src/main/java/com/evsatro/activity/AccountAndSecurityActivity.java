/*
 * Shows the logged-in user's phone number and real-name status, with a row that opens
 * VerifiedActivity. The fields are filled in onResume rather than initView, so coming back from
 * VerifiedActivity redraws the status from GlobalVariables. With no user, the views keep what the
 * layout gives them.
 */
package com.evsatro.activity;

import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evsatro.base.BaseActivity;
import com.evsatro.global.GlobalVariables;
import com.evsatro.model.User;
import com.example.runfastpeisong.R;

/**
 * 账户与安全：登录手机号和实名认证状态，点实名认证进入 VerifiedActivity
 */
public class AccountAndSecurityActivity extends BaseActivity {

    private TextView tvTel;
    private TextView tvVerified;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_account_and_security);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("账户与安全");
        tvTel = findViewById(R.id.tv_tel);
        tvVerified = findViewById(R.id.tv_verified);
        findViewById(R.id.ll_verified).setOnClickListener(v ->
                startActivity(new Intent(this, VerifiedActivity.class)));
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void fetchData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        User user = GlobalVariables.INSTANCE.getUser();
        if (user == null) {
            return;
        }
        tvTel.setText(user.getTel());
        // auth_status: 0 认证中, 1 已认证, 2 未通过, 3 已失效, 其他 未实名
        String[] states = {"认证中", "已认证", "未通过", "已失效"};
        // A missing auth record becomes 4, which falls outside the four-entry array and so shows
        // 未实名. For example, status 1 maps to states[1], 已认证, while -1 or 7 also shows 未实名.
        int status = user.getReal_name_auth() == null ? 4 : user.getReal_name_auth().getAuth_status();
        tvVerified.setText(status >= 0 && status < states.length ? states[status] : "未实名");
    }
}
