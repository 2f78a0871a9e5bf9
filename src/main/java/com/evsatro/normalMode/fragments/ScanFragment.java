/*
 * Drives a ZBar camera scanner that decodes order QR codes and posts each decoded text to the
 * collect-order endpoint. The camera opens in onStart and closes in onStop, while
 * onVisibleToUserChanged starts or stops recognition as the page is shown or hidden. On a result
 * the phone vibrates, a progress dialog covers the request, and the reply chooses one of three
 * dialogs: server error, rejection with the server message, or success. The success dialog plays a
 * sound and closes itself after 1500 ms. The dismiss and cancel paths of each dialog call
 * startSpot, so recognition resumes only after the user has seen the outcome.
 */
package com.evsatro.normalMode.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.activity.GetOrderActivity;
import com.evsatro.base.BaseFragment;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import kale.ui.view.dialog.EasyDialog;

import okhttp3.Call;

/**
 * 扫码
 *
 * Decodes order QR codes and posts each result to collect the order.
 */

public class ScanFragment extends BaseFragment implements QRCodeView.Delegate {

    /**
     * Looked up in initViews; the lifecycle methods and the scan callback all call into it.
     */
    ZBarView zBarView;
    /**
     * Its checked state stands for the flashlight being on, and it is reset to unchecked whenever
     * the page is hidden.
     */
    private CheckedTextView tvLighter;
    /**
     * Sound for a successful collection; created in initVariables, then released and set to null
     * in onDestroy, which is why the success path checks it for null.
     */
    MediaPlayer mediaPlayer;

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_scan, container, false);

        zBarView = view.findViewById(R.id.zxingview);
        tvLighter = view.findViewById(R.id.tv_lighter);
        // The state is read before toggling: checked means the light is on, so a tap turns it off,
        // and toggle then flips the mark to match.
        tvLighter.setOnClickListener(v -> {
            if (tvLighter.isChecked()) {
                zBarView.closeFlashlight();
            } else {
                zBarView.openFlashlight();
            }
            // 切换闪光灯按钮的选中状态
            tvLighter.toggle();
        });
        // Routes decode results to onScanQRCodeSuccess.
        zBarView.setDelegate(this);
    }

    @Override
    protected void initVariables() {

        BGAQRCodeUtil.setDebug(true);
        // MediaPlayer.create returns null when the player cannot be created, so every later use
        // checks for null.
        mediaPlayer = MediaPlayer.create(mActivity, R.raw.getorder);
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        // Hiding the page also turns the light off and unchecks the button, so the button stays in
        // step with the light when the page returns.
        if (isVisibleToUser) {
            zBarView.startSpotAndShowRect(); // 显示扫描框，并开始识别
        } else {
            zBarView.stopSpotAndHiddenRect(); // 停止识别，并且隐藏扫描框
            zBarView.closeFlashlight();
            tvLighter.setChecked(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Recognition starts here as well as in onVisibleToUserChanged, so scanning runs as soon
        // as the fragment starts.
        zBarView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别
        zBarView.startSpotAndShowRect(); // 显示扫描框，并开始识别
    }

    @Override
    public void onStop() {
        super.onStop();
        // Frees the camera each time the fragment stops; onStart opens it again.
        zBarView.stopCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        zBarView.onDestroy(); // 销毁二维码扫描控件
        // Nulling after release stops the success callback from starting a released player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(mActivity.VIBRATOR_SERVICE);
        vibrator.vibrate(200); // 震动200毫秒
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // The decoded text is posted as the qrcode parameter with the common headers, and the
        // progress dialog stays up until one of the callbacks dismisses it.
        vibrate();
        showProgressDialog();
        OkHttpUtils.post().url(UrlConstants.SCAN_COLLECT_ORDER)
                .headers(CommonUtils.getHeader())
                .tag(ScanFragment.class)
                .addParams("qrcode", result).build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a request failure the dialog offers a rescan (the neutral button or
                        // cancel both call startSpot) or opening GetOrderActivity to enter the
                        // order by hand.
                        dismissProgressDialog();
                        new EasyDialog.Builder(mActivity)
                                .setTitle("收单失败")
                                .setMessage("服务器异常")
                                .setNeutralButton("知道了", (dialog, which) -> {
                                    dialog.dismiss();
                                    zBarView.startSpot();
                                })
                                .setNegativeButton("切换录码", (dialog, which) -> {
                                    startActivity(new Intent(mActivity, GetOrderActivity.class));
                                })
                                .setOnCancelListener(dialog -> {
                                    zBarView.startSpot();
                                }).show();
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        dismissProgressDialog();
                        // A null parsed body is handled like a server error and gives the same two
                        // choices.
                        if (null == response) {
                            new EasyDialog.Builder(mActivity)
                                    .setTitle("收单失败")
                                    .setMessage("服务器异常")
                                    .setPositiveButton("知道了", (dialog, which) -> {
                                        dialog.dismiss();
                                        zBarView.startSpot();
                                    })
                                    .setNegativeButton("切换录码", (dialog, which) -> {
                                        startActivity(new Intent(mActivity, GetOrderActivity.class));
                                    })
                                    .setOnCancelListener(dialog -> {
                                        zBarView.startSpot();
                                    }).show();
                            return;
                        }
                        // Any code other than 200 is a rejection whose message field becomes the
                        // dialog text; fastjson's getIntValue gives 0 for a missing code, so a
                        // reply without one also ends up here.
                        if (response.getIntValue("code") != 200) {
                            new EasyDialog.Builder(mActivity)
                                    .setTitle("收单失败")
                                    .setMessage(response.getString("message"))
                                    .setPositiveButton("知道了", (dialog, which) -> {
                                        dialog.dismiss();
                                        zBarView.startSpot();
                                    })
                                    .setNegativeButton("切换录码", (dialog, which) -> {
                                        startActivity(new Intent(mActivity, GetOrderActivity.class));
                                    })
                                    .setOnCancelListener(dialog -> {
                                        zBarView.startSpot();
                                    }).show();
                            return;
                        }
                        // Success uses a plain AlertDialog held in a local so the delayed task
                        // below can close it; its button and cancel both resume scanning.
                        final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
                        dialog.setTitle("收单成功");
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                zBarView.startSpot();
                            }
                        });
                        dialog.setOnCancelListener(dialogInterface -> zBarView.startSpot());
                        dialog.show();
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                        new Handler().postDelayed(() -> {
                            // Checking isShowing keeps a dialog the user already closed from
                            // calling startSpot a second time; otherwise the dialog closes and
                            // scanning resumes 1500 ms after it appeared.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                zBarView.startSpot();
                            }
                        }, 1500);
                    }
                });
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    @Override
    protected void fetchData() {

    }
}
