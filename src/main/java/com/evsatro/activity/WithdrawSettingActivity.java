/*
 * Edits where withdrawals are paid: a payee name and a payment QR code image of the type given by
 * the courier_withdraw_type extra. fetchData fills both from the server, a tap on the image starts
 * ChoosePic, and the uploaded code comes back through the EventBus handler, replacing qrCode. save
 * posts name, code and type together and closes the page on success, and a link opens
 * SaveQRCodeActivity with the same type. Requests share this class as their tag so onDestroy can
 * cancel them.
 */
package com.evsatro.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.base.BaseActivity;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.image.ImageLoader;
import com.evsatro.model.MessageEvent;
import com.evsatro.pic.ChoosePic;
import com.evsatro.util.CommonUtils;
import com.example.runfastpeisong.R;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import okhttp3.Call;

/**
 * 到账设置：收款人姓名和收款码。extra courier_withdraw_type："1" 微信收款码，"2" 支付宝收款码。
 * 收款码由 ChoosePic（flag 2）上传，结果经 "WithdrawSettingActivity.updateQRCode" 送回。
 */
public class WithdrawSettingActivity extends BaseActivity {

    private EditText etAccountName;
    private ImageView ivQrCode;
    private ChoosePic choosePic;
    /**
     * Any extra value other than "2", a missing extra included, leaves type "1".
     */
    private String type = "1";
    /**
     * Empty until the server or an upload supplies a code; save refuses to post while it is empty.
     */
    private String qrCode = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_withdraw_setting);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("到账设置");
        etAccountName = findViewById(R.id.et_account_name);
        ivQrCode = findViewById(R.id.iv_qr_code);
        // choosePic is assigned in initVariables, which runs after initView, so it exists before
        // any click.
        ivQrCode.setOnClickListener(v -> choosePic.getPic());
        findViewById(R.id.tv_how_to_save).setOnClickListener(v -> {
            Intent intent = new Intent(this, SaveQRCodeActivity.class);
            // A click only happens after initVariables has set type from the extra, so the current
            // type is passed on.
            intent.putExtra("type", type);
            startActivity(intent);
        });
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
    }

    @Override
    protected void initVariables() {
        EventBus.getDefault().register(this);
        if ("2".equals(getIntent().getStringExtra("courier_withdraw_type"))) {
            type = "2";
        }
        ((TextView) findViewById(R.id.tv_qr_type)).setText("2".equals(type) ? "支付宝收款码" : "微信收款码");
        choosePic = new ChoosePic(this, UrlConstants.UPLOAD_IMG, "qrcode", 2);
    }

    @Override
    protected void fetchData() {
        // No progress dialog is shown for this load, so neither callback dismisses one.
        OkHttpUtils.get()
                .url(UrlConstants.GET_WITHDRAW_ACCOUNT)
                .headers(CommonUtils.getHeader())
                .tag(WithdrawSettingActivity.class)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject object, int i) {
                        // The code is checked here rather than with succeeded, so a failed load
                        // leaves the form blank without a toast.
                        if (object == null || object.getIntValue("code") != 200) {
                            return;
                        }
                        JSONObject data = object.getJSONObject("data");
                        etAccountName.setText(data.getString("account_name"));
                        qrCode = data.getString("qr_code");
                        // With no saved code the image view is left as it is.
                        if (!TextUtils.isEmpty(qrCode)) {
                            ImageLoader.loadImageFromHttp(WithdrawSettingActivity.this, qrCode, R.drawable.ic_loading, ivQrCode);
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateQRCode(MessageEvent event) {
        if ("WithdrawSettingActivity.updateQRCode".equals(event.action)) {
            // A new upload replaces the code loaded from the server; s1 carries the value that
            // save sends.
            qrCode = event.s1;
            ivQrCode.setImageBitmap(event.bitmap);
        }
    }

    private void save() {
        String accountName = etAccountName.getText().toString().trim();
        // Both are required, and a code loaded from the server counts, so the user can change only
        // the name.
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(qrCode)) {
            CommonUtils.toast("请填写收款人姓名并上传收款码");
            return;
        }
        showProgressDialog();
        OkHttpUtils.post()
                .url(UrlConstants.UPDATE_WITHDRAW_ACCOUNT)
                .headers(CommonUtils.getHeader())
                .tag(WithdrawSettingActivity.class)
                .addParams("account_name", accountName)
                .addParams("qr_code", qrCode)
                .addParams("type", type)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject object, int i) {
                        if (!succeeded(object)) {
                            return;
                        }
                        CommonUtils.toast("保存成功");
                        // Closes only on success; on failure succeeded has already shown the
                        // message and the form stays for another try.
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This page itself starts nothing for a result, so every non-cancelled result is handed to
        // ChoosePic.
        if (resultCode != RESULT_CANCELED) choosePic.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels requests still running under this class tag so their callbacks don't reach a
        // destroyed page.
        OkHttpUtils.getInstance().cancelTag(WithdrawSettingActivity.class);
    }
}
