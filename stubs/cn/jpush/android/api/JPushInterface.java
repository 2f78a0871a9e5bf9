// Stand-in for JPush's JPushInterface: no push server. The registration id and the tags are
// kept in this device's SharedPreferences ("jpush_standin"). Whatever the SDK would tell the app
// arrives as a broadcast to the app's package, which its JPushMessageReceiver subclass (declared
// in the manifest with these actions) turns into the matching callback:
//   ACTION_NOTIFICATION_RECEIVED -> onNotifyMessageArrived   extras EXTRA_NOTIFICATION_TITLE,
//   ACTION_NOTIFICATION_OPENED   -> onNotifyMessageOpened           EXTRA_ALERT (content),
//                                                                   EXTRA_EXTRA (JSON string),
//                                                                   EXTRA_MSG_ID
//   ACTION_MESSAGE_RECEIVED      -> onMessage       extras EXTRA_TITLE, EXTRA_MESSAGE, EXTRA_EXTRA, EXTRA_MSG_ID
//   ACTION_NOTIFICATION_CLICK_ACTION -> onMultiActionClicked(context, intent)
//   ACTION_REGISTRATION_ID       -> onRegister      extra EXTRA_REGISTRATION_ID
//   ACTION_CONNECTION_CHANGE     -> onConnected     extra EXTRA_CONNECTION_CHANGE (boolean)
//   ACTION_TAG_RESULT            -> onTagOperatorResult  extras EXTRA_SEQUENCE, EXTRA_TAGS, EXTRA_ERROR_CODE
// A test delivers a push by sending such a broadcast, e.g.
//   new Intent(ACTION_NOTIFICATION_RECEIVED).setPackage(pkg).putExtra(EXTRA_EXTRA, "{\"event\":\"C1\",...}")
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_CLICK_ACTION = "cn.jpush.android.intent.NOTIFICATION_CLICK_ACTION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String ACTION_TAG_RESULT = "cn.jpush.android.intent.TAG_RESULT";

    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
    public static final String EXTRA_SEQUENCE = "cn.jpush.android.SEQUENCE";
    public static final String EXTRA_TAGS = "cn.jpush.android.TAGS";
    public static final String EXTRA_ERROR_CODE = "cn.jpush.android.ERROR_CODE";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    /** The stand-in logs nothing either way. */
    public static void setDebugMode(boolean debug) {
    }

    /** Resumes push: registers the device on first use, then reports the connection. */
    public static void resumePush(Context context) {
        register(context);
        send(context, new Intent(ACTION_CONNECTION_CHANGE).putExtra(EXTRA_CONNECTION_CHANGE, true));
    }

    /** The device's registration id, made and announced (onRegister) the first time. */
    private static void register(Context context) {
        String id = prefs(context).getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs(context).edit().putString("registration_id", id).apply();
            send(context, new Intent(ACTION_REGISTRATION_ID).putExtra(EXTRA_REGISTRATION_ID, id));
        }
    }

    /** "" until the device has registered. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        storeTags(context, sequence, tags == null ? new HashSet<>() : tags);
    }

    public static void cleanTags(Context context, int sequence) {
        storeTags(context, sequence, new HashSet<>());
    }

    private static void storeTags(Context context, int sequence, Set<String> tags) {
        prefs(context).edit().putStringSet("tags", new HashSet<>(tags)).apply();
        send(context, new Intent(ACTION_TAG_RESULT)
                .putExtra(EXTRA_SEQUENCE, sequence)
                .putStringArrayListExtra(EXTRA_TAGS, new ArrayList<>(tags))
                .putExtra(EXTRA_ERROR_CODE, 0));
    }
}
