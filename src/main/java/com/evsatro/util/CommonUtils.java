/*
 * Static helpers that take their context from the application instance rather than from a caller's
 * activity: short toasts and debug logging, the header map attached to network requests, today's
 * date and time as strings, device and package details, dp-to-pixel conversion, opening the
 * dialer, and two string checks. getHeader combines the login token with getVerName and
 * getPackageName, so each request carries the current version name and package.
 */
package com.evsatro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.evsatro.application.RunFastApplication;
import com.evsatro.global.GlobalVariables;
import com.example.runfastpeisong.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 常用工具：提示、请求头、日期时间、设备与版本信息、尺寸换算、拨号
 */
public class CommonUtils {

    private static final String TAG = "runfastpeisong";

    public static void toast(String content) {
        Toast.makeText(RunFastApplication.getAppInstance(), content, Toast.LENGTH_SHORT).show();
    }

    /**
     * 屏幕中间的提示
     */
    public static void centerToast(String content) {
        ToastUtils.INSTANCE.toast(content);
    }

    public static void tag(String msg) {
        // String.valueOf writes a null msg as the text null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void tag(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * 每个接口都带的请求头
     */
    public static Map<String, String> getHeader() {
        Map<String, String> header = new HashMap<>();
        // The token is read when the map is built, so each new map reflects the current login
        // state.
        header.put("Authorization", "Bearer " + GlobalVariables.INSTANCE.getToken());
        header.put("Device", "Android");
        header.put("OEM", RunFastApplication.getAppInstance().getString(R.string.oem));
        header.put("Version", getVerName());
        header.put("PackageName", getPackageName());
        return header;
    }

    /**
     * 当天日期 yyyy-MM-dd
     */
    public static String getDate() {
        // SimpleDateFormat is not thread-safe, so a fresh instance per call avoids sharing one
        // between threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /**
     * 当前时间 HH:mm:ss
     */
    public static String getTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date());
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(RunFastApplication.getAppInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 手机厂商、型号与系统版本
     */
    public static String getPhoneVersion() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /**
     * 应用标识：包名
     */
    public static String getAppFlag() {
        return getPackageName();
    }

    /**
     * 应用版本：版本名(版本号)
     */
    public static String getAppInfo() {
        PackageInfo info = getPackageInfo();
        // Yields for example 2.1.0(21), and an empty string when the package lookup fails.
        return info == null ? "" : info.versionName + "(" + info.versionCode + ")";
    }

    public static String getVerName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    public static String getPackageName() {
        return RunFastApplication.getAppInstance().getPackageName();
    }

    /**
     * Looks up this app's own package, and returns null rather than throwing on
     * NameNotFoundException; both callers turn null into an empty string.
     */
    private static PackageInfo getPackageInfo() {
        try {
            return RunFastApplication.getAppInstance().getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 4dp at density 2.75 gives 11.0 + 0.5 =
        // 11.5, cast to 11, and 3dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * RunFastApplication.getAppInstance().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 打开拨号界面
     */
    public static void call(Context context, String tel) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        // A non-Activity context has no task to start into, so FLAG_ACTIVITY_NEW_TASK is needed
        // there; an Activity starts the dialer from its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 去掉小数末尾的 0 和小数点，如 12.50 -> 12.5，12.00 -> 12
     */
    public static String subZeroAndDot(String s) {
        // indexOf > 0 requires a dot after at least one character, so 100 keeps its zeros and a
        // leading-dot value such as .50 is returned unchanged.
        if (s != null && s.indexOf('.') > 0) {
            // Zeros are stripped first and a dangling dot second, so 12.00 becomes 12. and then
            // 12, while 12.50 stops at 12.5.
            s = s.replaceAll("0+$", "");
            s = s.replaceAll("[.]$", "");
        }
        return s;
    }

    /**
     * 是否全为数字
     */
    public static boolean isNumeric(String s) {
        // Only ASCII digits count; an empty string fails because + needs at least one digit, and
        // signs or decimal points make it false.
        return s != null && s.matches("[0-9]+");
    }
}
