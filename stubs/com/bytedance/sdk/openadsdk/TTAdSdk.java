// Stand-in for Pangle's TTAdSdk (ad service): there is no ad server, so its manager's ad loaders
// serve no ad (see TTAdNative).
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {

    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
