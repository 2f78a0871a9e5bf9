/*
 * Tracks JPush tag operations by sequence number. handleAction records the bean in the actions map
 * and calls setTags or cleanTags. The JPush result callbacks use the same sequence to find the
 * bean, log the result, and either drop the entry or retry it. A timeout or too-frequent failure
 * while the network is open is reissued after 60 seconds with the same sequence and bean. The
 * singleton's map is the only state the methods share.
 */
package com.evsatro.jpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.evsatro.http.HttpGetUtils;
import com.evsatro.util.CommonUtils;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

/**
 * 极光推送的标签操作：按 sequence 记下每次操作，结果回来时处理；
 * 超时或频率受限时 60 秒后重试
 */
public class TagAliasOperatorHelper {

    private static final String TAG = "TagAliasOperatorHelper";
    /**
     * 设置标签（覆盖原有标签）
     */
    public static final int ACTION_SET = 2;
    /**
     * 清除全部标签
     */
    public static final int ACTION_CLEAN = 4;
    /**
     * 6002 and 6014 are the only error codes that retry treats as worth repeating; any other
     * failure code drops the entry.
     */
    private static final int ERROR_TIMEOUT = 6002;
    private static final int ERROR_TOO_FREQUENT = 6014;
    /**
     * 60 * 1000L = 60000 ms; the L suffix makes the product a long, as postDelayed expects.
     */
    private static final long RETRY_DELAY = 60 * 1000L;

    /**
     * Created lazily by getInstance, which is synchronized so that two threads cannot each build
     * their own instance with a separate map.
     */
    private static TagAliasOperatorHelper instance;
    /**
     * Keyed by sequence. An entry lives from handleAction until success, a failure that is not
     * retried, or a check or alias result. Reusing a sequence overwrites the older bean.
     */
    private final SparseArray<TagAliasBean> actions = new SparseArray<>();
    /**
     * Bound to the main looper, so delayed retries run on the main thread whichever thread
     * scheduled them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized TagAliasOperatorHelper getInstance() {
        if (instance == null) {
            instance = new TagAliasOperatorHelper();
        }
        return instance;
    }

    /**
     * action holds ACTION_SET or ACTION_CLEAN, and tags is read only for ACTION_SET. A bean with
     * isAliasAction set is ignored by handleAction.
     */
    public static class TagAliasBean {
        public int action;
        public Set<String> tags;
        /**
         * 是否别名操作；本应用只操作标签
         */
        public boolean isAliasAction;
    }

    public void handleAction(Context context, int sequence, TagAliasBean bean) {
        if (bean == null || bean.isAliasAction) {
            return;
        }
        // The bean is stored before JPush is called so that onTagOperatorResult can find it by
        // sequence when the result comes back.
        actions.put(sequence, bean);
        switch (bean.action) {
            case ACTION_SET:
                JPushInterface.setTags(context, sequence, bean.tags);
                break;
            case ACTION_CLEAN:
                JPushInterface.cleanTags(context, sequence);
                break;
            default:
                // An unknown action issues no JPush call, so its entry is removed at once and
                // nothing is left waiting for a result.
                actions.remove(sequence);
                break;
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        int sequence = jPushMessage.getSequence();
        TagAliasBean bean = actions.get(sequence);
        // Error code 0 is success. bean can be null for a sequence that was never recorded; the
        // log then prints "?" for the action.
        if (jPushMessage.getErrorCode() == 0) {
            CommonUtils.tag(TAG, "tag action " + (bean == null ? "?" : bean.action) + " success: " + jPushMessage.getTags());
            actions.remove(sequence);
        } else {
            CommonUtils.tag(TAG, "tag action failed, errorCode: " + jPushMessage.getErrorCode());
            // The application context is passed because the retry runnable keeps it for 60
            // seconds; an Activity held that long could not be released.
            retry(context.getApplicationContext(), sequence, bean, jPushMessage.getErrorCode());
        }
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        CommonUtils.tag(TAG, "check tag result, errorCode: " + jPushMessage.getErrorCode());
        // Check results end the operation whatever the error code, so the entry is always dropped
        // here.
        actions.remove(jPushMessage.getSequence());
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        CommonUtils.tag(TAG, "alias result, errorCode: " + jPushMessage.getErrorCode());
        actions.remove(jPushMessage.getSequence());
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        // Logs only and leaves the actions map unchanged.
        CommonUtils.tag(TAG, "mobile number result, errorCode: " + jPushMessage.getErrorCode());
    }

    private void retry(Context context, int sequence, TagAliasBean bean, int errorCode) {
        // A null bean means the sequence is unknown, so there is nothing to reissue and nothing in
        // the map to remove.
        if (bean == null) {
            return;
        }
        // Example: error 6014 with the network open makes handleAction run again after 60000 ms
        // with the same sequence, which stores the bean again. Error 6002 while offline removes
        // the entry instead. There is no attempt counter, so each further timeout schedules
        // another retry.
        if ((errorCode == ERROR_TIMEOUT || errorCode == ERROR_TOO_FREQUENT) && HttpGetUtils.isOpenNetwork(context)) {
            handler.postDelayed(() -> handleAction(context, sequence, bean), RETRY_DELAY);
        } else {
            actions.remove(sequence);
        }
    }
}
