/*
 * Shows an alert asking the rider to allow this app's notifications, auto-start and background
 * running so that new order pushes arrive. The 去设置 and 不再提示 buttons both store true under
 * "havesetphone". Only 去设置 also opens PhoneSetUpActivity, and 稍后 just closes the dialog and writes
 * nothing.
 */
package com.evsatro.jpush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.evsatro.activity.PhoneSetUpActivity;
import com.evsatro.util.SharedPreferenceUtil;

/**
 * 提示骑手按手机型号设置通知和后台运行，才能及时收到订单推送；
 * 去设置后或选择不再提示后不再弹出（havesetphone）
 */
public class PushDialog {

    private final Activity activity;

    public PushDialog(Activity activity) {
        this.activity = activity;
    }

    public void showDialog() {
        // A finishing activity can no longer host a window, so the dialog is skipped instead of
        // being attached to it.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("接单设置")
                .setMessage("为了及时收到新订单推送，请按提示允许本应用的通知、自启动和后台运行")
                .setPositiveButton("去设置", (dialog, which) -> {
                    SharedPreferenceUtil.putBoolean("havesetphone", true);
                    activity.startActivity(new Intent(activity, PhoneSetUpActivity.class));
                })
                .setNegativeButton("不再提示", (dialog, which) -> SharedPreferenceUtil.putBoolean("havesetphone", true))
                .setNeutralButton("稍后", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
