/*
 * Settings screen that writes some options to local preferences at once and routes others to their
 * own screens. The notification sound switch and the grab button style menu save immediately, and
 * the grab style also updates the shared GlobalVariables instance. The hand refresh option is
 * stored on the server: a click on its frame sends the toggled value, and only on success are the
 * cached user, the switch and getUserInfo listeners updated. Logout asks for confirmation, clears
 * local and push state, and restarts at the login screen.
 */
package com.evsatro.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.kongzue.dialog.v3.BottomMenu;
import com.evsatro.base.BaseActivity;
import com.evsatro.global.GlobalVariables;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.MessageEvent;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.PushHelper;
import com.evsatro.util.SharedPreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton btnBack;
    private TextView tvTitle;
    private Switch switchStatus;
    private Button btnLogout;
    private LinearLayout llGetOrderSetting;
    private LinearLayout llPushSetting;
    private LinearLayout llSetGroupListStyle;
    private LinearLayout llSetGrabButtonStyle;
    private LinearLayout llAccountAndSecurity;
    private LinearLayout llAboutUs;
    private Switch switchHandRefresh;
    private FrameLayout flSwitchHandRefresh;
    private ImageView ivHandRefresh;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_setting);

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        tvTitle = findViewById(R.id.tv_title);

        switchStatus = findViewById(R.id.switch_status);

        btnLogout = findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(this);

        llGetOrderSetting = findViewById(R.id.ll_get_order_setting);
        llGetOrderSetting.setOnClickListener(this);

        llPushSetting = findViewById(R.id.ll_push_setting);
        llPushSetting.setOnClickListener(this);

        llSetGroupListStyle = findViewById(R.id.ll_set_group_list_style);
        llSetGroupListStyle.setOnClickListener(this);

        llSetGrabButtonStyle = findViewById(R.id.ll_set_grab_button_style);
        llSetGrabButtonStyle.setOnClickListener(this);

        llAccountAndSecurity = findViewById(R.id.ll_account_and_security);
        llAccountAndSecurity.setOnClickListener(this);

        llAboutUs = findViewById(R.id.ll_about_us);
        llAboutUs.setOnClickListener(this);

        switchHandRefresh = findViewById(R.id.switch_hand_refresh);
        flSwitchHandRefresh = findViewById(R.id.fl_switch_hand_refresh);
        flSwitchHandRefresh.setOnClickListener(this);
        ivHandRefresh = findViewById(R.id.iv_hand_refresh_question);
        ivHandRefresh.setOnClickListener(this);

        tvTitle.setText("软件设置");

        // 获取notification_sound状态值
        switchStatus.setChecked(SharedPreferenceUtil.getBoolean("notification_sound"));
        // Each toggle is written straight to preferences; there is no save step.
        switchStatus.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferenceUtil.putBoolean("notification_sound", isChecked);
        });
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void fetchData() {
        loadHandRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_logout:
                logout();
                break;
            case R.id.ll_get_order_setting:
                startActivity(new Intent(this, KeepAliveSettingActivity.class));
                break;
            case R.id.ll_push_setting:
                startActivity(new Intent(this, PushSettingActivity.class));
                break;
            case R.id.ll_set_group_list_style:
                startActivity(new Intent(this, SetGroupListStyleActivity.class));
                break;
            case R.id.ll_set_grab_button_style:
                // Index 0 stores false (tap to grab) and index 1 stores true (swipe to grab), in
                // both the preference and GlobalVariables. The toast appears for either choice.
                BottomMenu.show(this, new String[]{"点击抢单", "滑动抢单"},
                        (text, index) -> {
                            switch (index) {
                                case 0:
                                    SharedPreferenceUtil.putBoolean("swipeButton", false);
                                    GlobalVariables.INSTANCE.setGrabSwipeButton(false);
                                    break;
                                case 1:
                                    SharedPreferenceUtil.putBoolean("swipeButton", true);
                                    GlobalVariables.INSTANCE.setGrabSwipeButton(true);
                                    break;
                            }
                            CommonUtils.toast("修改成功");
                        });
                break;
            case R.id.ll_account_and_security:
                startActivity(new Intent(this, AccountAndSecurityActivity.class));
                break;
            case R.id.ll_about_us:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            // Clicks are taken on the surrounding frame, not the switch. The switch changes only
            // through loadHandRefresh after the server confirms.
            case R.id.fl_switch_hand_refresh:
                setRefreshGroupOrder();
                break;
            case R.id.iv_hand_refresh_question:
                new AlertDialog.Builder(this)
                        .setMessage("开启后，群抢单按单显示列表可推送新订单提醒")
                        .setPositiveButton("知道了", (dialog, which) -> {
                            dialog.dismiss();
                        }).show();
        }
    }

    private void loadHandRefresh() {
        // Reads the cached user's flag: 1 means on, and any other value means off.
        boolean refreshGroupOrder = GlobalVariables.INSTANCE.getUser().getHand_refresh_group_order() == 1;
        switchHandRefresh.setChecked(refreshGroupOrder);
    }

    private void setRefreshGroupOrder() {
        // Toggles from the cached value: 1 becomes 0, and anything else becomes 1.
        int handRefreshGroupOrder = GlobalVariables.INSTANCE.getUser().getHand_refresh_group_order() == 1 ? 0 : 1;
        OkHttpUtils.post().url(UrlConstants.SET_REFRESH_GROUP_ORDER)
                .headers(CommonUtils.getHeader())
                .addParams("hand_refresh_group_order", String.valueOf(handRefreshGroupOrder))
                .build().execute(new JSONCallBack() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                showProgressDialog();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                CommonUtils.toast("网络异常");
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (response == null) {
                    CommonUtils.toast("网络异常");
                    return;
                }
                // On success the cached user is updated first so that loadHandRefresh reads the
                // new value, and then a getUserInfo event is posted on the default EventBus.
                if (response.getIntValue("code") != 200) {
                    CommonUtils.toast(response.getString("message"));
                } else {
                    CommonUtils.toast("修改成功");
                    GlobalVariables.INSTANCE.getUser().setHand_refresh_group_order(handRefreshGroupOrder);
                    loadHandRefresh();
                    EventBus.getDefault().post(new MessageEvent("getUserInfo"));
                }
            }
        });
    }

    private void logout() {
        new AlertDialog.Builder(this)
                .setMessage("确认退出登录？")
                .setPositiveButton("确认", (dialog, which) -> {
                    // Clears saved login data, the in-memory global state and the push tags before
                    // leaving.
                    SharedPreferenceUtil.logout();
                    GlobalVariables.INSTANCE.logout();
                    PushHelper.INSTANCE.aliyunUnbindTag();
                    PushHelper.INSTANCE.cleanTags();
                    Intent intent = new Intent(this, LoginActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes every existing activity, this one
                    // included, so pressing back on the login screen cannot return to settings.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }).setNegativeButton("取消", (dialog, which) -> {
            dialog.dismiss();
        }).show();
    }

}
