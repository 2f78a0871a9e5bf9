/*
 * Keeps one shared record of the last click: a click is fast when the same id was clicked less
 * than 1000 ms before. Every call updates the record, even a fast one, so rapid tapping keeps the
 * view blocked.
 */
package com.evsatro.util;

/**
 * 防止连续点击：同一个控件 1 秒内的再次点击算作快速点击
 */
public class NoFastClickUtils {

    private static final long MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;
    private static int lastViewId;

    public static synchronized boolean isFastClick(int viewId) {
        long time = System.currentTimeMillis();
        boolean fast = viewId == lastViewId && time - lastClickTime < MIN_CLICK_DELAY_TIME;
        lastClickTime = time;
        lastViewId = viewId;
        return fast;
    }
}
