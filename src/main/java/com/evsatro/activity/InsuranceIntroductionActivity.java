/*
 * Static insurance introduction page with a back button and a button that opens InsuranceActivity.
 * Nothing is loaded, so the other lifecycle hooks are empty.
 */
package com.evsatro.activity;

import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evsatro.base.BaseActivity;
import com.example.runfastpeisong.R;

/**
 * 保险介绍（新功能引导从“我的”进入）：说明文字，按钮进入我的保险
 */
public class InsuranceIntroductionActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_insurance_introduction);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("保险介绍");
        findViewById(R.id.btn_my_insurance).setOnClickListener(v -> {
            // This page is finished right after starting InsuranceActivity, so back from there
            // skips the introduction.
            startActivity(new Intent(this, InsuranceActivity.class));
            finish();
        });
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void fetchData() {
    }
}
