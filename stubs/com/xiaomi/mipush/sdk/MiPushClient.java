// Stand-in for Xiaomi push's MiPushClient: no push server; the device's registration id is made
// once and kept in SharedPreferences ("mipush_standin").
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class MiPushClient {

    public static String getRegId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mipush_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("reg_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("reg_id", id).apply();
        }
        return id;
    }
}
