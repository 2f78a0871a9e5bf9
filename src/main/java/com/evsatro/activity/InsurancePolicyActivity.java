/*
 * Policy lookup screen with a title and three actions: back closes it, the web link opens a page
 * in whichever app handles ACTION_VIEW, and the phone entry places a call through
 * CommonUtils.call. Views and click listeners are bound in initView, and the other base hooks are
 * empty.
 */
package com.evsatro.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.evsatro.base.BaseActivity;
import com.evsatro.util.CommonUtils;

public class InsurancePolicyActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton btnBack;
    private TextView tvTitle;
    private TextView tvWebUrl;
    private TextView tvTel;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_insurance_policy);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvWebUrl = findViewById(R.id.tv_web_url);
        tvWebUrl.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        tvTel = findViewById(R.id.tv_tel);
        tvTel.setOnClickListener(this);
        tvTitle.setText("保单查询");
    }

    @Override
    protected void initVariables() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_web_url:
                Uri uri = Uri.parse("https://ecssmobile.e-chinalife.com:8082/ocs/jsp/index.jsp");
                // ACTION_VIEW lets the system pick the handler for the page.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            case R.id.tv_tel:
                CommonUtils.call(this, "028-95519");
                break;
        }
    }

    @Override
    protected void fetchData() {
    }
}
