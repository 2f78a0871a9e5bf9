/*
 * Holds the action string LocationService registers for and builds a broadcast Intent carrying
 * that action.
 */
package com.location;

import android.content.Intent;

/**
 * 骑手位置服务的广播
 */
public class Utils {

    /**
     * 关闭 LocationService 的广播
     */
    public static final String CLOSE_BROADCAST_INTENT_ACTION_NAME = "com.location.LocationService.close";

    public static Intent getCloseBroadcastIntent() {
        return new Intent(CLOSE_BROADCAST_INTENT_ACTION_NAME);
    }
}
