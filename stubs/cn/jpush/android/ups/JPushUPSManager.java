// Stand-in for JPush's JPushUPSManager: registerToken registers the device (through
// JPushInterface.resumePush) if it has not yet, and reports the registration id as the token on
// the main thread.
package cn.jpush.android.ups;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

public class JPushUPSManager {

    public static void registerToken(Context context, String appKey, String secret, String extra,
                                     UPSRegisterCallBack callBack) {
        if (JPushInterface.getRegistrationID(context).isEmpty()) {
            JPushInterface.resumePush(context);
        }
        String token = JPushInterface.getRegistrationID(context);
        new Handler(Looper.getMainLooper()).post(() -> callBack.onResult(new TokenResult(token, 0)));
    }
}
