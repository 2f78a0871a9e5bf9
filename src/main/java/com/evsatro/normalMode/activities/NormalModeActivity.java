/*
 * Hosts the courier's main screen with two tabs, open orders and my orders, and keeps order alerts
 * flowing while the app sits in the background. initView binds the views, initVariables sets up
 * push registration, a wake lock, a battery receiver, screen and job-scheduler keep-alive helpers,
 * permission prompts and the first fragment, and fetchData then asks the server for the
 * unread-notice count and the user profile. Profile replies go through onHttpRequest or getInfo,
 * which store the User in GlobalVariables and SharedPreferences and re-run loadUserInfo to refresh
 * icons, labels and location upload. Switching between taking orders and resting runs onClick,
 * then changeState, then updateState. onDestroy undoes the registrations and cancels every request
 * tagged with this class.
 */
package com.evsatro.normalMode.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.ups.JPushUPSManager;
import cn.jpush.android.ups.TokenResult;
import cn.jpush.android.ups.UPSRegisterCallBack;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.example.runfastpeisong.R;
import com.evsatro.activity.ChatActivity;
import com.evsatro.activity.CooperationTeamActivity;
import com.evsatro.activity.MineCenterActivity;
import com.evsatro.activity.NoTeamSpreadActivity;
import com.evsatro.activity.NotificationActivity;
import com.evsatro.activity.PersonalInfoActivity;
import com.evsatro.activity.VerifiedActivity;
import com.evsatro.application.RunFastApplication;
import com.evsatro.base.BaseActivity;
import com.evsatro.center.activity.CenterMainActivity;
import com.evsatro.global.GlobalVariables;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.jpush.PushDialog;
import com.evsatro.model.LogEvent;
import com.evsatro.model.MessageEvent;
import com.evsatro.model.User;
import com.evsatro.normalMode.fragments.MyOrdersFragment;
import com.evsatro.normalMode.fragments.OpenOrdersFragment;
import com.evsatro.normalMode.views.ChangeStateDialog;
import com.evsatro.receivers.BatteryReceiver;
import com.evsatro.services.PlayerMusicService;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.JobSchedulerManager;
import com.evsatro.util.PushHelper;
import com.evsatro.util.ScreenManager;
import com.evsatro.util.ScreenReceiverUtil;
import com.evsatro.util.SharedPreferenceUtil;
import com.evsatro.views.DepositDialog;
import com.location.LocationService;
import com.location.Utils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;
import java.util.Objects;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

/**
 * Each HTTP call here is tagged with NormalModeActivity.class, so the single cancelTag in
 * onDestroy stops all of them, and none of their callbacks touch a destroyed screen.
 */
public class NormalModeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One dialog instance is reused for every reason prompt; onClick checks isVisible before
     * showing it, so a quick second tap does not stack a second copy.
     */
    ChangeStateDialog changeStateDialog;
    private TextView tvOpenOrder, tvMyOrder, tvSearch, tvChangeState;
    /**
     * Index 0 is the open-orders fragment and index 1 is the my-orders fragment; lastShowFragment
     * always holds one of these two indexes.
     */
    private Fragment[] fragments;
    private int lastShowFragment;
    private MyOrdersFragment myOrdersFragment;
    private OpenOrdersFragment openOrdersFragment;
    private FrameLayout flChangeState, flContent;
    private LinearLayout llChangeState, llOpenOrder, llMyOrder;
    /**
     * Request codes handed to doHttp in fetchData and matched again by the switch in
     * onHttpRequest; they must stay distinct.
     */
    private final int GET_INFO = 1;
    private final int GET_NO_READ_NOTICE_COUNT = 4;
    private View redPoint;
    private ImageView ivOpenOrder, ivMyOrder, ivScan, ivChat;
    /**
     * Created fresh on each changeState call that needs attendance, so these hold only the most
     * recent one-shot location request.
     */
    private AMapLocationClientOption mLocationOption;
    private AMapLocationClient mLocationClient;

    private JobSchedulerManager mJobManager;
    private ScreenManager mScreenManager;
    private ScreenReceiverUtil mScreenListener;
    /**
     * Stays null until acquireWakeLock runs and returns to null after releaseWakeLock; the null
     * test is what stops a second lock being created.
     */
    private PowerManager.WakeLock wakeLock = null;

    private BatteryReceiver mBatteryReceiver;
    /**
     * Bound to the main looper so every delayed task posted from initVariables and loadUserInfo
     * runs on the UI thread; onDestroy clears all of them at once.
     */
    private Handler mHandler;
    private RelativeLayout rlNotifications;
    private ImageButton btnCenter;

    @Override
    protected void initView() {
        // The layout must be set before any findViewById below, and every view field is assigned
        // here, because loadUserInfo and onClick use these fields without null checks.
        setContentView(R.layout.activity_normal_mode);
        // Registration is needed for the three @Subscribe handlers near the end; onDestroy
        // unregisters so the bus keeps no reference to a finished activity.
        EventBus.getDefault().register(this);
        btnCenter = findViewById(R.id.btn_center);
        btnCenter.setOnClickListener(this);
        flContent = findViewById(R.id.fl_content);
        rlNotifications = findViewById(R.id.rl_notifications);
        rlNotifications.setOnClickListener(this);
        redPoint = findViewById(R.id.red_point);
        tvSearch = findViewById(R.id.tv_search);
        // The search entry is only shown on the my-orders tab (see onClick), so this launch is
        // reachable only from there.
        tvSearch.setOnClickListener(v -> {
            Intent intent = new Intent(this, SearchOrderActivity.class);
            startActivity(intent);
        });
        flChangeState = findViewById(R.id.fl_change_state);
        tvChangeState = findViewById(R.id.tv_change_state);
        llChangeState = findViewById(R.id.ll_change_state);
        llChangeState.setOnClickListener(this);
        llOpenOrder = findViewById(R.id.ll_open_order);
        llOpenOrder.setOnClickListener(this);
        ivOpenOrder = findViewById(R.id.iv_open_order);
        tvOpenOrder = findViewById(R.id.tv_open_order);
        ivScan = findViewById(R.id.iv_scan);
        ivScan.setOnClickListener(this);
        llMyOrder = findViewById(R.id.ll_my_order);
        llMyOrder.setOnClickListener(this);
        ivMyOrder = findViewById(R.id.iv_my_order);
        tvMyOrder = findViewById(R.id.tv_my_order);
        ivChat = findViewById(R.id.iv_chat);
        ivChat.setOnClickListener(this);
    }


    @Override
    protected void initVariables() {
        // Calls loadUserInfo below and so depends on btnCenter, tvChangeState, ivScan and ivChat
        // already being bound by initView.
        mHandler = new Handler(Looper.getMainLooper());
        JPushInterface.resumePush(this);
        JPushInterface.setDebugMode(true);
        // The callback only logs the token result; nothing in this class waits for registration to
        // finish.
        JPushUPSManager.registerToken(this, getString(R.string.JPUSH_APPKEY), null, "", new UPSRegisterCallBack() {
            @Override
            public void onResult(TokenResult result) {
                CommonUtils.tag("UPS", result.toString());
            }
        });
        MiPushClient.getRegId(getApplicationContext());
        // The battery receiver and wake lock are acquired once here and released only in
        // onDestroy, so they last as long as this activity.
        registerBatteryReceiver();
        acquireWakeLock();
        loadUserInfo();
        // fragments must exist before fragment 0 is added; lastShowFragment is set to 0 to match,
        // so the later switchFragment(0) in fetchData returns at once.
        initFragments();
        lastShowFragment = 0;
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragments[0]).show(fragments[0]).commit();
        // Startup prompts are staggered so they do not pop up together: GPS hint at 500 ms, push
        // dialog at 1000 ms, runtime permissions at 1500 ms and log cleanup at 2000 ms.
        mHandler.postDelayed(this::openGPSHint, 500);
        // The push dialog only appears while the "havesetphone" flag is still false, which is also
        // its default when the key is missing.
        if (!SharedPreferenceUtil.getBoolean("havesetphone", false)) {
            mHandler.postDelayed(() -> new PushDialog(this).showDialog(), 1000);
        }
        changeStateDialog = new ChangeStateDialog();
        intoWhiteList();
        mHandler.postDelayed(this::deleteLogs, 2000);

        // The listener sends screen off, on and unlock events to mScreenStateListener, which
        // starts or finishes the ScreenManager activity; onDestroy stops it.
        mScreenListener = new ScreenReceiverUtil(this);
        mScreenManager = ScreenManager.getScreenManagerInstance(this);
        mScreenListener.setScreenReceiverListener(mScreenStateListener);

        // The job scheduler exists only on Lollipop and later; onDestroy stops it under the same
        // version check, and the catch keeps a failed start from aborting the rest of setup.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mJobManager = JobSchedulerManager.getJobSchedulerInstance(this);
                mJobManager.startJobScheduler();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Started with a plain startService and never stopped in this class, so the service's
        // lifetime is decided outside this activity.
        Intent audioIntent = new Intent(this, PlayerMusicService.class);
        startService(audioIntent);
        // Asks for the overlay permission; the rationale dialog either goes on to the system
        // prompt (execute) or drops the request (cancel), and a denial only shows a toast.
        AndPermission.with(this)
                .overlay()
                .rationale((context, data, executor) ->
                        new AlertDialog.Builder(this)
                                .setMessage("当前应用需要悬浮窗权限或允许在其他应用的上层显示，用于显示通知弹窗，请打开")
                        .setPositiveButton("去打开", (dialog, which) -> {
                            executor.execute();
                            dialog.dismiss();
                        })
                        .setNegativeButton("取消", (dialog, which) -> {
                            executor.cancel();
                            dialog.dismiss();
                        })
                        .show())
                .onGranted(data -> {
                })
                .onDenied(data -> CommonUtils.toast("应用通知弹窗将不能显示"))
                .start();
        // Runtime permissions are requested after a delay so their system dialogs do not collide
        // with the overlay rationale shown just above.
        mHandler.postDelayed(this::andPermission, 1500);

        // Same rationale pattern for the notification permission; both grant and denial are
        // ignored, so the app carries on either way.
        AndPermission.with(this)
                .notification()
                .permission()
                .rationale((context, data, executor) -> new AlertDialog.Builder(this)
                        .setMessage("当前应用需要显示通知权限，用于显示来单通知，请允许")
                        .setPositiveButton("去打开", (dialog, which) -> {
                            executor.execute();
                            dialog.dismiss();
                        })
                        .setNegativeButton("取消", (dialog, which) -> {
                            executor.cancel();
                            dialog.dismiss();
                        })
                        .show())
                .onGranted(data -> {
                })
                .onDenied(data -> {
                })
                .start();
    }

    /**
     * Two separate requests: the storage and location groups together, then phone state alone; no
     * result callback is set, so a denial has no effect here.
     */
    private void andPermission() {
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.STORAGE,
                        Permission.Group.LOCATION)
                .start();
        AndPermission.with(this)
                .runtime()
                .permission(Permission.READ_PHONE_STATE)
                .start();
    }

    //加入电池优化白名单
    private void intoWhiteList() {
        // Battery-optimization exemption exists only from Android M; on older versions the method
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String packageName = RunFastApplication.getAppInstance().getPackageName();
            final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean isIgnoring = pm.isIgnoringBatteryOptimizations(packageName);
            if (!isIgnoring) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The settings action expects a "package:" URI naming the app whose exemption is
                // being requested.
                intent.setData(Uri.parse("package:" + packageName));
                // The catch keeps the activity alive if no settings screen on the device handles
                // this intent.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void loadUserInfo() {
        // A build flag of 1 for is_independent always uses the plain center icon; otherwise the
        // icon reflects the user's insurance flag, where 1 shows the insured image.
        if (getResources().getInteger(R.integer.is_independent) == 1) {
            btnCenter.setImageResource(R.drawable.center);
        } else if(GlobalVariables.INSTANCE.getUser().getIs_insure() == 1) {
            btnCenter.setImageResource(R.drawable.mine_canbaozhong);
        } else {
            btnCenter.setImageResource(R.drawable.mine_weicanbao);
        }
        // SharedPreferences "state" of "0" shows the taking-orders label and any other value shows
        // the resting label; updateState and the profile handlers write this key before calling
        // here.
        if (SharedPreferenceUtil.getString("state").equals("0")) {
            tvChangeState.setText("您当前在接单中");
        } else {
            tvChangeState.setText("您当前在休息中");
        }

        // A courier_position_upload of "0" starts LocationService and "-1" broadcasts a close
        // intent to it, each after 5 s; any other value leaves the service untouched.
        if (GlobalVariables.INSTANCE.getUser().getCourier_position_upload().equals("0")) {
            mHandler.postDelayed(this::startLocationService, 5000);
        } else if (GlobalVariables.INSTANCE.getUser().getCourier_position_upload().equals("-1")) {
            mHandler.postDelayed(this::stopLocationService, 5000);
        }
        // The scan and chat icons appear only when their server flag equals 1; any other value
        // hides them completely with GONE.
        if (GlobalVariables.INSTANCE.getUser().getScan_collect_mode() == 1) {
            ivScan.setVisibility(View.VISIBLE);
        } else {
            ivScan.setVisibility(View.GONE);
        }
        if (GlobalVariables.INSTANCE.getUser().getOpen_chat_func() == 1) {
            ivChat.setVisibility(View.VISIBLE);
        } else {
            ivChat.setVisibility(View.GONE);
        }

        // Each call posts another tag update 10 s later, and loadUserInfo runs after every profile
        // refresh, so several updates can be queued at once.
        mHandler.postDelayed(PushHelper.INSTANCE::setTags, 10 * 1000);
    }

    @Override
    protected void fetchData() {
        // Puts the screen in the open-orders tab state: the state-change bar visible and search
        // hidden, matching the ll_open_order branch of onClick.
        switchFragment(0);
        lastShowFragment = 0;
        flChangeState.setVisibility(View.VISIBLE);
        tvSearch.setVisibility(View.GONE);
        // The unread count reply turns on or hides the red point in onHttpRequest; a null body
        // argument means the request has no parameters.
        doHttp(GET_NO_READ_NOTICE_COUNT, HttpMethod.POST, UrlConstants.GET_NO_READ_NOTICE_COUNT, null, NormalModeActivity.class);
        // With no address on file the profile is not fetched at all; the user is sent to
        // PersonalInfoActivity instead, and the team and real-name checks in onHttpRequest do not
        // run.
        if (GlobalVariables.INSTANCE.getUser().getAddress() != null && !GlobalVariables.INSTANCE.getUser().getAddress().isEmpty()) {
            doHttp(GET_INFO, HttpMethod.GET, UrlConstants.GET_INFO, null, NormalModeActivity.class);
        } else {
            startActivity(new Intent(this, PersonalInfoActivity.class));
        }
    }

    /**
     * The array order defines the tab indexes used by switchFragment and onClick: 0 is open orders
     * and 1 is my orders.
     */
    private void initFragments() {
        openOrdersFragment = new OpenOrdersFragment();
        myOrdersFragment = new MyOrdersFragment();
        fragments = new Fragment[]{openOrdersFragment, myOrdersFragment};
    }

    final void changeState(int allowCourierState, int needAttendance, String reason) {
        if (needAttendance == 1) {
            // A new client is built on every call and never stopped or destroyed here, so each
            // attendance-checked state change has its own one-shot locator.
            mLocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mLocationOption.setMockEnable(false);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // With once-location and once-location-latest on, the client reports one fix and
            // stops, so the listener below does not keep streaming positions.
            mLocationOption.setOnceLocation(true);
            mLocationOption.setOnceLocationLatest(true);
            mLocationOption.setNeedAddress(false);
            mLocationClient.setLocationOption(mLocationOption);
            // Sends the fix as "longitude,latitude", e.g. "116.4,39.9". With one-shot location,
            // the listener is expected to fire once per changeState call. A failed fix (non-zero
            // error code) has no position: nothing is sent and the state stays.
            mLocationClient.setLocationListener(location -> {
                if (location.getErrorCode() != 0) {
                    dismissProgressDialog();
                    CommonUtils.toast("定位失败");
                    return;
                }
                updateState(allowCourierState, location.getLongitude() + "," + location.getLatitude(), "0", reason);
            });
            mLocationClient.startLocation();
            // The progress dialog covers the wait for a fix. updateState shows it again, and only
            // its network callbacks (or a failed fix) dismiss it.
            showProgressDialog();
        } else {
            // Without an attendance check the tag parameter is empty and force_check is "0", so
            // the server applies its normal location rule.
            updateState(allowCourierState, "", "0", reason);
        }
    }

    final void updateState(int allowCourierState, String tag, String forceCheck, String reason) {
        // The dialog can already be up from changeState; showing it again is harmless, and either
        // callback below dismisses it.
        showProgressDialog();
        final String state;
        // The requested state is the opposite of the cached user's state: "0" becomes "-1", and
        // any other value, "-1" included, becomes "0".
        if (GlobalVariables.INSTANCE.getUser().getState().equals("0")) {
            state = "-1";
        } else {
            state = "0";
        }
        // The server receives the new state, the optional reason, the "lng,lat" tag and the force
        // flag; the cached user is not changed until getInfo returns later.
        OkHttpUtils.post().url(UrlConstants.UPDATE_STATE)
                .headers(CommonUtils.getHeader())
                .tag(NormalModeActivity.class)
                .addParams("state", state)
                .addParams("reason", reason)
                .addParams("tag", tag)
                .addParams("force_check", forceCheck)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject jsonObject, int id) {
                        dismissProgressDialog();
                        if (jsonObject == null) {
                            CommonUtils.toast("网络异常");
                            return;
                        }
                        // Code 214 means the server rejected the location; confirming resends the
                        // same request with force_check "1", so the second try skips that check,
                        // and cancelling leaves the state as it was.
                        if (jsonObject.getIntValue("code") == 214) {
                            new AlertDialog.Builder(NormalModeActivity.this)
                                    .setTitle("切换状态异常")
                                    .setMessage("您未在规定地点进行操作\n" + (GlobalVariables.INSTANCE.getUser().getState().equals("0") ? "是否确认进入休息状态" : "是否确认进入接单状态"))
                                    .setPositiveButton("确认", (dialog, which) -> {
                                        updateState(allowCourierState, tag, "1", reason);
                                        dialog.dismiss();
                                    })
                                    .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                                    .show();
                        } else if (jsonObject.getIntValue("code") == 200) {
                            // allowCourierState 1 means the change takes effect at once: it is
                            // stored locally, the orders list is told to refresh through EventBus,
                            // and the profile is reloaded to update the label.
                            if (allowCourierState == 1) {
                                SharedPreferenceUtil.putString("state", state);
                                EventBus.getDefault().post(new MessageEvent("OrdersFragment.pushRefresh", "G1"));
                                getInfo();
                            } else {
                                CommonUtils.toast("已发送申请");
                            }
                        } else {
                            CommonUtils.toast(jsonObject.getString("message"));
                        }
                    }
                });

    }

    final void getInfo() {
        // Reaches the same result as the GET_INFO branch of onHttpRequest but skips the team,
        // real-name and campus-mode prompts; fetchUser and updateState use it for quiet refreshes.
        OkHttpUtils.get().url(UrlConstants.GET_INFO).headers(CommonUtils.getHeader()).tag(NormalModeActivity.class).build().execute(new JSONCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject, int id) {
                // A null or non-200 reply is ignored without a message, leaving the cached user as
                // it was.
                if (jsonObject == null) return;
                if (jsonObject.getIntValue("code") == 200) {
                    // The raw "data" JSON is stored under "user" as well as parsed, so a later app
                    // start can rebuild the User from preferences.
                    GlobalVariables.INSTANCE.setUser(JSON.parseObject(jsonObject.getString("data"), User.class));
                    GlobalVariables.INSTANCE.setUserTel(GlobalVariables.INSTANCE.getUser().getTel());
                    SharedPreferenceUtil.putString("user", jsonObject.getString("data"));
                    SharedPreferenceUtil.putString("state", GlobalVariables.INSTANCE.getUser().getState());
                    // Runs after the state key is written, so the label shows the server's state
                    // and not the one updateState guessed.
                    loadUserInfo();
                }
            }

            // Errors are ignored without a message; this refresh runs in the background and has no
            // dialog to dismiss.
            @Override
            public void onError(Call call, Exception e, int id) {
            }
        });
    }

    private void getPartnerModule() {
        OkHttpUtils.get().url(UrlConstants.GET_PARTNER_MODULE)
                .headers(CommonUtils.getHeader()).tag(NormalModeActivity.class)
                .addParams("team_id", GlobalVariables.INSTANCE.getUser().getTeam().getTeam_id())
                .build().execute(new JSONCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject, int id) {
                if (jsonObject == null) return;
                if (jsonObject.getIntValue("code") == 200) {
                    // Stores the "master" flag from the reply under "partner_master"; a failed or
                    // non-200 reply leaves any earlier value in place.
                    SharedPreferenceUtil.putInt("partner_master", jsonObject.getJSONObject("data").getIntValue("master"));
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }
        });
    }

    @Override
    protected void onHttpRequest(int what, JSONObject jsonObject) {
        // Checks shared by both request codes: a null reply or any code other than 200 shows a
        // toast and stops before the switch.
        if (jsonObject == null) {
            CommonUtils.toast("网络异常");
            return;
        }
        if (jsonObject.getIntValue("code") != 200) {
            CommonUtils.toast(jsonObject.getString("message"));
            return;
        }
        switch (what) {
            case GET_NO_READ_NOTICE_COUNT:
                // The count is compared as a string, so only an exact "0" hides the red point; for
                // example "3" shows it.
                JSONObject data = JSON.parseObject(jsonObject.getString("data"));
                if (!data.getString("count").equals("0")) {
                    redPoint.setVisibility(View.VISIBLE);
                } else {
                    redPoint.setVisibility(View.GONE);
                }
                break;
            case GET_INFO:
                // Same persistence steps as getInfo; loadUserInfo must run after the "state" key
                // is written so the label matches the server.
                GlobalVariables.INSTANCE.setUser(JSON.parseObject(jsonObject.getString("data"), User.class));
                GlobalVariables.INSTANCE.setUserTel(GlobalVariables.INSTANCE.getUser().getTel());
                SharedPreferenceUtil.putString("user", jsonObject.getString("data"));
                SharedPreferenceUtil.putString("state", GlobalVariables.INSTANCE.getUser().getState());
                loadUserInfo();
                // team_id "0" means no team: spread_id "0" opens team selection, any other spread
                // opens NoTeamSpreadActivity, and the partner module is fetched only when a team
                // exists.
                if (GlobalVariables.INSTANCE.getUser().getTeam().getTeam_id().equals("0")) {
                    if (GlobalVariables.INSTANCE.getUser().getSpread().getSpread_id().equals("0")) {
                        startActivity(new Intent(this, CooperationTeamActivity.class));
                    } else {
                        startActivity(new Intent(this, NoTeamSpreadActivity.class));
                    }
                } else {
                    getPartnerModule();
                }
                // is_set_addition_info 1 shows the incomplete-profile notice and 2 shows the
                // rejection notice; both offer PersonalInfoActivity, and other values show
                // nothing.
                if (GlobalVariables.INSTANCE.getUser().getIs_set_addition_info() == 1) {
                    new AlertDialog.Builder(this)
                            .setTitle("档案信息完善通知")
                            .setMessage("团队配置的档案资料还未完善，请尽快前往个人资料中完善信息。")
                            .setPositiveButton("去设置", (dialog, which) -> {
                                Intent intent = new Intent(this, PersonalInfoActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                            })
                            .setNegativeButton("暂不设置", (dialog, which) -> dialog.dismiss())
                            .show();
                } else if (GlobalVariables.INSTANCE.getUser().getIs_set_addition_info() == 2) {
                    new AlertDialog.Builder(this)
                            .setTitle("档案信息驳回通知")
                            .setMessage("您上传的档案信息有误，已被团队驳回。请尽快前往个人资料中重新上传。")
                            .setPositiveButton("去设置", (dialog, which) -> {
                                Intent intent = new Intent(this, PersonalInfoActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                            })
                            .setNegativeButton("暂不设置", (dialog, which) -> dialog.dismiss())
                            .show();
                }
                // The real-name dialog appears only when verification is forced; it cannot be
                // cancelled, so its single button, which opens VerifiedActivity, is the only way
                // out.
                if (GlobalVariables.INSTANCE.getUser().getReal_name_auth().getIs_force() == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("提示");
                    builder.setCancelable(false);
                    DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
                        Intent intent = new Intent(this, VerifiedActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    };
                    // Status 2 shows the server's own text from getDesc, 3 and 4 use fixed
                    // messages, and any other status, a verified one for example, shows no dialog.
                    switch (GlobalVariables.INSTANCE.getUser().getReal_name_auth().getAuth_status()) {
                        case 2:
                            builder.setMessage(GlobalVariables.INSTANCE.getUser().getReal_name_auth().getDesc());
                            builder.setPositiveButton("重新认证", onClickListener).show();
                            break;
                        case 3:
                            builder.setMessage("您的实名认证已失效，请重新认证");
                            builder.setPositiveButton("重新认证", onClickListener).show();
                            break;
                        case 4:
                            builder.setMessage("您暂未实名认证，请前往认证");
                            builder.setPositiveButton("前往认证", onClickListener).show();
                            break;
                        default:
                            break;
                    }
                }
                // The flag is set right after the dialog is shown, whichever button is pressed, so
                // while it stays set later profile refreshes do not repeat this prompt.
                if (GlobalVariables.INSTANCE.getUser().getFocus_status() == 1 && !GlobalVariables.INSTANCE.isGoToCenter()) {
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("团队已开启校园配送模式，请切换到校园配送操作订单")
                            .setPositiveButton("立即前往", (dialog, which) -> {
                                dialog.dismiss();
                                Intent intent = new Intent(this, CenterMainActivity.class);
                                // NEW_TASK with CLEAR_TASK starts CenterMainActivity in a fresh
                                // task and removes this activity, which then goes through
                                // onDestroy.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }).setNegativeButton("暂不前往", (dialog, which) -> dialog.dismiss()).show();
                    GlobalVariables.INSTANCE.setGoToCenter(true);
                }
                break;
            default:
                break;
        }
    }

    private void switchFragment(int index) {
        // Asking for the visible tab does nothing, which is why fetchData's call right after
        // startup has no effect.
        if (lastShowFragment == index) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragments[lastShowFragment]);
        // Fragment 0 is added in initVariables, while fragment 1 is added the first time it is
        // chosen; after that both stay attached and are only hidden or shown, which keeps their
        // state.
        if (!fragments[index].isAdded()) {
            transaction.add(R.id.fl_content, fragments[index]);
        }
        // Allowing state loss lets a tab switch commit even after the activity's state has been
        // saved, instead of throwing.
        transaction.show(fragments[index]).commitAllowingStateLoss();
        lastShowFragment = index;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_open_order:
                // switchFragment already updates lastShowFragment; setting it again here changes
                // nothing, and the visibility and color updates below run even when the tab did
                // not change.
                if (lastShowFragment != 0) {
                    switchFragment(0);
                    lastShowFragment = 0;
                }
                flChangeState.setVisibility(View.VISIBLE);
                tvSearch.setVisibility(View.GONE);
                tvOpenOrder.setTextColor(getResources().getColor(R.color.text_blue));
                tvMyOrder.setTextColor(getResources().getColor(R.color.text_grey2));
                ivOpenOrder.setImageDrawable(getResources().getDrawable(R.drawable.open_order_on));
                ivMyOrder.setImageDrawable(getResources().getDrawable(R.drawable.my_order_off));
                break;
            case R.id.ll_change_state:
                showProgressDialog();
                // Before any state change the server is asked for the rules that apply: whether a
                // deposit is needed, whether the change needs approval, and whether an attendance
                // location is needed.
                OkHttpUtils.get()
                        .url(UrlConstants.GET_STATE_CHECK)
                        .headers(CommonUtils.getHeader())
                        .tag(NormalModeActivity.class)
                        .build()
                        .execute(new JSONCallBack() {
                            @Override
                            public void onResponse(JSONObject jsonObject, int id) {
                                dismissProgressDialog();
                                if (jsonObject == null) {
                                    CommonUtils.toast("网络异常");
                                    return;
                                }
                                if (jsonObject.getIntValue("code") != 200) {
                                    CommonUtils.toast(jsonObject.getString("message"));
                                } else {
                                    JSONObject dataJSON = jsonObject.getJSONObject("data");
                                    // A deposit of 1 blocks the change: only the deposit dialog is
                                    // shown, and neither state dialog appears.
                                    if (dataJSON.getIntValue("need_deposit") == 1) {
                                        new DepositDialog().show(getSupportFragmentManager(), "DepositDialog");
                                        return;
                                    }
                                    // allow_courier_state 0 needs a reason, so the reason dialog
                                    // is used; its callback passes 0 on, and updateState then
                                    // treats a success as a request sent.
                                    if (dataJSON.getIntValue("allow_courier_state") == 0) {
                                        if (changeStateDialog != null && !changeStateDialog.isVisible()) {
                                            changeStateDialog.show(getSupportFragmentManager(), "ChangeStateDialog");
                                            // The callback is set after show is called;
                                            // need_attendance is read from the same reply when the
                                            // reason is submitted.
                                            changeStateDialog.setIChangeState(reason -> changeState(0, dataJSON.getIntValue("need_attendance"), reason));
                                        }
                                    } else {
                                        new AlertDialog.Builder(NormalModeActivity.this)
                                                .setTitle("切换工作状态")
                                                .setMessage(GlobalVariables.INSTANCE.getUser().getState().equals("0") ? "是否确认进入休息状态" : "是否确认进入接单状态")
                                                .setPositiveButton("确认", (dialog, which) -> {
                                                    // Any non-zero allow_courier_state goes on
                                                    // unchanged; in updateState only the value 1 saves
                                                    // the new state locally, and any other value shows
                                                    // the request-sent toast.
                                                    changeState(dataJSON.getIntValue("allow_courier_state"), dataJSON.getIntValue("need_attendance"), "");
                                                    dialog.dismiss();
                                                })
                                                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                                                .show();
                                    }
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                dismissProgressDialog();
                                CommonUtils.toast("网络异常");
                            }
                        });
                break;
            case R.id.ll_my_order:
                if (lastShowFragment != 1) {
                    switchFragment(1);
                    lastShowFragment = 1;
                }
                // The state-change bar belongs only to the open-orders tab and search only to my
                // orders; the two branches swap them along with the tab colors and icons.
                flChangeState.setVisibility(View.GONE);
                tvSearch.setVisibility(View.VISIBLE);
                tvOpenOrder.setTextColor(getResources().getColor(R.color.text_grey2));
                tvMyOrder.setTextColor(getResources().getColor(R.color.text_blue));
                ivOpenOrder.setImageDrawable(getResources().getDrawable(R.drawable.open_order_off));
                ivMyOrder.setImageDrawable(getResources().getDrawable(R.drawable.my_order_on));
                break;
            case R.id.rl_notifications:
                startActivity(new Intent(this, NotificationActivity.class));
                break;
            case R.id.btn_center:
                Intent intent = new Intent(this, MineCenterActivity.class);
                intent.putExtra("mode",0);
                startActivity(intent);
                break;
            case R.id.iv_scan:
                // The scan screen opens only once camera permission is granted; a denial does
                // nothing.
                AndPermission.with(this)
                        .runtime()
                        .permission(Permission.CAMERA)
                        .onGranted(permissions -> startActivity(new Intent(this, ScanGetOrdersActivity.class)))
                        .start();
                break;
            case R.id.iv_chat:
                startActivity(new Intent(this, ChatActivity.class));
                // Opening chat resets the icon that chatNewMsg changes to the new-message image.
                ivChat.setImageResource(R.drawable.ic_chat);
                break;
            default:
                break;
        }
    }

    /**
     * Started on the application context, so the service is not tied to this activity;
     * stopLocationService stops it by broadcast rather than stopService.
     */
    private void startLocationService() {
        Intent locationIntent = new Intent(this, LocationService.class);
        getApplicationContext().startService(locationIntent);
    }

    private void stopLocationService() {
        Intent intent = Utils.getCloseBroadcastIntent();
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        // Writes one LogEvent row holding device, battery, app and push details each time this
        // screen is destroyed; deleteLogs later removes rows whose date is not the current day.
        LogEvent logEvent = new LogEvent();
        logEvent.setDeviceId(CommonUtils.getDeviceId());
        logEvent.setPhoneVersion(CommonUtils.getPhoneVersion());
        logEvent.setPhoneBattery(RunFastApplication.batteryLevel);
        logEvent.setAppFlag(CommonUtils.getAppFlag());
        logEvent.setAppInfo(CommonUtils.getAppInfo());
        logEvent.setUserTel(GlobalVariables.INSTANCE.getUserTel());
        logEvent.setTopics(GlobalVariables.INSTANCE.getTopics());
        logEvent.setEvent("NormalModeActivity onDestroy");
        logEvent.setTime(CommonUtils.getTime());
        logEvent.setDate(CommonUtils.getDate());
        logEvent.setRegistrationID(JPushInterface.getRegistrationID(this));
        logEvent.save();
        EventBus.getDefault().unregister(this);
        unregisterBatteryReceiver();
        releaseWakeLock();
        // Cancels every pending request tagged with this class, so no callback runs against the
        // destroyed views.
        OkHttpUtils.getInstance().cancelTag(NormalModeActivity.class);
        stopLocationService();
        mScreenListener.stopScreenReceiverListener();
        // mJobManager is assigned only on Lollipop and later, so the same version check guards the
        // stop call here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mJobManager.stopJobScheduler();
        }
        // Drops all pending delayed tasks, such as the 5 s location and 10 s tag posts, so none of
        // them run after destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * All three subscribers take the same MessageEvent type, so each event is delivered to every
     * one and each filters on its own action string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fetchUser(MessageEvent messageEvent) {
        if ("getUserInfo".equals(messageEvent.action)) {
            getInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showNotification(MessageEvent messageEvent) {
        if ("showNotification".equals(messageEvent.action)) {
            redPoint.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chatNewMsg(MessageEvent messageEvent) {
        if (Objects.equals(messageEvent.action, "chatNewMsg")) {
            ivChat.setImageResource(R.drawable.ic_chat_new_msg);
        }
    }

    /**
     * Reports true when this app's process is listed with any importance other than foreground;
     * any exception, a null process list included, also yields true.
     */
    public boolean isBackground() {
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            boolean isBackground = false;
            // If no process matches the package name, the flag keeps its starting value of false.
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(getPackageName())) {
                    if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isBackground = true;
                    }
                }
            }
            return isBackground;
        } catch (Exception e) {
            return true;
        }
    }

    private void acquireWakeLock() {
        // The null check means only the first call creates and acquires a lock, so repeated calls
        // never stack locks.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass()
                    .getCanonicalName());
            if (null != wakeLock) {
                // Without reference counting, one release frees the lock however often it was
                // acquired; no timeout is given, so it is held until releaseWakeLock.
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire();
            }
        }
    }

    private void releaseWakeLock() {
        // The field is cleared only when the lock was held, so an unheld lock object stays in the
        // field.
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void registerBatteryReceiver() {
        mBatteryReceiver = new BatteryReceiver();
        // Battery-changed is a sticky broadcast, so the receiver is also given the current battery
        // state as soon as it is registered.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mBatteryReceiver, filter);
    }

    /**
     * The receiver is registered unconditionally in initVariables, so this guard matters only if
     * that setup never ran.
     */
    private void unregisterBatteryReceiver() {
        if (mBatteryReceiver != null) {
            unregisterReceiver(mBatteryReceiver);
        }
    }

    /**
     * Only the GPS provider decides whether the prompt appears; the network-provider result is not
     * used.
     */
    private void openGPSHint() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps) {
            setGps();
        }
        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private void setGps() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("定位未打开");
        builder.setMessage("您需要在系统中打开GPS定位");
        // Opens the system location settings; the request code 0 is not handled anywhere in this
        // class.
        builder.setPositiveButton("设置", (dialog, which) -> startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0));
        builder.setNegativeButton("取消", (dialog, which) -> {
        });
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // exitTime starts at 0, so the first back press always shows the toast. A second press
            // within 2000 ms, for example at 10000 and then 11500 ms (a 1500 ms gap), goes on to
            // onBackPressed.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                CommonUtils.toast("再按一次退出程序");
                exitTime = System.currentTimeMillis();
                return true;
            }
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 解锁屏幕监听后处理
     */
    private ScreenReceiverUtil.ScreenStateListener mScreenStateListener = new ScreenReceiverUtil.ScreenStateListener() {
        // Screen off starts the ScreenManager activity, and both screen on and unlock finish it.
        @Override
        public void onScreenOn() {
            //亮屏
            mScreenManager.finishActivity();
        }

        @Override
        public void onScreenOff() {
            //锁屏
            mScreenManager.startActivity();
        }

        @Override
        public void onUserPresent() {
            //解锁
            mScreenManager.finishActivity();
        }
    };

    /**
     * Time in milliseconds of the last back press that showed the exit toast; it is read and
     * written only by onKeyDown.
     */
    private long exitTime = 0;

    private void deleteLogs() {
        try {
            // Removes every LogEvent whose date differs from today's CommonUtils.getDate() value,
            // so only today's rows remain; any failure is ignored.
            LitePal.deleteAll(LogEvent.class, "date != ?", CommonUtils.getDate());
        } catch (Exception ignored) {
        }
    }

}
