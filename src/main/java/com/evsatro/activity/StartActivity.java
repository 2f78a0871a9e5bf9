/*
 * Runs the launch screen: onCreate reads the first-launch flag, starts an update check and an
 * ad-state request, and the flow ends in launchActivity, which picks the next screen and finishes
 * this one. The update check either shows an update dialog, which can download and install an APK
 * in-app, or falls through to loadSplashAd. loadSplashAd shows a splash ad at most once per date
 * when the stored ad state and the oem string allow it, and reports each ad outcome through
 * adCount. mHandler and mForceGoMain tie the flow to the lifecycle: a delayed launch after the ad,
 * and a launch on resume after the screen was left with no update dialog open.
 */
package com.evsatro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.example.runfastpeisong.R;
import com.evsatro.global.GlobalVariables;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.normalMode.activities.NormalModeActivity;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.SharedPreferenceUtil;
import com.evsatro.util.ThreadManager;
import com.yanzhenjie.permission.AndPermission;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;

public class StartActivity extends Activity {
    /**
     * flAd receives the ad's splash view; llAd is the wrapper made visible only when an ad view is
     * actually added.
     */
    FrameLayout flAd;
    LinearLayout llAd;
    private TTAdNative mTTAdNative;
    /**
     * Read once in initView from the "isone" preference (true when unset); launchActivity uses it
     * to route a first start and then stores false.
     */
    private boolean isFirstLaunch;
    /**
     * 记录退出时间
     */
    private long exitTime = 0;
    private ProgressDialog progressDialog = null;
    private AlertDialog.Builder alertDialogBuilder;
    private AlertDialog updateDialog;
    /**
     * Set in onStop, read in onResume: true means the user left while no update or download dialog
     * was open, so coming back goes straight to the next screen.
     */
    private boolean mForceGoMain;

    /**
     * Bound to the main looper so the delayed launch after a splash ad runs on the UI thread; each
     * removeCallbacksAndMessages(null) call cancels that pending launch.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start);
        initView();
        getNewVersion();
        // Both network calls are asynchronous, so loadSplashAd reads whatever "ad_state" is stored
        // at that moment, which may be the value saved on an earlier start.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        getOpenAdState();
    }

    private void initView() {
        isFirstLaunch = SharedPreferenceUtil.getBoolean("isone", true);
        flAd = findViewById(R.id.fl_ad);
        llAd = findViewById(R.id.ll_ad);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mForceGoMain) {
            launchActivity();
        }
    }

    @Override
    protected void onStop() {
        // The update dialog and its download wait for the courier, also after a return.
        mForceGoMain = (updateDialog == null || !updateDialog.isShowing())
                && (progressDialog == null || !progressDialog.isShowing());
        super.onStop();
    }

    /**
     * Only caches the server's ad switch; errors and non-200 replies leave the stored "ad_state"
     * as it was.
     */
    private void getOpenAdState() {
        OkHttpUtils.get()
                .url(UrlConstants.CHECK_OPEN_AD)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (response != null && response.getIntValue("code") == 200) {
                            JSONObject data = response.getJSONObject("data");
                            SharedPreferenceUtil.putString("ad_state", data.getString("state"));
                        }
                    }
                });
    }

    private void loadSplashAd() {
        // Three gates, all required: a stored ad state other than "0" (an unset state defaults to
        // "0", so no ad), an oem string of "0", and a "show_ad_date" that differs from today's
        // date, which limits the ad to once per date; otherwise the next screen opens at once.
        if (!Objects.equals(SharedPreferenceUtil.getString("ad_state", "0"), "0") &&
                getString(R.string.oem).equals("0") && !Objects.equals(SharedPreferenceUtil.getString("show_ad_date"), CommonUtils.getDate())) {
            // Today's date is stored before loading, so a failed or timed-out load still uses up
            // today's ad.
            SharedPreferenceUtil.putString("show_ad_date", CommonUtils.getDate());
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId("YOUR_AD_CODE_ID")
                    .setImageAcceptedSize(1080, 1920)
                    .build();
            // The trailing 3000 is the load timeout in milliseconds; when it runs out, onTimeout
            // reports code -1000.
            mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                @Override
                public void onError(int code, String message) {
                    launchActivity();
                    adCount(code, message);
                }

                @Override
                public void onTimeout() {
                    launchActivity();
                    adCount(-1000, "timeout");
                }

                @Override
                public void onSplashAdLoad(TTSplashAd ad) {
                    if (ad != null) {
                        ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {
                                // A click cancels the 3-second auto-advance so the app does not
                                // leave while the ad's target is open; the next screen can then
                                // open through onResume once onStop has set mForceGoMain.
                                mHandler.removeCallbacksAndMessages(null);
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                adCount(200, "ad show");
                            }

                            @Override
                            public void onAdSkip() {
                                launchActivity();
                            }

                            @Override
                            public void onAdTimeOver() {
                                launchActivity();
                            }
                        });
                        View adView = ad.getSplashView();
                        // isFinishing keeps the view from being attached after the activity was
                        // already closed, for example by a double back press.
                        if (adView != null && !isFinishing()) {
                            llAd.setVisibility(View.VISIBLE);
                            flAd.removeAllViews();
                            flAd.addView(adView);
                            // Caps the ad at 3 seconds on screen; skip or time-over can launch
                            // sooner, and launchActivity clears this callback.
                            mHandler.postDelayed(() -> launchActivity(), 3000);
                        } else {
                            adCount(-1002, "adView is null");
                            launchActivity();
                        }
                    } else {
                        adCount(-1001, "ad is null");
                        launchActivity();
                    }
                }
            }, 3000);
        } else {
            launchActivity();
        }
    }

    private void getNewVersion() {
        OkHttpUtils.get()
                .url(getString(R.string.url_updata))
                .tag(StartActivity.class)
                .build()
                .execute(new JSONCallBack() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadSplashAd();
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (response == null) {
                            loadSplashAd();
                            return;
                        }
                        // With oem "0" the version fields sit under "data"; other builds read them
                        // from the top-level object.
                        if (getString(R.string.oem).equals("0")) {
                            response = response.getJSONObject("data");
                        }
                        if (response != null) {
                            // Compared with a fixed build number: versionCode 388 shows the
                            // dialog, while 387 or a missing field (read as 0) goes on to the ad.
                            if (response.getIntValue("versionCode") > 387) {
                                showUpdate(response);
                            } else {
                                loadSplashAd();
                            }
                        } else {
                            loadSplashAd();
                        }
                    }
                });
    }

    /**
     * Negative button and cancel both continue to the next screen, unless the description holds
     * the end-of-support notice: then the dialog cannot be cancelled and the negative button,
     * replacing the first one, finishes the app without launching.
     */
    private void showUpdate(JSONObject data) {
        alertDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialogBuilder.setTitle("检测到新版本");
        if (!TextUtils.isEmpty(data.getString("description"))) {
            alertDialogBuilder.setMessage("更新内容如下:\n" + data.getString("description"));
        }
        alertDialogBuilder.setPositiveButton("升级", (dialog, which) -> downApkInApp(data.getString("downUrl")));
        alertDialogBuilder.setNegativeButton("取消", (dialog, which) -> launchActivity());
        alertDialogBuilder.setOnCancelListener(dialog -> launchActivity());

        if (!TextUtils.isEmpty(data.getString("description"))) {
            if (data.getString("description").contains("您当前使用的版本过低，已停止维护，请更新到最新应用。")) {
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setNegativeButton("退出应用", (dialog, which) -> finish());
            }
        }

        // The shown dialog is kept so onStop can tell that an update is pending.
        updateDialog = alertDialogBuilder.show();
    }

    private void downApkInApp(String url) {
        createProgressDialog();

        OkHttpUtils.get()
                .url(url)
                .tag(StartActivity.class)
                .build()
                .execute(new FileCallBack(getFilesDir().getAbsolutePath(), "distributor.apk") {

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // progress is a fraction from 0 to 1; 0.42 becomes 42 on the 0 to 100 bar
                        // set up in createProgressDialog.
                        progressDialog.setProgress((int) (progress * 100));
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a failed download the URL is handed to an app that handles
                        // ACTION_VIEW, such as a browser, and this screen closes without
                        // launching.
                        progressDialog.dismiss();
                        CommonUtils.toast("下载失败");
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        progressDialog.dismiss();
                        try {
                            // AndPermission starts the system installer for the saved file; if
                            // that throws, the same browser fallback as a failed download applies.
                            AndPermission.with(StartActivity.this)
                                    .install()
                                    .file(response)
                                    .start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.toast("安装失败");
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Double press within 2 seconds: with exitTime 0, a press at 10000 ms shows the hint
            // and records 10000; a second press at 11500 ms (1500 is not over 2000) finishes, and
            // the event still goes to super.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Not cancellable, so back presses and outside touches cannot hide the download; onStop then
     * sees it showing and leaves mForceGoMain false.
     */
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setMax(100);// 设置最大值
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 设置样式（水平进度条）
        progressDialog.setTitle("app升级下载");
        progressDialog.setProgress(-progressDialog.getProgress());
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIcon(R.mipmap.ic_launcher);// 设置图标
        progressDialog.setMessage("下载中，请稍后...");
        progressDialog.show();
    }

    /**
     * Routes to the next screen: builds with is_oem 1 send a first start to login, other builds to
     * ViewPagerActivity; later starts go to login without a stored token and to NormalModeActivity
     * with one.
     */
    final void launchActivity() {
        Intent intent = new Intent();
        if (getResources().getInteger(R.integer.is_oem) == 1) {
            if (isFirstLaunch) {
                intent.setClass(this, LoginActivity.class);
            } else {
                if (TextUtils.isEmpty(GlobalVariables.INSTANCE.getToken())) {
                    intent.setClass(this, LoginActivity.class);
                } else {
                    intent.setClass(this, NormalModeActivity.class);
                }
            }
        } else {
            if (isFirstLaunch) {
                intent.setClass(this, ViewPagerActivity.class);
            } else {
                if (TextUtils.isEmpty(GlobalVariables.INSTANCE.getToken())) {
                    intent.setClass(this, LoginActivity.class);
                } else {
                    intent.setClass(this, NormalModeActivity.class);
                }
            }
        }

        // Written here, on leaving, so every route above marks later starts as not first.
        SharedPreferenceUtil.putBoolean("isone", false);
        startActivity(intent);
        // Drops the pending 3-second launch so a skip or time-over does not start a second screen
        // afterwards.
        mHandler.removeCallbacksAndMessages(null);
        finish();
    }

    /**
     * Reports an ad outcome in the background: 200 for a shown ad, the SDK's own code on error,
     * and -1000, -1001, -1002 for timeout, a null ad and a null view. The request runs
     * synchronously on the pool thread and its response is closed at once; an IOException is only
     * printed, and the launch flow does not wait on it.
     */
    final void adCount(int code, String errorInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("app_name", "样例骑手应用");
        params.put("code", String.valueOf(code));
        params.put("error_info", errorInfo);
        ThreadManager.getThreadPoolProxy().execute(() -> {
            try {
                OkHttpUtils.post()
                        .url(UrlConstants.UPLOAD_ADVERTISEMENT_COUNT)
                        .params(params)
                        .build().execute().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels the tagged update check and APK download; the ad-state request carries no tag
        // and is not cancelled here.
        OkHttpUtils.getInstance().cancelTag(StartActivity.class);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
