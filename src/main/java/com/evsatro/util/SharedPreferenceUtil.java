package com.evsatro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Android SharedPreference常用工具类
 */
public class SharedPreferenceUtil {

    /**  
     * 文件名  
     */  
    private static final String FILE_NAME = "runfastpeisong";
    /**
     * init must run before any other method; until then both fields are null and every call
     * throws.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * A single editor is shared by every write. Each apply updates memory at once and writes to
     * disk later.
     */
    private static SharedPreferences.Editor editor;
    /** 
     * 初始化
     * 
     * @param context
     *            上下文
     */  
    public static void init(Context context) {
        sharedPreferences=context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
    }

    /** 
     * 保存字符串
     * 
     * @param key
     *            key值
     * @param value
     *            字符串值
     */  
    public static void putString(String key, String value) {

        editor.putString(key, value).apply();

    }

    /** 
     * 获取字符串
     * 
     * @param key
     *            key值
     */  
    public static String getString(String key) {
        // A missing key returns "" rather than null.
        return sharedPreferences.getString(key, "");
    }

    /** 
     * 获取字符串
     * 
     * @param key
     *            key值
     * @param defaultValue
     *            默认字符串值
     */  
    public static String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    /** 
     * 保存Boolean类型值
     * 
     * @param key
     *            key值
     * @param value
     *            Boolean值
     */  
    public static void putBoolean(String key, boolean value) {

        editor.putBoolean(key, value).apply();

    }

    /** 
     * 获取Boolean类型值
     * 
     * @param key
     *            key值
     */  
    public static boolean getBoolean(String key) {
        // A missing key reads as true here, unlike the two-argument overload.
        return sharedPreferences.getBoolean(key, true);
    }

    /** 
     * 获取Boolean类型值
     * 
     * @param key
     *            key值
     * @param defaultValue
     *            默认Boolean值
     */  
    public static boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /** 
     * 保存一个int类型值
     * 
     * @param key
     *            key值
     * @param value
     *            int值
     */  
    public static void putInt(String key, int value) {

        editor.putInt(key, value).apply();

    }

    /** 
     * 获取一个int类型的值
     * 
     * @param key
     *            key值
     */  
    public static int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    /** 
     * 清除一个key中的值
     * 
     * @param key
     *            key值
     */  
    public static void clearValue(String key) {
        editor.remove(key).apply();
    }

    /** 
     * 清空所有值
     */  
    public static void clear() {

        editor.clear().apply();

    }

    /** 
     * 退出时的清理操作
     */
    public static void logout() {
        // The clear must come first; the two flags written after it are the only values that
        // survive logout.
        clear();
        putBoolean("isone", false);
        putBoolean("havesetphone", true);
    }

}
