/*
 * Gives the user shortcuts into the device's power, autostart and background-run settings so the
 * app can keep running in the background. At setup, checkRom reads the manufacturer string and
 * reveals at most one of four vendor sections; the other sections keep whatever visibility the
 * layout gives them. Each public method takes a View, the signature Android uses for onClick
 * attributes in layouts. Each opens a system or vendor screen and catches the exception thrown
 * when that screen is not on the device. Some methods try a second screen when the first one
 * fails.
 */
package com.evsatro.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.evsatro.base.BaseActivity;
import com.evsatro.util.CommonUtils;

public class KeepAliveSettingActivity extends BaseActivity {

    private ImageButton btnBack;
    private TextView tvTitle;
    private LinearLayout llXiaomi;
    private LinearLayout llVivo;
    private LinearLayout llHuawei;
    private LinearLayout llOppo;
    /**
     * Holds Build.MANUFACTURER once checkRom has run; it is empty before that.
     */
    private String phoneManu = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_keep_alive_setting);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("后台权限设置");
        llXiaomi = findViewById(R.id.ll_xiaomi);
        llVivo = findViewById(R.id.ll_vivo);
        llHuawei = findViewById(R.id.ll_huawei);
        llOppo = findViewById(R.id.ll_oppo);
        // Must run after the four section views are looked up, because it sets their visibility.
        checkRom();
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void fetchData() {

    }

    /**
     * 检查手机品牌
     */
    private void checkRom() {
        phoneManu = Build.MANUFACTURER;
        // Matching ignores case, and two manufacturer names share the first section. A
        // manufacturer that matches none of the names shows none of the four sections.
        if (phoneManu.equalsIgnoreCase("HUAWEI") || phoneManu.equalsIgnoreCase("HONOR")) {
            llHuawei.setVisibility(View.VISIBLE);
        } else if (phoneManu.equalsIgnoreCase("OPPO")) {
            llOppo.setVisibility(View.VISIBLE);
        } else if (phoneManu.equalsIgnoreCase("VIVO")) {
            llVivo.setVisibility(View.VISIBLE);
        } else if (phoneManu.equalsIgnoreCase("Xiaomi")) {
            llXiaomi.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 电池优化
     *
     * @param view
     */
    public void batteryIgnore(View view) {
        // The battery-optimization exemption API exists only from Android 6.0 (API 23). Older
        // versions show a message instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = getPackageName();
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName);
            // Asks for the exemption only when it is not yet granted; otherwise the user is told
            // it is already on.
            if (!isIgnoring) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                // startActivity throws if nothing on the device handles this request; the
                // exception is only logged.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                CommonUtils.toast("已开启");
            }
        } else {
            CommonUtils.toast("无需开启");
        }
    }

    /************************************************小米***************************************************/
    /**
     * 小米-隐藏应用
     *
     * @param view
     */
    public void miuiHiddenAppsConfig(View view) {
        // Opens a vendor screen by explicit component and passes the package name and app label as
        // extras to identify this app.
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
            intent.putExtra("package_name", getPackageName());
            intent.putExtra("package_label", getString(R.string.app_name));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 小米-启动管理
     *
     * @param view
     */
    public void miuiAutoStartManagement(View view) {
        try {
            showActivity("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 小米-锁屏后运行管理
     *
     * @param view
     */
    public void miuiLockAppManage(View view) {
        try {
            showActivity("com.miui.securitycenter",
                    "com.miui.securityscan.ui.settings.SettingsActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /************************************************vivo***************************************************/
    /**
     * vivo手机修改后台启动设置
     *
     * @param view
     */
    public void vivoBgStartUpManager(View view) {
        try {
            showActivity("com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
        } catch (Exception e) {
            // Falls back to a second activity in the same package when the first one is missing.
            e.printStackTrace();
            try {
                showActivity("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.PurviewTabActivity");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * vivo手机修改启动管理
     *
     * @param view
     */
    public void vivoStartupManager(View view) {
        try {
            showActivity("com.vivo.appfilter",
                    "com.vivo.appfilter.activity.StartupManagerActivityRom30");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * vivo手机修改状态栏通知
     *
     * @param view
     */
    public void vivoStatusbarSetting(View view) {
        try {
            showActivity("com.android.systemui",
                    "com.vivo.systemui.statusbar.notification.settings.StatusbarSettingActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the vendor's separate power-saving app screen. There is no fallback, so a failure is
     * only logged.
     */
    public void vivoPowerSavingManager(View view) {
        try {
            showActivity("com.iqoo.powersaving",
                    "com.iqoo.powersaving.PowerSavingManagerActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /************************************************华为***************************************************/
    /**
     * 华为-应用启动管理
     *
     * @param view
     */
    public void huaweiStartupNormalAppList(View view) {
        try {
            showActivity("com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback to an older activity in the same package.
            try {
                showActivity("com.huawei.systemmanager",
                        "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 华为-高耗电应用程序
     */
    public void huaweiHighPowerApplications(View view) {
        // Targets an inner activity class of the stock settings package, written with the $
        // separator used in binary class names.
        try {
            showActivity("com.android.settings",
                    "com.android.settings.Settings$HighPowerApplicationsActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the vendor power settings screen. A failure is only logged.
     */
    public void huaweiPowerSetting(View view) {
        try {
            showActivity("com.huawei.systemmanager",
                    "com.huawei.systemmanager.power.ui.PowerSettingActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /************************************************oppo***************************************************/
    /**
     * oppo-启动管理
     *
     * @param view
     */
    public void oppoStartupAppList(View view) {
        // Single target with no fallback; if it is missing, the exception is logged.
        try {
            showActivity("com.coloros.safecenter",
                    "com.coloros.safecenter.startupapp.StartupAppListActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /******************************************************************************************************/
    private void showActivity(@NonNull String packageName) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        startActivity(intent);
    }

    /**
     * Builds an explicit intent for an activity in another package. startActivity throws
     * ActivityNotFoundException when that activity is not installed, which is why every caller
     * wraps this call in try/catch.
     */
    private void showActivity(@NonNull String packageName, @NonNull String activityName) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, activityName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
