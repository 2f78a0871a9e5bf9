/*
 * Shows one agreement passed in through the intent extra "agreement", with its title in the header
 * and its content in the body. The back button closes the screen, and nothing is fetched from the
 * network.
 */
package com.evsatro.activity;

import android.widget.ImageButton;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.evsatro.base.BaseActivity;
import com.evsatro.model.Agreement;

public class AgreementActivity extends BaseActivity {
    private ImageButton btnBack;
    private TextView tvTitle, tvContent;
    private Agreement agreement;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_agreement);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> finish());
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);


    }

    @Override
    protected void initVariables() {
        // The caller must put a serialized Agreement under "agreement"; if the extra is absent the
        // cast gives null and getTitle throws.
        agreement = (Agreement) getIntent().getSerializableExtra("agreement");
        tvTitle.setText(agreement.getTitle());
        tvContent.setText(agreement.getContent());

    }

    @Override
    protected void fetchData() {

    }


}
