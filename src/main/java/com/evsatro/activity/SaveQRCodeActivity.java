/*
 * Shows one of two payment QR code images, chosen by the "type" intent extra. initVariables reads
 * the extra and fetchData uses it to pick the title and drawable, so the extra must be read before
 * fetchData runs. "1" selects the WeChat image and "2" the Alipay one; any other value leaves the
 * title and image as the layout defines them. The back button only finishes the activity.
 */
package com.evsatro.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.evsatro.base.BaseActivity;

public class SaveQRCodeActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton btnBack;
    private TextView tvTitle;
    private String type = "";
    private ImageView imageView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_save_qrcode);

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        tvTitle = findViewById(R.id.tv_title);
        imageView = findViewById(R.id.image_view);

    }

    @Override
    protected void initVariables() {
        type = getIntent().getStringExtra("type");
    }

    @Override
    protected void fetchData() {
        if (type.equals("1")) {
            tvTitle.setText("微信下载收款二维码");
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.save_wx_qrcode));
        } else if (type.equals("2")) {
            tvTitle.setText("支付宝下载收款二维码");
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.save_alipay_qrcode));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

}
