/*
 * Sets up app-wide services once per process and restores the last login into GlobalVariables from
 * shared preferences. onCreate keeps a static reference for getAppInstance, initialises
 * preferences, toasts, LitePal, GalleryFinal and push, and only then calls restoreLogin, which
 * needs the preferences ready. showDialog lets code outside any page raise an alert over other
 * windows.
 */
package com.evsatro.application;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.evsatro.global.GlobalVariables;
import com.evsatro.image.GlideImageLoader;
import com.evsatro.model.User;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.SharedPreferenceUtil;
import com.evsatro.util.ToastUtils;

import org.litepal.LitePal;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;


import java.util.ArrayList;
import java.util.List;

public class RunFastApplication extends Application {

    private static RunFastApplication appInstance;

    /**
     * 电量百分比，BatteryReceiver 更新
     */
    public static int batteryLevel;

    /**
     * 待播报的新订单语音文本（推送收到后加入，播报时从末尾取出）
     */
    public static List<String> sounds = new ArrayList<>();

    public static RunFastApplication getAppInstance() {
        return appInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;
        // Has to come before restoreLogin, which reads every saved value through
        // SharedPreferenceUtil.
        SharedPreferenceUtil.init(this);
        ToastUtils.INSTANCE.init(this);
        LitePal.initialize(this);
        GalleryFinal.init(new CoreConfig.Builder(this, new GlideImageLoader(), ThemeConfig.DEFAULT).build());
        // 阿里云推送：PushHelper 绑定标签和别名之前须初始化
        PushServiceFactory.init(this);
        restoreLogin();
    }

    /**
     * 把上次登录保存在偏好里的 token、骑手和推送主题放回 GlobalVariables
     */
    private void restoreLogin() {
        GlobalVariables.INSTANCE.setToken(SharedPreferenceUtil.getString("token"));
        GlobalVariables.INSTANCE.setTopics(SharedPreferenceUtil.getString("topics"));
        // Off when never saved.
        GlobalVariables.INSTANCE.setGrabSwipeButton(SharedPreferenceUtil.getBoolean("swipeButton", false));
        String user = SharedPreferenceUtil.getString("user");
        if (!TextUtils.isEmpty(user)) {
            try {
                // A saved user that can't be parsed is logged and skipped, leaving the user and
                // phone unset while token and topics are still restored.
                User courier = JSON.parseObject(user, User.class);
                GlobalVariables.INSTANCE.setUser(courier);
                GlobalVariables.INSTANCE.setUserTel(courier.getTel());
            } catch (Exception e) {
                CommonUtils.tag("RunFastApplication", "bad saved user: " + e);
            }
        }
    }

    /**
     * 在任何页面之上弹出的提示框（需要悬浮窗权限），须在主线程调用
     */
    public void showDialog(String title, String content) {
        try {
            AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(title)
                    .setMessage(content)
                    .setNegativeButton("确定", (d, which) -> d.dismiss())
                    .create();
            // An application context has no window token, so the dialog needs an overlay window
            // type: TYPE_APPLICATION_OVERLAY from Android 8.0 on, TYPE_SYSTEM_ALERT before it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            dialog.show();
        } catch (Exception e) {
            // Without the overlay permission show throws; the error is printed and no dialog
            // appears.
            e.printStackTrace();
        }
    }
}
