/*
 * Shows order-taking setup steps made for the phone's maker. It compares Build.MANUFACTURER
 * case-insensitively against a fixed set of names and loads the matching layout. Every branch sets
 * the same title, and makers not in the list get the OPPO layout. The back button only finishes
 * the screen.
 */
package com.evsatro.activity;

import android.os.Build;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.evsatro.runfast.BaseActivity;

/**
 * 手机设置
 */
public class PhoneSetUpActivity extends BaseActivity {


    private TextView tvTitle;
    private ImageButton btnBack;

    private String phoneManu = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        phoneManu = Build.MANUFACTURER;

        // equalsIgnoreCase means "huawei" and "HUAWEI" both match.
        if (phoneManu.equalsIgnoreCase("HUAWEI")) {
            setContentView(R.layout.activity_phonesetup_huawei);
            tvTitle = findViewById(R.id.tv_title);
            tvTitle.setText("接单设置");
        } else if (phoneManu.equalsIgnoreCase("OPPO")) {
            setContentView(R.layout.activity_phontsetup_oppo);
            tvTitle = findViewById(R.id.tv_title);
            tvTitle.setText("接单设置");

        } else if (phoneManu.equalsIgnoreCase("VIVO")) {
            setContentView(R.layout.activity_phonesetup_vivo);
            tvTitle = findViewById(R.id.tv_title);
            tvTitle.setText("接单设置");
        } else if (phoneManu.equalsIgnoreCase("Xiaomi")) {
            setContentView(R.layout.activity_phonesetup_xiaomi);
            tvTitle = findViewById(R.id.tv_title);
            tvTitle.setText("接单设置");
        } else if (phoneManu.equalsIgnoreCase("Meizu")) {
            setContentView(R.layout.activity_phonesetup_meizu);
            tvTitle = findViewById(R.id.tv_title);
            tvTitle.setText("接单设置");
        } else if (phoneManu.equalsIgnoreCase("三星") || phoneManu.equalsIgnoreCase("SANSUNG")
                || phoneManu.equalsIgnoreCase("SAMSUNG")) {
            setContentView(R.layout.activity_phonesetup_sansung);
            tvTitle = findViewById(R.id.tv_title);
            tvTitle.setText("接单设置");
        } else {
            // Fallback layout, the same one used for OPPO.
            setContentView(R.layout.activity_phontsetup_oppo);
            tvTitle = findViewById(R.id.tv_title);
            tvTitle.setText("接单设置");
        }
        // Looked up after whichever layout was chosen, so every one of these layouts needs
        // btn_back as well as tv_title.
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> finish());
    }


}
