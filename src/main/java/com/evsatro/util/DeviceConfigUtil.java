/*
 * Reads and writes boolean settings in a separate device_config preferences file, opened from the
 * application context on each call. putBoolean uses apply, so the in-memory value changes at once
 * and the file is written asynchronously.
 */
package com.evsatro.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evsatro.application.RunFastApplication;

/**
 * 本机的设置（退出登录时不清除，与 SharedPreferenceUtil 的文件分开）
 */
public class DeviceConfigUtil {

    private static final String FILE_NAME = "device_config";

    private static SharedPreferences preferences() {
        return RunFastApplication.getAppInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }
}
