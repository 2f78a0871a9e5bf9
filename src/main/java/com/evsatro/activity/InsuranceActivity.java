/*
 * Hub screen for insurance: six rows each open a separate insurance page through the open helper,
 * and an icon with a label shows whether the current user is insured. The status is refreshed in
 * onResume from GlobalVariables, so it is redrawn whenever the user returns from one of those
 * pages.
 */
package com.evsatro.activity;

import android.content.Intent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsatro.base.BaseActivity;
import com.evsatro.global.GlobalVariables;
import com.example.runfastpeisong.R;

/**
 * 我的保险：参保状态，以及保险介绍、投保记录、我要报案、报案记录、保单查询、常见问题各页面的入口
 */
public class InsuranceActivity extends BaseActivity {

    private ImageView ivInsuranceStatus;
    private TextView tvInsuranceStatus;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_insurance);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("我的保险");
        ivInsuranceStatus = findViewById(R.id.iv_insurance_status);
        tvInsuranceStatus = findViewById(R.id.tv_insurance_status);
        findViewById(R.id.ll_introduction).setOnClickListener(v -> open(InsuranceIntroductionActivity.class));
        findViewById(R.id.ll_record).setOnClickListener(v -> open(InsuranceRecordActivity.class));
        findViewById(R.id.ll_report).setOnClickListener(v -> open(InsuranceReportActivity.class));
        findViewById(R.id.ll_report_record).setOnClickListener(v -> open(InsuranceReportRecordActivity.class));
        findViewById(R.id.ll_policy).setOnClickListener(v -> open(InsurancePolicyActivity.class));
        findViewById(R.id.ll_question).setOnClickListener(v -> open(InsuranceQuestionActivity.class));
    }

    /**
     * Starts the given activity on top of this one without finishing it, so back returns here.
     */
    private void open(Class<?> cls) {
        startActivity(new Intent(this, cls));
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
        // Without a logged-in user, the status views keep their layout defaults.
        if (GlobalVariables.INSTANCE.getUser() == null) {
            return;
        }
        // Only is_insure 1 counts as insured; every other value shows the not-insured icon and
        // text.
        if (GlobalVariables.INSTANCE.getUser().getIs_insure() == 1) {
            ivInsuranceStatus.setImageResource(R.drawable.canbaozhong);
            tvInsuranceStatus.setText("参保中");
        } else {
            ivInsuranceStatus.setImageResource(R.drawable.weicanbao);
            tvInsuranceStatus.setText("未参保");
        }
    }
}
