/*
 * Receives pushes from the Aliyun push SDK and turns each arriving notification into app actions.
 * onNotification first saves a LogEvent and posts an EventBus refresh for the orders list. It then
 * drops expired pushes and dispatches on the "event" extra to play a sound resource, show an
 * overlay dialog, post further EventBus events or speak text. Sound playback shares one static
 * Ringtone, so each new sound stops the previous one, and opening a notification stops whatever is
 * playing. Spoken texts are queued in RunFastApplication.sounds and read aloud by one lazily
 * created static SpeechSynthesizer.
 */
package com.evsatro.aliyunPush;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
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

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 自定义接收消息的广播
 */
public class AliyunMessageReceiver extends MessageReceiver {

    /**
     * A single ringtone shared by all receiver instances. playSendSound replaces it, and
     * onNotificationOpened stops it.
     */
    private static Ringtone mRingtone;

    /**
     * Created on the first speak call and reused by every later call.
     */
    public static SpeechSynthesizer mSpeechSynthesizer;

    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        CommonUtils.tag("AliyunMessageReceiver", "Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);

        try {
            // The log records device, battery, user and topic details together with the raw title,
            // summary and extras of the push.
            LogEvent logEvent = new LogEvent();
            logEvent.setDeviceId(CommonUtils.getDeviceId());
            logEvent.setPhoneVersion(CommonUtils.getPhoneVersion());
            logEvent.setPhoneBattery(RunFastApplication.batteryLevel);
            logEvent.setAppFlag(CommonUtils.getAppFlag());
            logEvent.setAppInfo(CommonUtils.getAppInfo());
            logEvent.setUserTel(GlobalVariables.INSTANCE.getUserTel());
            logEvent.setTopics(GlobalVariables.INSTANCE.getTopics());
            logEvent.setEvent("AliyunPush.onNotification:\tReceive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);
            logEvent.setTime(CommonUtils.getTime());
            logEvent.setDate(CommonUtils.getDate());
            logEvent.setRegistrationID(JPushInterface.getRegistrationID(context));
            logEvent.save();
        } catch (Exception e) {
            // 日志记录失败不影响推送处理
        }

        // The refresh event is posted before the expiry check, so even expired pushes refresh the
        // orders. A push with no "event" key gets only this refresh.
        String event = extraMap.get("event");
        EventBus.getDefault().post(new MessageEvent("OrdersFragment.pushRefresh", event));
        // Objects.equal accepts a missing key, so only an exact "1" posts groupOrder.
        if (Objects.equal(extraMap.get("is_group_order"), "1")) {
            EventBus.getDefault().post(new MessageEvent("groupOrder"));
        }
        // "expire" must be numeric if present; a push without it never expires. Both values are in
        // seconds: with expire 1000, a push at 1001 is dropped but one at 1000 is still handled.
        String expire = extraMap.get("expire");//过期时间（秒）
        long timeStamp = System.currentTimeMillis() / 1000;
        long expireTime = expire == null ? 0 : Long.valueOf(expire);
        // An expire of 0 or below also never expires, because only values of at least 1 are
        // compared.
        if (expireTime >= 1 && timeStamp > expireTime) {
            return;//过期消息不展示
        }

        // A null event is mapped to the empty string because switching on a null String throws.
        // That case, and any code not listed, gets no action.
        switch (event == null ? "" : event) {
            case "C1":
                playSendSound(context, R.raw.c1xinzhipaidan);
                break;
            // C2, C3 and C7 each play a sound, show the notification dialog and post
            // showNotification. C2 and C7 share one sound.
            case "C2":
                playSendSound(context, R.raw.c2c7chexiao);
                showNotification(context, title);
                EventBus.getDefault().post(new MessageEvent("showNotification"));
                break;
            case "C3":
                playSendSound(context, R.raw.c3beituihui);
                showNotification(context, title);
                EventBus.getDefault().post(new MessageEvent("showNotification"));
                break;
            case "C7":
                playSendSound(context, R.raw.c2c7chexiao);
                showNotification(context, title);
                EventBus.getDefault().post(new MessageEvent("showNotification"));
                break;
            // C6 and C8 show the notification dialog with no sound.
            case "C6":
            case "C8":
                showNotification(context, title);
                break;
            case "C10":
                playSendSound(context, R.raw.c10dingdanbeizhuanpai);
                showNotification(context, title);
                break;
            case "C11":
                playSendSound(context, R.raw.c11zidongjiedan);
                // The dialog title becomes the app name followed by this fixed title, and the push
                // title is the message.
                showDialog("系统通知", title);
                break;
            case "G1":
            case "G2":
                playSendSound(context, R.raw.g1qunyouxindingdan);
                break;
            case "C12":
                // C12 speaks the text from the "message" extra instead of playing a stored sound.
                offerSound(context, extraMap.get("message"));
                break;
            case "C13":
                // C13 asks for user info to be reloaded and then shows the title and summary. C19
                // reloads without a dialog.
                EventBus.getDefault().post(new MessageEvent("getUserInfo"));
                showDialog(title, summary);
                break;
            case "C14":
            case "C15":
            case "C16":
            case "C20":
                showDialog(title, summary);
                break;
            case "C17":
                playSendSound(context, R.raw.c17qucanchaoshi);
                break;
            case "C18":
                playSendSound(context, R.raw.c18songdachaoshi);
                break;
            case "C19":
                EventBus.getDefault().post(new MessageEvent("getUserInfo"));
                break;
            case "C21":
                playSendSound(context, R.raw.new_chat);
                EventBus.getDefault().post(new MessageEvent("chatNewMsg"));
                break;
        }

    }

    /**
     * 消息到达的回调
     */
    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        CommonUtils.tag("AliyunMessageReceiver", "onMessage, messageId: " + cPushMessage.getMessageId() + ", title: " + cPushMessage.getTitle()
                + ", content:" + cPushMessage.getContent());
    }

    /**
     * 推送通知被用户打开的回调
     */
    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        // Opening any notification starts NormalModeActivity in a fresh task and clears the back
        // stack. It also stops the shared ringtone if it is still playing.
        CommonUtils.tag("AliyunMessageReceiver", "onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
        Intent it = new Intent(context, NormalModeActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(it);
        if(mRingtone!=null&&mRingtone.isPlaying()) {
            mRingtone.stop();
        }

    }

    /**
     * 从通知栏打开通知的扩展处理
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        CommonUtils.tag("AliyunMessageReceiver", "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
    }

    /**
     * 通知被删除的回调
     */
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        CommonUtils.tag("AliyunMessageReceiver", "onNotificationRemoved" + messageId);
    }

    /**
     * 应用处于前台时通知到达回调
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        CommonUtils.tag("AliyunMessageReceiver", "onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);

    }

    /**
     * Adds the text to the shared queue and speaks at once. A null text is queued but consumed
     * silently in speak.
     */
    private void offerSound(Context context, String sound) {
        RunFastApplication.sounds.add(sound);
        speak(context);
    }

    private void speak(Context context) {
        // On the first call, the synthesizer is set up with an app id and keys read from string
        // resources, speaker 0 and volume 10, in online mode. Later calls reuse it.
        if (mSpeechSynthesizer == null) {
            mSpeechSynthesizer = SpeechSynthesizer.getInstance();
            mSpeechSynthesizer.setContext(context);
            mSpeechSynthesizer.setAppId(RunFastApplication.getAppInstance().getString(R.string.baidu_app_id));
            mSpeechSynthesizer.setApiKey(RunFastApplication.getAppInstance().getString(R.string.baidu_lbsapi_API_KEY), RunFastApplication.getAppInstance().getString(R.string.baidu_secret_key));
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "10");
            mSpeechSynthesizer.initTts(TtsMode.ONLINE);
        }

        if (RunFastApplication.sounds.size() == 0) {
            return;
        }
        // Takes the newest queued text, not the oldest. With "a" then "b" queued, "b" is spoken
        // and "a" waits for the next call.
        String lastOne = RunFastApplication.sounds.get(RunFastApplication.sounds.size() - 1);
        // The entry is removed before the null check, so a null entry is used up without output.
        RunFastApplication.sounds.remove(RunFastApplication.sounds.size() - 1);

        if(lastOne==null){
            return;
        }
        // Only the voice depends on the notification_sound setting. The order dialog below is
        // shown either way.
        if(SharedPreferenceUtil.getBoolean("notification_sound")) {
            mSpeechSynthesizer.speak(lastOne);
        }
        RunFastApplication.getAppInstance().showDialog("您有新的订单", lastOne);
    }

    /**
     * Builds an alert from the application context because a receiver has no activity, and puts
     * the app name in front of the title.
     */
    private void showDialog(String title, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(RunFastApplication.getAppInstance(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle(RunFastApplication.getAppInstance().getString(R.string.app_name) + title)
                    .setMessage(message)
                    .setNegativeButton("确定", (dialog, which) -> dialog.dismiss());
            AlertDialog dialog = builder.create();
            // Android O and above take the overlay window type, and older versions take the system
            // alert type. If show() throws, the catch only prints the stack trace, and the push
            // handling goes on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like showDialog but uses a fixed title and adds a button that opens
     * NotificationActivity. That start needs FLAG_ACTIVITY_NEW_TASK because it comes from the
     * application context.
     */
    private void showNotification(Context context, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(RunFastApplication.getAppInstance(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle("系统通知")
                    .setMessage(message)
                    .setPositiveButton("查看",(dialog, which) ->{
                        Intent intent = new Intent(RunFastApplication.getAppInstance(),NotificationActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        RunFastApplication.getAppInstance().startActivity(intent);
                    })
                    .setNegativeButton("确定", (dialog, which) -> dialog.dismiss());
            AlertDialog dialog = builder.create();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void playSendSound(Context context, int sound) {
        if(!SharedPreferenceUtil.getBoolean("notification_sound"))
        {
            return;
        }
        if (mRingtone == null) {
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + sound);
            mRingtone = RingtoneManager.getRingtone(context.getApplicationContext(), uri);
        } else {
            mRingtone.stop();
            mRingtone = null;
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + sound);
            mRingtone = RingtoneManager.getRingtone(context.getApplicationContext(), uri);
        }
        // On Lollipop and above, the sound is played with media usage and music content
        // attributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build();
            mRingtone.setAudioAttributes(audioAttributes);
        }
        if (!mRingtone.isPlaying()) {
            mRingtone.play();
        }
    }
}
