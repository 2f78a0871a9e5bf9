/*
 * Runs a camera QR-scanning screen that turns each decoded code into a server request, choosing
 * what to do from the mode field set by the three mode buttons. In mode 0, a code starting with
 * the configured sticker prefix is checked and opens a result screen, and any other code is posted
 * to create a center order. Mode 2 posts the code as a self-pickup order and opens its detail
 * screen. Mode 1 keeps a running batch: each distinct code is counted once, each server answer
 * files the code into a success or failure list, and the on-screen counts refresh after every
 * request. Handlers restart detection with zBarView.startSpot once their result is shown, and the
 * camera itself is started in onStart and stopped in onStop.
 */
package com.evsatro.center.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.evsatro.center.model.ScanResultOrder;
import com.evsatro.global.GlobalVariables;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import okhttp3.Call;

/**
 * Implements QRCodeView.Delegate, so zBarView reports decoded text and ambient brightness here
 * once initVariables has set the delegate.
 */
public class MultiScanActivity extends BaseActivity implements View.OnClickListener, QRCodeView.Delegate {
    ZBarView zBarView;
    private ImageButton btnBack;
    private TextView tvTitle;
    private ImageView ivLighter;
    private TextView tvScanMultiCount;
    private TextView tvScanMultiSucCount;
    private TextView tvScanMultiFailCount;
    private TextView tvCheckMultiScanResult;
    private LinearLayout llMultiScanResult;
    private TextView tvInput;
    private LinearLayout llModeSingle;
    private LinearLayout llModeMulti;
    private LinearLayout llModeCustomer;
    private ImageView ivSingleScan;
    private ImageView ivMultiScan;
    private ImageView ivCustomer;
    private LinearLayout llModes;


    /**
     * Mirrors the flash state. Only lighterToggle flips it, and it changes the icon and the camera
     * flash in the same step.
     */
    private boolean lighterOn = false;
    // 0: 单个扫码, 1: 连续扫码, 2: 自提扫码
    private int mode = 0;
    /**
     * Bound to the main looper in initVariables. It runs the delayed scan restarts and count
     * refreshes, and onDestroy clears its queue.
     */
    Handler handler;

    /**
     * 连续扫描成功的结果
     */
    private ArrayList<ScanResultOrder> sucOrders = new ArrayList<>();
    /**
     * Holds the latest failure for each code. addFailOrder drops an earlier entry with the same
     * code before adding, and addSucOrder drops it when that code later succeeds.
     */
    private ArrayList<ScanResultOrder> failOrders = new ArrayList<>();
    /**
     * 当前批已经扫了的code
     */
    private Set<String> scanCountSet = new HashSet<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_center_multi_scan);
        ImmersionBar.with(this)
                .fullScreen(true)
                .init();
        zBarView = findViewById(R.id.z_bar_view);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        ivLighter = findViewById(R.id.iv_lighter);
        tvScanMultiCount = findViewById(R.id.tv_scan_multi_count);
        tvScanMultiSucCount = findViewById(R.id.tv_scan_multi_suc_count);
        tvScanMultiFailCount = findViewById(R.id.tv_scan_multi_fail_count);
        llMultiScanResult = findViewById(R.id.ll_multi_scan_result);
        tvCheckMultiScanResult = findViewById(R.id.tv_check_multi_scan_result);
        tvCheckMultiScanResult.setOnClickListener(this);
        ivLighter.setOnClickListener(this);
        tvInput = findViewById(R.id.tv_input);
        tvInput.setOnClickListener(this);
        llModeSingle = findViewById(R.id.ll_mode_single);
        llModeSingle.setOnClickListener(this);
        llModeMulti = findViewById(R.id.ll_mode_multi);
        llModeMulti.setOnClickListener(this);
        llModeCustomer = findViewById(R.id.ll_mode_customer);
        llModeCustomer.setOnClickListener(this);
        llModes = findViewById(R.id.ll_modes);
        ivSingleScan = findViewById(R.id.iv_single_scan);
        ivMultiScan = findViewById(R.id.iv_multi_scan);
        ivCustomer = findViewById(R.id.iv_customer);
        tvTitle.setText("扫码收单");
    }

    @Override
    protected void initVariables() {
        // The main looper keeps posted tasks on the UI thread, where they touch views and the
        // scanner.
        handler = new Handler(getMainLooper());
        zBarView.setDelegate(this);
    }

    @Override
    protected void fetchData() {
        // The self-pickup mode button shows only when the current user's is_transfer equals 1. The
        // screen then always starts in single mode through changeMode(0).
        if (GlobalVariables.INSTANCE.getUser().getIs_transfer() == 1) {
            llModeCustomer.setVisibility(View.VISIBLE);
        } else {
            llModeCustomer.setVisibility(View.GONE);
        }
        changeMode(0);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Vibrates for every decoded code before dispatching on mode. Since the switch has no
        // default, a mode outside 0 to 2 would vibrate and do nothing else, not even restart
        // scanning.
        vibrate();
        switch (mode) {
            // Codes beginning with the center_qr string go to the sticker check. Any other text is
            // treated as an order QR and posted to create a center order.
            case 0:
                //单个扫码模式
                if (result.startsWith(getResources().getString(R.string.center_qr))) {
                    dealStickerOrder(result);
                } else {
                    dealInsideOrder(result);
                }
                break;
            case 1:
                //连续扫码模式
                dealMultiScanOrder(result);
                break;
            case 2:
                //自提扫码模式
                scanOverOrder(result);
                break;
        }
    }

    /**
     * 分捡贴上贴纸
     */
    private void dealStickerOrder(String result) {
        // The configured sticker prefix is stripped and the rest is split on "_". The fourth field
        // is the code sent to the server. For example, a remainder of "a_b_c_X" sends "X". A
        // remainder with fewer than four fields is refused with a dialog, before any request is made.
        String[] split = result.replaceAll(getResources().getString(R.string.center_qr), "").split("_");
        if (split.length < 4) {
            // Both the button and a cancel (back key or outside touch) restart detection, so the
            // scanner never stays paused behind a dismissed dialog.
            showAlertDialog("无效的二维码", "确认", (di, i) -> {
                        di.dismiss();
                        zBarView.startSpot();
                    },
                    dialog -> zBarView.startSpot());
            return;
        }
        String code = split[3];
        showProgressDialog();
        OkHttpUtils.post()
                .url(UrlConstants.CHECK_CENTER_QR_ORDER)
                .headers(CommonUtils.getHeader())
                .tag(MultiScanActivity.class)
                .addParams("code", code)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        showAlertDialog("网络异常", "确认", (di, i) -> {
                                    di.dismiss();
                                    zBarView.startSpot();
                                },
                                dialog -> zBarView.startSpot());
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        dismissProgressDialog();
                        if (response == null) {
                            showAlertDialog("网络异常", "确认", (di, i) -> {
                                        di.dismiss();
                                        zBarView.startSpot();
                                    },
                                    dialog -> zBarView.startSpot());
                            return;
                        }
                        if (response.getIntValue("code") != 200) {
                            showAlertDialog(response.getString("message"), "确认",
                                    (di, i) -> {
                                        di.dismiss();
                                        zBarView.startSpot();
                                    }, dialog -> zBarView.startSpot());
                        } else {
                            // On success, the data JSON and the extracted code go to
                            // ScanResultNoInfoActivity, and this screen finishes instead of
                            // restarting detection.
                            JSONObject jsonObject = response.getJSONObject("data");
                            Intent intent = new Intent(MultiScanActivity.this, ScanResultNoInfoActivity.class);
                            intent.putExtra("data", jsonObject.toJSONString());
                            intent.putExtra("code", code);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }

    /**
     * 待分捡，直接收单
     */
    private void dealInsideOrder(String result) {
        showProgressDialog();
        OkHttpUtils.post()
                .url(UrlConstants.CREATE_CENTER_ORDER)
                .headers(CommonUtils.getHeader())
                .tag(MultiScanActivity.class)
                .addParams("codes", result) //code [此处为订单的QR（即扫码形成唯一标识的字段）]
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        showAlertDialog("网络异常", "确认", (di, i) -> {
                                    di.dismiss();
                                    zBarView.startSpot();
                                },
                                dialog -> zBarView.startSpot());
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        dismissProgressDialog();
                        if (response == null) {
                            showAlertDialog("网络异常", "确认", (di, i) -> {
                                        di.dismiss();
                                        zBarView.startSpot();
                                    },
                                    dialog -> zBarView.startSpot());
                            return;
                        }
                        // A 200 answer shows a toast, and showToast itself schedules the scan
                        // restart two seconds later.
                        if (response.getIntValue("code") == 200) {
                            showToast("收单成功", null);
                        } else if (response.getIntValue("code") == 202) {
                            //跳转到结果页面
                            Intent intent = new Intent();
                            // A 202 answer carries order details. It opens
                            // ScanResultWithInfoActivity without restarting here; onStart resumes
                            // scanning when the user comes back.
                            intent.putExtra("order", JSON.parseObject(response.getString("data"), CenterOrder.class));
                            intent.setClass(MultiScanActivity.this, ScanResultWithInfoActivity.class);
                            startActivity(intent);
                        } else {
                            showAlertDialog(response.getString("message"), "确认", (di, i) -> {
                                        di.dismiss();
                                        zBarView.startSpot();
                                    },
                                    dialog -> zBarView.startSpot());
                        }
                    }
                });
    }

    private void dealMultiScanOrder(String result) {
        showProgressDialog();
        // A code already in sucOrders is not sent again. For example, rescanning a succeeded code
        // X shows the progress dialog for 500 ms, then restarts scanning with all counts
        // unchanged.
        if (isSucceed(result)) {
            handler.postDelayed(() -> {
                dismissProgressDialog();
                zBarView.startSpot();
            }, 500);
            return;
        }
        //记录总的扫描数
        addScanCount(result);
        OkHttpUtils.get()
                .url(UrlConstants.CONTINUITY_SCAN_CODE)
                .headers(CommonUtils.getHeader())
                .addParams("codes", result)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dismissProgressDialog();
                        zBarView.startSpot();
                        handler.postDelayed(() -> notifyMultiScanResult(), 200);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure is stored with empty order and trade numbers. If the
                        // same code is scanned again, its new result replaces this entry.
                        addFailOrder(new ScanResultOrder.Builder()
                                .setIsSuc(false)
                                .setOrderNum("")
                                .setTradeNo("")
                                .setReasonDesc("网络异常")
                                .setCode(result)
                                .build());
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (response == null) {
                            addFailOrder(new ScanResultOrder.Builder()
                                    .setIsSuc(false)
                                    .setOrderNum("")
                                    .setTradeNo("")
                                    .setReasonDesc("网络异常")
                                    .setCode(result)
                                    .build());
                            return;
                        }
                        if (response.getIntValue("code") != 200) {
                            addFailOrder(new ScanResultOrder.Builder()
                                    .setIsSuc(false)
                                    .setOrderNum("")
                                    .setTradeNo("")
                                    .setReasonDesc(response.getString("message"))
                                    .setCode(result)
                                    .build());
                        } else {
                            JSONObject jsonObject = response.getJSONObject("data");
                            // Only a data.result of "1" counts as success. Any other value, for
                            // example "0", files a failure that carries the server's num, order_no
                            // and msg.
                            if (Objects.equals(jsonObject.getString("result"), "1")) {
                                addSucOrder(new ScanResultOrder.Builder()
                                        .setIsSuc(true)
                                        .setOrderNum(jsonObject.getString("num"))
                                        .setTradeNo(jsonObject.getString("order_no"))
                                        .setReasonDesc("收单成功")
                                        .setCode(result)
                                        .build());
                            } else {
                                addFailOrder(new ScanResultOrder.Builder()
                                        .setIsSuc(false)
                                        .setOrderNum(jsonObject.getString("num"))
                                        .setTradeNo(jsonObject.getString("order_no"))
                                        .setReasonDesc(jsonObject.getString("msg"))
                                        .setCode(result)
                                        .build());
                            }
                        }
                    }
                });
    }

    /**
     * Being a set, the total counts each code once. Scanning A, A, B gives a total of 2, however
     * often each one is retried.
     */
    private void addScanCount(String code) {
        scanCountSet.add(code);
    }

    /**
     * For example, code X first fails and is then rescanned and succeeds. X leaves failOrders and
     * joins sucOrders, so the fail count drops by 1, the success count rises by 1, and the total
     * stays 1. A code already present in sucOrders is not added twice.
     */
    final void addSucOrder(ScanResultOrder order) {
        //已经失败，要先从失败列表移除，再放入成功列表
        if (isFailed(order.getCode())) {
            removeOrderFromFailed(order.getCode());
        }
        if (isSucceed(order.getCode())) {
            return;
        }
        sucOrders.add(order);
    }

    /**
     * This does not look at sucOrders, so any success entry for the same code is left in place.
     */
    final void addFailOrder(ScanResultOrder order) {
        //上次已经失败，这次也必须要清除，再重新加入到失败列表
        if (isFailed(order.getCode())) {
            removeOrderFromFailed(order.getCode());
        }
        failOrders.add(order);
    }

    /**
     * A linear search by code, compared with Objects.equals, so two null codes also match.
     * isFailed below works the same way over failOrders.
     */
    private boolean isSucceed(String code) {
        for (ScanResultOrder order : sucOrders) {
            if (Objects.equals(order.getCode(), code)) {
                return true;
            }
        }
        return false;
    }

    private boolean isFailed(String code) {
        for (ScanResultOrder order : failOrders) {
            if (Objects.equals(order.getCode(), code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first entry whose code matches.
     */
    private void removeOrderFromFailed(String code) {
        for (ScanResultOrder order : failOrders) {
            if (Objects.equals(order.getCode(), code)) {
                // The break right after remove ends the for-each before its iterator takes another
                // step, which would otherwise throw ConcurrentModificationException.
                failOrders.remove(order);
                break;
            }
        }
    }

    /**
     * Same error handling as the sticker check. A 200 answer opens ScanOverOrderActivity with the
     * parsed CenterOrder and keeps this screen open, so scanning resumes through onStart.
     */
    private void scanOverOrder(String result) {
        showProgressDialog();
        OkHttpUtils.post()
                .url(UrlConstants.SELF_TAKE_QR_ORDER)
                .headers(CommonUtils.getHeader())
                .addParams("codes", result)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        showAlertDialog("网络异常", "确认", (di, i) -> {
                                    di.dismiss();
                                    zBarView.startSpot();
                                },
                                dialog -> zBarView.startSpot());
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        dismissProgressDialog();
                        if (response == null) {
                            showAlertDialog("网络异常", "确认", (di, i) -> {
                                        di.dismiss();
                                        zBarView.startSpot();
                                    },
                                    dialog -> zBarView.startSpot());
                            return;
                        }
                        if (response.getIntValue("code") != 200) {
                            showAlertDialog(response.getString("message"), "确认",
                                    (di, i) -> {
                                        di.dismiss();
                                        zBarView.startSpot();
                                    }, dialog -> zBarView.startSpot());
                        } else {
                            //这儿要展示该笔订单的具体信息，跳转到展示页
                            Intent intent = new Intent();
                            intent.putExtra("order", JSON.parseObject(response.getString("data"), CenterOrder.class));
                            intent.setClass(MultiScanActivity.this, ScanOverOrderActivity.class);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * The total is the number of distinct codes scanned, so it can exceed success plus failure
     * while requests are still pending. Scanning A twice with both attempts failing shows total 1,
     * fail 1.
     */
    final void notifyMultiScanResult() {
        tvScanMultiCount.setText(String.valueOf(scanCountSet.size()));
        tvScanMultiSucCount.setText(String.valueOf(sucOrders.size()));
        tvScanMultiFailCount.setText(String.valueOf(failOrders.size()));
    }

    private void checkMultiScanResult() {
        // putParcelableArrayListExtra needs ScanResultOrder to be Parcelable. Neither this method
        // nor a mode change clears the batch, so the lists last as long as the activity.
        Intent intent = new Intent(this, SucAndFailOrderActivity.class);
        //把成功和失败的订单都传过去
        intent.putParcelableArrayListExtra("sucOrders", sucOrders);
        intent.putParcelableArrayListExtra("failOrders", failOrders);
        startActivity(intent);
    }

    private void goToInput() {
        Intent intent = new Intent(this, InputCodeActivity.class);
        startActivity(intent);
    }

    private void lighterToggle() {
        if (lighterOn) {
            ivLighter.setImageResource(R.drawable.lighter_off);
            zBarView.closeFlashlight();
            lighterOn = false;
        } else {
            ivLighter.setImageResource(R.drawable.lighter_on);
            zBarView.openFlashlight();
            lighterOn = true;
        }
    }

    /**
     * modeParam must be 0, 1 or 2, because it indexes three-element arrays. For example,
     * changeMode(2) hides the batch panel, turns all three icons off, then lights
     * self_take_scan_on.
     */
    private void changeMode(int modeParam) {
        mode = modeParam;
        if (mode != 1) {
            llMultiScanResult.setVisibility(View.GONE);
        } else {
            llMultiScanResult.setVisibility(View.VISIBLE);
        }
        int[] images_off = {R.drawable.single_scan_off, R.drawable.multi_scan_off, R.drawable.self_take_scan_off};
        int[] images_on = {R.drawable.single_scan_on, R.drawable.multi_scan_on, R.drawable.self_take_scan_on};
        ImageView[] modeIcons = new ImageView[]{ivSingleScan, ivMultiScan, ivCustomer};
        for (int i = 0; i < 3; i++) {
            modeIcons[i].setImageResource(images_off[i]);
        }
        modeIcons[mode].setImageResource(images_on[mode]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_check_multi_scan_result:
                checkMultiScanResult();
                break;
            case R.id.iv_lighter:
                lighterToggle();
                break;
            case R.id.tv_input:
                goToInput();
                break;
            case R.id.ll_mode_customer:
                changeMode(2);
                break;
            case R.id.ll_mode_multi:
                changeMode(1);
                break;
            case R.id.ll_mode_single:
                changeMode(0);
                break;
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        String tipText = zBarView.getScanBoxView().getTipText();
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

    private void vibrate() {
        // Vibrates for 200 ms, which needs the VIBRATE permission.
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200L);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the screen becomes visible. This is also how scanning resumes after
        // returning from a result or input screen.
        zBarView.startCamera();
        zBarView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        // The camera is released before super.onStop(). Releasing it puts the light out, so the
        // flag and the icon are switched off with it.
        if (lighterOn) {
            lighterToggle();
        }
        zBarView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drops pending delayed startSpot and count refresh tasks so they cannot run against the
        // scanner after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        zBarView.onDestroy();
        super.onDestroy();
    }

    /**
     * 展示toast
     */
    private Toast toast;

    /**
     * One Toast is created lazily, positioned at the top center 80 dp down, and reused, while a
     * fresh view is inflated on every call. The content line is hidden when content is null or
     * empty. Scanning restarts 2000 ms after each call.
     */
    final void showToast(String title, @Nullable String content) {
        if (toast == null) {
            toast = new Toast(this);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, CommonUtils.dp2px(80));
        }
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
        handler.postDelayed(() -> zBarView.startSpot(), 2000L);
    }

    /**
     * The dialog has only a positive button. Callers pass matching click and cancel listeners so
     * that dismissing it either way restarts detection.
     */
    final void showAlertDialog(String message, String positiveBtnText,
                               DialogInterface.OnClickListener onClickListener,
                               DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(positiveBtnText, onClickListener)
                .setOnCancelListener(onCancelListener)
                .show();
    }
}
