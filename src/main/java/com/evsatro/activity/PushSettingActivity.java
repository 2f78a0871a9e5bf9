/*
 * Shows whether notifications are enabled for the app and sends the user to the system page to
 * change this, plus a row that opens PhoneSetUpActivity. The status is read in onResume, so it
 * updates after the user comes back from system settings.
 */
package com.evsatro.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evsatro.base.BaseActivity;
import com.example.runfastpeisong.R;

/**
 * 推送设置：通知权限是否开启、去系统设置开启，以及各品牌手机的接单设置说明（PhoneSetUpActivity）
 */
public class PushSettingActivity extends BaseActivity {

    private TextView tvNotificationStatus;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_push_setting);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("推送设置");
        tvNotificationStatus = findViewById(R.id.tv_notification_status);
        findViewById(R.id.ll_notification).setOnClickListener(v -> openNotificationSetting());
        findViewById(R.id.ll_phone_setup).setOnClickListener(v ->
                startActivity(new Intent(this, PhoneSetUpActivity.class)));
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void fetchData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // NotificationManagerCompat answers for the app as a whole, not for single channels.
        tvNotificationStatus.setText(NotificationManagerCompat.from(this).areNotificationsEnabled() ? "已开启" : "未开启");
    }

    private void openNotificationSetting() {
        Intent intent;
        // From Android 8.0 the app's notification settings page can be opened directly, with the
        // package name passed as an extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            // On older versions the app details page is opened instead, addressed by a package:
            // URI.
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        }
        startActivity(intent);
    }
}
