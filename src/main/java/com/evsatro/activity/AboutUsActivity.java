/*
 * Shows a static About screen: a back button that finishes the activity, a fixed title, and a
 * version line built from CommonUtils.getVerName(). Nothing is loaded here, so initVariables and
 * fetchData stay empty.
 */
package com.evsatro.activity;

import android.widget.ImageButton;
import android.widget.TextView;

import com.evsatro.base.BaseActivity;
import com.evsatro.util.CommonUtils;
import com.example.runfastpeisong.R;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_about_us);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("关于我们");
        TextView tvVersion = findViewById(R.id.tv_version);
        tvVersion.setText("版本 " + CommonUtils.getVerName());
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void fetchData() {
    }
}
