/*
 * Runs a camera scanner for receiving orders and sends each decoded result to the server by one of
 * two paths. A result starting with the center_qr string resource is reduced to its fourth '_'
 * field and checked. On success, that code and the returned data go to ScanResultNoInfoActivity,
 * and the scanner finishes. Any other result is posted whole to create an order. Code 200 shows a
 * success toast, and code 202 opens ScanResultWithInfoActivity with the parsed CenterOrder.
 * Scanning is restarted explicitly after each handled result: by error dialogs, by the toast's
 * delayed callback, or by onStart when the screen returns.
 */
package com.evsatro.center.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.gyf.immersionbar.ImmersionBar;
import com.evsatro.base.BaseActivity;
import com.evsatro.center.model.CenterOrder;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

public class ScanActivity extends BaseActivity implements QRCodeView.Delegate {

    /**
     * Created on first use in showToast and reused after that. Only its view and position setup
     * differ per call.
     */
    private Toast toast;
    /**
     * Main-looper handler that delays the restart of spotting after a success toast. Its pending
     * callbacks are cleared in onDestroy.
     */
    private Handler handler;

    ZBarView zBarView;
    private TextView tvInput;
    private CheckedTextView tvLighter;
    private ImageButton btnBack;
    private TextView tvTitle;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_center_scan);
        ImmersionBar.with(this).fullScreen(true).init();
        zBarView = findViewById(R.id.z_bar_view);
        tvInput = findViewById(R.id.tv_input);
        tvInput.setOnClickListener(v -> goToInput());
        tvLighter = findViewById(R.id.tv_lighter);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        tvTitle = findViewById(R.id.tv_title);

        // A checked state means the light is on. The state before the tap decides whether to close
        // or open the light, and toggle() records the new state afterwards.
        tvLighter.setOnClickListener(v -> {
            if (tvLighter.isChecked()) {
                zBarView.closeFlashlight();
            } else {
                zBarView.openFlashlight();
            }
            tvLighter.toggle();
        });
        zBarView.setDelegate(this);

        tvTitle.setText("扫码收单");
    }

    @Override
    protected void initVariables() {
        handler = new Handler(getMainLooper());
    }

    @Override
    protected void fetchData() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starting the camera and spotting here makes scanning resume each time the screen starts
        // again. This includes returning from the screen opened for code 202, where no other
        // restart is scheduled.
        zBarView.startCamera();
        zBarView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        // Stopping the camera puts the light out, so the toggle is unchecked with it.
        tvLighter.setChecked(false);
        zBarView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending delayed startSpot so it cannot run after zBarView.onDestroy below.
        handler.removeCallbacksAndMessages(null);
        zBarView.onDestroy();
        super.onDestroy();
    }

    private void goToInput() {
        startActivity(new Intent(this, InputCodeActivity.class));
    }

    /**
     * Handles one decoded result. Every error path shows a dialog whose confirm button and cancel
     * both call startSpot, so scanning resumes however the dialog is closed.
     */
    @Override
    public void onScanQRCodeSuccess(String result) {

        if (result.startsWith(getResources().getString(R.string.center_qr))) {
            // Removes the prefix, then takes the fourth '_' field. For example, "a_b_c_d" yields
            // "d". replaceAll treats the prefix as a regex and removes every match. A remainder
            // with fewer than four fields is refused with a dialog that restarts spotting.
            String[] split = result.replaceAll(getResources().getString(R.string.center_qr), "").split("_");
            if (split.length < 4) {
                new AlertDialog.Builder(ScanActivity.this)
                        .setMessage("无效的二维码")
                        .setPositiveButton("确认", (dialog, which) -> {
                            dialog.dismiss();
                            zBarView.startSpot();
                        }).setOnCancelListener(dialog -> zBarView.startSpot()).show();
                return;
            }
            // The code is sent to the check endpoint and also forwarded to the next screen
            // together with the response data.
            String code = split[3];
            showProgressDialog();
            OkHttpUtils.post().url(UrlConstants.CHECK_CENTER_QR_ORDER)
                    .headers(CommonUtils.getHeader())
                    .tag(ScanResultNoInfoActivity.class)
                    .addParams("code", code)
                    .build()
                    .execute(new JSONCallBack() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissProgressDialog();
                            new AlertDialog.Builder(ScanActivity.this)
                                    .setMessage("网络异常")
                                    .setPositiveButton("确认", (dialog, which) -> {
                                        dialog.dismiss();
                                        zBarView.startSpot();
                                    }).setOnCancelListener(dialog -> zBarView.startSpot()).show();
                        }

                        @Override
                        public void onResponse(JSONObject response, int id) {
                            dismissProgressDialog();
                            if (response == null) {
                                new AlertDialog.Builder(ScanActivity.this)
                                        .setMessage("网络异常")
                                        .setPositiveButton("确认", (dialog, which) -> {
                                            dialog.dismiss();
                                            zBarView.startSpot();
                                        }).setOnCancelListener(dialog -> zBarView.startSpot()).show();
                            } else {
                                if (response.getIntValue("code") != 200) {
                                    new AlertDialog.Builder(ScanActivity.this)
                                            .setMessage(response.getString("message"))
                                            .setPositiveButton("确认", (dialog, which) -> {
                                                dialog.dismiss();
                                                zBarView.startSpot();
                                            }).setOnCancelListener(dialog -> zBarView.startSpot()).show();
                                } else {
                                    // The data travels as a JSON string extra. finish() removes
                                    // the scanner from the back stack, so leaving the result
                                    // screen does not return here.
                                    JSONObject data = response.getJSONObject("data");
                                    Intent intent = new Intent(ScanActivity.this, ScanResultNoInfoActivity.class);
                                    intent.putExtra("data", data.toJSONString());
                                    intent.putExtra("code", code);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    });
        } else {
            // Any result without the prefix is sent unchanged as "codes".
            showProgressDialog();
            OkHttpUtils.post().url(UrlConstants.CREATE_CENTER_ORDER)
                    .headers(CommonUtils.getHeader())
                    .tag(ScanActivity.class)
                    .addParams("codes", result)
                    .build()
                    .execute(new JSONCallBack() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissProgressDialog();
                            new AlertDialog.Builder(ScanActivity.this)
                                    .setMessage("网络异常")
                                    .setPositiveButton("确认", (dialog, which) -> {
                                        dialog.dismiss();
                                        zBarView.startSpot();
                                    }).setOnCancelListener(dialog -> zBarView.startSpot()).show();
                        }

                        @Override
                        public void onResponse(JSONObject response, int id) {
                            dismissProgressDialog();
                            if (response == null) {
                                new AlertDialog.Builder(ScanActivity.this)
                                        .setMessage("网络异常")
                                        .setPositiveButton("确认", (dialog, which) -> {
                                            dialog.dismiss();
                                            zBarView.startSpot();
                                        }).setOnCancelListener(dialog -> zBarView.startSpot()).show();
                            } else {
                                // 200 shows the success toast, which restarts spotting two seconds
                                // later. 202 opens ScanResultWithInfoActivity with data parsed as
                                // a CenterOrder and keeps this activity, so spotting restarts
                                // through onStart on return. Any other code shows the server
                                // message in a dialog.
                                if (response.getIntValue("code") == 200) {
                                    showToast("收单成功", null);
                                } else if (response.getIntValue("code") == 202) {
                                    Intent intent = new Intent();
                                    intent.putExtra("order", JSON.parseObject(response.getString("data"), CenterOrder.class));
                                    intent.setClass(ScanActivity.this, ScanResultWithInfoActivity.class);
                                    startActivity(intent);
                                } else {
                                    new AlertDialog.Builder(ScanActivity.this)
                                            .setMessage(response.getString("message"))
                                            .setPositiveButton("确认", (dialog, which) -> {
                                                dialog.dismiss();
                                                zBarView.startSpot();
                                            }).setOnCancelListener(dialog -> zBarView.startSpot()).show();
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // 通过修改提示文案来展示环境是否过暗的状态
        String tipText = zBarView.getScanBoxView().getTipText();
        // The contains checks keep the hint from being added more than once. Repeated dark
        // callbacks append it once, and a bright callback cuts the text back to what came before
        // it. For example, tip "X" becomes "X" plus the hint while dark, then "X" again when
        // bright.
        if (isDark) {
            if (!tipText.contains("\n环境过暗，请打开闪光灯")) {
                zBarView.getScanBoxView().setTipText(tipText + "\n环境过暗，请打开闪光灯");
            }
        } else {
            if (tipText.contains("\n环境过暗，请打开闪光灯")) {
                String normalTipText = tipText.substring(0, tipText.indexOf("\n环境过暗，请打开闪光灯"));
                zBarView.getScanBoxView().setTipText(normalTipText);
            }
        }
    }

    /**
     * Shows a custom toast at the top, centred and offset 80 dp down, with a title and an optional
     * content line that is hidden when content is null or empty. It also schedules startSpot after
     * 2000 ms, which is how scanning resumes after a successful receipt.
     */
    final void showToast(String title, @Nullable String content) {
        if (toast == null) {
            toast = new Toast(this);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, CommonUtils.dp2px(80F));
        }
        // A new view is inflated on every call and set on the shared toast, so each call shows
        // only its own title and content.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_toast, null);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvContent = view.findViewById(R.id.tv_content);
        tvTitle.setText(title);
        if (TextUtils.isEmpty(content)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(content);
        }
        toast.setView(view);
        toast.show();

        handler.postDelayed(() -> zBarView.startSpot(), 2000);
    }
}
