// Stand-in for Aliyun push's PushServiceFactory: no push server; the device's tags and aliases
// are kept in SharedPreferences ("aliyun_push_standin"), and every callback runs on the main
// thread. init(Context) must be called first (the app's Application); before that every call
// reports onFailed("NOT_INIT", ...).
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.Arrays;
import java.util.TreeSet;

public class PushServiceFactory {

    private static SharedPreferences prefs;
    private static final Handler main = new Handler(Looper.getMainLooper());

    private static final CloudPushService SERVICE = new CloudPushService() {
        @Override
        public void bindTag(int target, String[] tags, String alias, CommonCallback callback) {
            change("tags", tags, true, callback);
        }

        @Override
        public void unbindTag(int target, String[] tags, String alias, CommonCallback callback) {
            change("tags", tags, false, callback);
        }

        @Override
        public void listTags(int target, CommonCallback callback) {
            change("tags", new String[0], true, callback);
        }

        @Override
        public void addAlias(String alias, CommonCallback callback) {
            change("aliases", new String[]{alias}, true, callback);
        }

        @Override
        public void removeAlias(String alias, CommonCallback callback) {
            // A null alias removes them all.
            change("aliases", alias == null ? null : new String[]{alias}, false, callback);
        }
    };

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("aliyun_push_standin", Context.MODE_PRIVATE);
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    /** Adds or removes (null: all) values of one set; reports the set as a comma-joined string. */
    private static synchronized void change(String key, String[] values, boolean add, CommonCallback callback) {
        if (prefs == null) {
            main.post(() -> callback.onFailed("NOT_INIT", "PushServiceFactory.init(Context) has not been called"));
            return;
        }
        TreeSet<String> set = new TreeSet<>(prefs.getStringSet(key, new TreeSet<>()));
        if (add) {
            for (String v : values) {
                if (!TextUtils.isEmpty(v)) {
                    set.add(v);
                }
            }
        } else if (values == null) {
            set.clear();
        } else {
            set.removeAll(Arrays.asList(values));
        }
        prefs.edit().putStringSet(key, set).apply();
        String result = TextUtils.join(",", set);
        main.post(() -> callback.onSuccess(result));
    }
}
