// Stand-in for Aliyun push's CloudPushService: the device's tags and aliases (target 1 = this
// device), kept by noonesdk.PushServiceFactory.
package com.alibaba.sdk.android.push;

public interface CloudPushService {
    void bindTag(int target, String[] tags, String alias, CommonCallback callback);

    void unbindTag(int target, String[] tags, String alias, CommonCallback callback);

    void listTags(int target, CommonCallback callback);

    void addAlias(String alias, CommonCallback callback);

    void removeAlias(String alias, CommonCallback callback);
}
