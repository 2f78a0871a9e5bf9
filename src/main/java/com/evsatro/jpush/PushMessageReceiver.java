/*
 * Reacts to JPush callbacks for the app. An arriving notification has its JSON extras parsed and,
 * unless it has expired, is turned into EventBus messages, sounds, spoken text and overlay dialogs
 * chosen by an event code. Opening a notification restarts the main activity in a fresh task and
 * stops any sound still playing. Registration, connection, arrival and open callbacks are each
 * saved as a LogEvent carrying device, app, user and push identity. Tag, alias and mobile-number
 * results go to TagAliasOperatorHelper. A static ringtone and a static speech synthesizer are
 * shared by every receiver instance, so each new tone replaces the last and the synthesizer is set
 * up once.
 */
package com.evsatro.jpush;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.example.runfastpeisong.R;
import com.google.common.base.Objects;
import com.evsatro.activity.NotificationActivity;
import com.evsatro.application.RunFastApplication;
import com.evsatro.global.GlobalVariables;
import com.evsatro.model.LogEvent;
import com.evsatro.model.MessageEvent;
import com.evsatro.normalMode.activities.NormalModeActivity;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.SharedPreferenceUtil;
import com.evsatro.util.ThreadUtils;

import org.greenrobot.eventbus.EventBus;

public class PushMessageReceiver extends JPushMessageReceiver {

    private static final String TAG = "PushMessageReceiver";
    /**
     * Static so that a later callback, which may run on a different receiver instance, can still
     * stop the tone started earlier; playSendSound replaces it and onNotifyMessageOpened stops it.
     */
    private static Ringtone mRingtone;
    /**
     * Built lazily by the first speak call and then reused; static, so its setup happens once for
     * the process rather than once per receiver.
     */
    public static SpeechSynthesizer mSpeechSynthesizer;

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Log.e(TAG, "[onMessage] " + customMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageOpened] " + message);
        // NEW_TASK is required because a receiver context has no activity task. CLEAR_TASK wipes
        // the existing task, so NormalModeActivity becomes its only activity.
        Intent intent = new Intent(context, NormalModeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);

        //停止正在播放的提示音
        if (mRingtone != null && mRingtone.isPlaying()) {
            mRingtone.stop();
        }

        // Builds a log record from device, app, user and push identity and persists it with
        // save(); the arrival, register and connect callbacks repeat this pattern and differ only
        // in the event text.
        LogEvent logEvent = new LogEvent();
        logEvent.setDeviceId(CommonUtils.getDeviceId());
        logEvent.setPhoneVersion(CommonUtils.getPhoneVersion());
        logEvent.setPhoneBattery(RunFastApplication.batteryLevel);
        logEvent.setAppFlag(CommonUtils.getAppFlag());
        logEvent.setAppInfo(CommonUtils.getAppInfo());
        logEvent.setUserTel(GlobalVariables.INSTANCE.getUserTel());
        logEvent.setTopics(GlobalVariables.INSTANCE.getTopics());
        logEvent.setEvent("PushMessageReceiver.onNotifyMessageOpened");
        logEvent.setTime(CommonUtils.getTime());
        logEvent.setDate(CommonUtils.getDate());
        logEvent.setRegistrationID(JPushInterface.getRegistrationID(context));
        logEvent.save();
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        // Reads the extra attached to the clicked action button; below, it only selects which line
        // gets logged.
        String nActionExtra = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");
        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        // Only these three values get their own log line, and no value triggers any other action.
        if (nActionExtra.equals("my_extra1")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageArrived] " + message);
        // Raw JSON string from the push; it may be absent, which the parse below tolerates.
        String extras = message.notificationExtras;
        // Wrapped so that a failure while building or saving the record cannot stop the sound and
        // dialog handling that follows.
        try {
            LogEvent logEvent = new LogEvent();
            logEvent.setDeviceId(CommonUtils.getDeviceId());
            logEvent.setPhoneVersion(CommonUtils.getPhoneVersion());
            logEvent.setPhoneBattery(RunFastApplication.batteryLevel);
            logEvent.setAppFlag(CommonUtils.getAppFlag());
            logEvent.setAppInfo(CommonUtils.getAppInfo());
            logEvent.setUserTel(GlobalVariables.INSTANCE.getUserTel());
            logEvent.setTopics(GlobalVariables.INSTANCE.getTopics());
            logEvent.setEvent("PushMessageReceiver.onNotifyMessageArrived:\t" + extras);
            logEvent.setTime(CommonUtils.getTime());
            logEvent.setDate(CommonUtils.getDate());
            logEvent.setRegistrationID(JPushInterface.getRegistrationID(context));
            logEvent.save();
        } catch (Exception e) {

        }

        // fastjson gives null for null text, and that is replaced by an empty object, so the
        // lookups below return null or 0 instead of throwing.
        JSONObject json = JSON.parseObject(extras);
        if (json == null) json = new JSONObject();
        String event = json.getString("event");
        String title = message.notificationTitle;
        String content = message.notificationContent;
        //没过期的订单可提醒（没有 expire 的推送不过期）
        long now = System.currentTimeMillis()/1000;
        // getLongValue yields 0 when the key is missing, which the check below treats as never
        // expiring.
        long expire = json.getLongValue("expire");
        // Example: expire 0 (absent) passes because 0 < 1; expire 1000 with now 999 passes; with
        // now 1001 it fails, and the whole notification is ignored, with no refresh, sound or
        // dialog.
        if (expire <1 || now <=expire) {
            // Every unexpired arrival posts this refresh with its event code before the per-code
            // handling, even when the code matches no case below.
            EventBus.getDefault().post(new MessageEvent("OrdersFragment.pushRefresh",event));

            //群订单推送
            if (Objects.equal(json.getString("is_group_order"),"1")) {
                EventBus.getDefault().post(new MessageEvent("groupOrder"));
            }
            // A null event becomes "" because switching on a null String throws; "" matches no
            // case, so only the refresh above happens.
            switch (event == null ? "" : event){
                // C1 plays its tone only; the cases below differ in which of tone, dialog and
                // EventBus post they combine.
                case "C1":playSendSound(context,R.raw.c1xinzhipaidan);
                    break;
                // C7 falls through to C2, so both share the same tone, dialog and event.
                case "C7":
                case "C2":playSendSound(context,R.raw.c2c7chexiao);
                    showNotification(context,title);
                    EventBus.getDefault().post(new MessageEvent("showNotification"));
                    break;
                case "C3": playSendSound(context,R.raw.c3beituihui);
                    showNotification(context,title);
                    EventBus.getDefault().post(new MessageEvent("showNotification"));
                    break;
                // C6 and C8 show the dialog silently and post nothing.
                case "C6":
                case "C8":
                    showNotification(context,title);
                    break;
                // G1 and G2 share one tone.
                case "G1"://群有新订单
                case "G2":
                    playSendSound(context,R.raw.g1qunyouxindingdan);
                    break;
                case "C10"://转派订单
                    playSendSound(context,R.raw.c10dingdanbeizhuanpai);
                    showNotification(context,title);
                    break;
                case "C11"://自动接单
                    playSendSound(context,R.raw.c11zidongjiedan);
                    // Here the push title becomes the dialog body, under a fixed heading.
                    showDialog("系统通知",title);
                    break;
                case "C12"://语音播报
                    // Speaks the "message" field of the extras, not the notification content.
                    offerSound(context,json.getString("message"));
                    break;
                case "C13":
                    EventBus.getDefault().post(new MessageEvent("getUserInfo"));
                    // C13 asks for fresh user info and then shows title and content; C19 below
                    // asks for the refresh only.
                    showDialog(title,content);
                    break;
                case "C14":
                case "C15":
                case "C16":
                case "C20":
                    // These codes only show the pushed title and content.
                    showDialog(title,content);
                    break;
                case "C17"://取餐超时
                    playSendSound(context,R.raw.c17qucanchaoshi);
                    break;
                case "C18"://送达超时
                    playSendSound(context,R.raw.c18songdachaoshi);
                    break;
                case "C19":
                    EventBus.getDefault().post(new MessageEvent("getUserInfo"));
                    break;
                case "C21"://新聊天信息
                    playSendSound(context,R.raw.new_chat);
                    EventBus.getDefault().post(new MessageEvent("chatNewMsg"));
                    break;
            }
        }
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageDismiss] " + message);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        Log.e(TAG, "[onRegister] " + registrationId);
        LogEvent logEvent = new LogEvent();
        logEvent.setDeviceId(CommonUtils.getDeviceId());
        logEvent.setPhoneVersion(CommonUtils.getPhoneVersion());
        logEvent.setPhoneBattery(RunFastApplication.batteryLevel);
        logEvent.setAppFlag(CommonUtils.getAppFlag());
        logEvent.setAppInfo(CommonUtils.getAppInfo());
        logEvent.setUserTel(GlobalVariables.INSTANCE.getUserTel());
        logEvent.setTopics(GlobalVariables.INSTANCE.getTopics());
        // The new id goes into the event text, while the registrationID field is read again from
        // JPushInterface.
        logEvent.setEvent("PushMessageReceiver.onRegister:\t"+registrationId);
        logEvent.setTime(CommonUtils.getTime());
        logEvent.setDate(CommonUtils.getDate());
        logEvent.setRegistrationID(JPushInterface.getRegistrationID(context));
        logEvent.save();
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        Log.e(TAG, "[onConnected] " + isConnected);
        LogEvent logEvent = new LogEvent();
        logEvent.setDeviceId(CommonUtils.getDeviceId());
        logEvent.setPhoneVersion(CommonUtils.getPhoneVersion());
        logEvent.setPhoneBattery(RunFastApplication.batteryLevel);
        logEvent.setAppFlag(CommonUtils.getAppFlag());
        logEvent.setAppInfo(CommonUtils.getAppInfo());
        logEvent.setUserTel(GlobalVariables.INSTANCE.getUserTel());
        logEvent.setTopics(GlobalVariables.INSTANCE.getTopics());
        // Records whether the connection is up or down at the moment of the callback.
        logEvent.setEvent("PushMessageReceiver.onConnected:\t"+isConnected);
        logEvent.setTime(CommonUtils.getTime());
        logEvent.setDate(CommonUtils.getDate());
        logEvent.setRegistrationID(JPushInterface.getRegistrationID(context));
        logEvent.save();
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.e(TAG, "[onCommandResult] " + cmdMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.e(TAG, "[onTagOperatorResult] " + jPushMessage);
        // Hands the result to the helper first, then lets the superclass run its own handling.
        TagAliasOperatorHelper.getInstance().onTagOperatorResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.e(TAG, "[onCheckTagOperatorResult] " + jPushMessage);
        TagAliasOperatorHelper.getInstance().onCheckTagOperatorResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.e(TAG, "[onAliasOperatorResult] " + jPushMessage);
        TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.e(TAG, "[onMobileNumberOperatorResult] " + jPushMessage);
        TagAliasOperatorHelper.getInstance().onMobileNumberOperatorResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        // Superclass handling runs before the log, unlike the operator callbacks above.
        super.onNotificationSettingsCheck(context, isOn, source);
        Log.e(TAG, "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }

    //播放提示语音
    private void offerSound(Context context, String text) {
        // Queues the text in the application-wide list; speak then takes the newest entry.
        RunFastApplication.sounds.add(text);
        speak(context);
    }

    //语音合成功能
    private void speak(Context context) {
        // The first call creates the shared synthesizer, loads its app id and keys from string
        // resources, sets speaker "0" and volume "10", and starts it in online mode; later calls
        // skip all of this.
        if (mSpeechSynthesizer == null) {
            mSpeechSynthesizer = SpeechSynthesizer.getInstance();
            mSpeechSynthesizer.setContext(context);
            mSpeechSynthesizer.setAppId(RunFastApplication.getAppInstance().getString(R.string.baidu_app_id));
            mSpeechSynthesizer.setApiKey(RunFastApplication.getAppInstance().getString(R.string.baidu_lbsapi_API_KEY), RunFastApplication.getAppInstance().getString(R.string.baidu_secret_key));
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "10");
            mSpeechSynthesizer.initTts(TtsMode.ONLINE);
        }

        // Empty queue: nothing to say and no dialog.
        if (RunFastApplication.sounds.size() == 0) return;
        // Takes from the end, last in first out: with queue [a, b] this call handles b and leaves
        // a.
        String text = RunFastApplication.sounds.get(RunFastApplication.sounds.size() - 1);
        RunFastApplication.sounds.remove(RunFastApplication.sounds.size() - 1);

        // A null entry, such as a C12 push with no "message", ends here without speech or dialog.
        if (text == null) return;
        //音频开
        if (SharedPreferenceUtil.getBoolean("notification_sound")){
            mSpeechSynthesizer.speak(text);
        }

        //弹窗提示
        ThreadUtils.runOnUiThread(() -> RunFastApplication.getAppInstance().showDialog("您有新的订单",text));
    }

    /**
     * Shows an overlay dialog from the application context on the UI thread. The title is prefixed
     * with the app name, and the single button only dismisses it. The outer catch covers failures
     * while posting to the UI thread, and the inner one covers show().
     */
    private void showDialog(String title, String content) {
        try {
            ThreadUtils.runOnUiThread(() -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(RunFastApplication.getAppInstance(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);//弹窗主题
                builder.setTitle(RunFastApplication.getAppInstance().getString(R.string.app_name) + title)
                        .setMessage(content)
                        .setNegativeButton("确定", (dialog, which) -> {
                            dialog.dismiss();
                        });

                AlertDialog dialog = builder.create();
                // From API 26 apps may only use TYPE_APPLICATION_OVERLAY for such windows; older
                // versions use TYPE_SYSTEM_ALERT. Both need the overlay permission to show; without
                // it show() throws and the dialog is skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }else {
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
                try {
                    dialog.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same overlay pattern as showDialog, with a fixed heading and the push title as the message.
     * It adds a "查看" button that opens NotificationActivity; NEW_TASK is needed because that start
     * goes through the application context.
     */
    private void showNotification(Context context, String title) {
        try {
            ThreadUtils.runOnUiThread(() -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(RunFastApplication.getAppInstance(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);//弹窗主题
                builder.setTitle(RunFastApplication.getAppInstance().getString(R.string.app_name) + "系统通知")
                        .setMessage(title)
                        .setPositiveButton("查看", (dialog, which) ->{
                            Intent intent = new Intent(RunFastApplication.getAppInstance(), NotificationActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            RunFastApplication.getAppInstance().startActivity(intent);
                        })
                        .setNegativeButton("确定", (dialog, which) -> {
                            dialog.dismiss();
                        });

                AlertDialog dialog = builder.create();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }else {
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
                try {
                    dialog.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //播放铃声，先停止上一次的铃声
    public synchronized void playSendSound(Context context,int rawId) {
        // Returns before touching the current tone, so with sound off a tone already playing keeps
        // playing.
        if (!SharedPreferenceUtil.getBoolean("notification_sound")) return;
        if (mRingtone == null) {
            // Builds an android.resource URI from the package name and the raw resource id, which
            // RingtoneManager resolves to the bundled sound.
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + rawId);
            mRingtone = RingtoneManager.getRingtone(context.getApplicationContext(), uri);

        } else {
            // Stops the previous tone before replacing it, so two order sounds never overlap; the
            // lock is this receiver instance.
            mRingtone.stop();
            mRingtone = null;
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + rawId);
            mRingtone = RingtoneManager.getRingtone(context.getApplicationContext(), uri);
        }
        // On API 21 and up the tone is tagged as media playback, so it is played as media audio
        // rather than as a ringtone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mRingtone.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build());
        // A freshly created Ringtone is normally idle, so this check usually lets play() start it.
        if (!mRingtone.isPlaying()) {
            mRingtone.play();
        }
    }

}
