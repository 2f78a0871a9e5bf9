/*
 * Registers this device's push tags and aliases with two push services and removes them again.
 * setTags fires two independent GET requests with the common headers. One returns a topic list
 * that is saved under "topics" in preferences and in GlobalVariables, then set as tags through
 * TagAliasOperatorHelper. The other returns tag and alias arrays that are bound through the cloud
 * push service. cleanTags undoes the first path and aliyunUnbindTag the second; every result
 * arrives on a callback, so no method here waits or reports success to its caller, and outcomes
 * only reach the log.
 */
package com.evsatro.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.evsatro.application.RunFastApplication;
import com.evsatro.global.GlobalVariables;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.jpush.TagAliasOperatorHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

public enum PushHelper {
    INSTANCE;

    /**
     * Both requests are started back to back and may complete in any order; neither depends on the
     * other's result.
     */
    public void setTags() {
        OkHttpUtils.get().url(UrlConstants.GET_COURIER_TOPIC)
                .headers(CommonUtils.getHeader())
                .build()
                .execute(new StringCallback() {
                    // A network failure is ignored: nothing is saved or registered, and any
                    // earlier "topics" value stays in place.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = JSON.parseObject(response);
                            List<String> list = new ArrayList<>();
                            // getInteger returns an Integer, so a reply without "code" throws on
                            // unboxing here and the catch below swallows it; any code other than
                            // 200 leaves all state untouched.
                            if (object.getInteger("code") == 200) {
                                JSONArray jsonArray = object.getJSONArray("data");
                                // The raw array text is kept with duplicates, while the set built
                                // below drops them: ["a","b","a"] is stored as written but applied
                                // as the tags {a, b}.
                                SharedPreferenceUtil.putString("topics", jsonArray.toString());
                                GlobalVariables.INSTANCE.setTopics(jsonArray.toString());
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    list.add(jsonArray.getString(i));
                                }
                                Set<String> topicSet = new HashSet<>(list);

                                TagAliasOperatorHelper.TagAliasBean bean = new TagAliasOperatorHelper.TagAliasBean();
                                // ACTION_SET with isAliasAction false marks this as a tag
                                // operation; cleanTags sends ACTION_CLEAN with the same sequence
                                // value 100.
                                bean.action = TagAliasOperatorHelper.ACTION_SET;
                                bean.tags = topicSet;
                                bean.isAliasAction = false;
                                TagAliasOperatorHelper.getInstance().handleAction(RunFastApplication.getAppInstance(), 100, bean);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        OkHttpUtils.get().url(UrlConstants.GET_COURIER_ALI_TOPIC)
                .headers(CommonUtils.getHeader())
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(JSONObject object, int id) {
                        try {
                            // A reply missing "data", "tag" or "alias" throws a
                            // NullPointerException before bindTag is reached, and the catch below
                            // swallows it, so nothing is bound.
                            JSONObject data = object.getJSONObject("data");
                            JSONArray alias = data.getJSONArray("alias");
                            JSONArray tags = data.getJSONArray("tag");

                            // The JSON arrays are copied into plain String arrays because bindTag
                            // takes all tags as one array while aliases are added one at a time.
                            String[] tagOption = new String[tags.size()];
                            for (int i = 0; i < tags.size(); i++) {
                                tagOption[i] = tags.getString(i);
                            }
                            String[] aliasOption = new String[alias.size()];
                            for (int i = 0; i < alias.size(); i++) {
                                aliasOption[i] = alias.getString(i);
                            }
                            // target 1: this device
                            PushServiceFactory.getCloudPushService().bindTag(1,
                                    tagOption,
                                    "tag to bind",
                                    new CommonCallback() {
                                        @Override
                                        public void onSuccess(String response) {
                                            CommonUtils.tag("Aliyun bindTag success" + "\t" + response);
                                            // Only after a successful bind is the tag list read
                                            // back, and only to log it; a failed listTags is
                                            // ignored.
                                            PushServiceFactory.getCloudPushService().listTags(1, new CommonCallback() {
                                                @Override
                                                public void onSuccess(String s) {
                                                    CommonUtils.tag("Aliyun listTags" + "\t" + s);
                                                }

                                                @Override
                                                public void onFailed(String errorCode, String errorMessage) {

                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailed(String errorCode,
                                                             String errorMessage) {
                                            CommonUtils.tag("Aliyun bindTag failed" + "\t" + errorCode + "\t" + errorMessage);
                                        }
                                    });
                            // One addAlias call per alias, each with its own callback, so one
                            // alias may fail while another succeeds; an empty array makes no call.
                            for (String anAliasOption : aliasOption) {
                                PushServiceFactory.getCloudPushService().addAlias(anAliasOption, new CommonCallback() {
                                    @Override
                                    public void onSuccess(String s) {
                                        CommonUtils.tag("Aliyun addAlias success" + "\t" + s);
                                    }

                                    @Override
                                    public void onFailed(String errorCode, String errorMessage) {
                                        CommonUtils.tag("Aliyun addAlias failed" + "\t" + errorCode + "\t" + errorMessage);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Counterpart to the first request in setTags: sends ACTION_CLEAN with no tags and the same
     * sequence 100. The stored "topics" value is left as it is.
     */
    public void cleanTags() {
        TagAliasOperatorHelper.TagAliasBean bean = new TagAliasOperatorHelper.TagAliasBean();
        bean.action = TagAliasOperatorHelper.ACTION_CLEAN;
        bean.isAliasAction = false;
        TagAliasOperatorHelper.getInstance().handleAction(RunFastApplication.getAppInstance(), 100, bean);
    }

    /**
     * Unbinds whatever tags listTags reports for this device rather than a locally kept list, so
     * it needs no earlier setTags call in this process.
     */
    public void aliyunUnbindTag() {
        PushServiceFactory.getCloudPushService().listTags(1, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                // The tags arrive as one comma-separated string: "a,b" becomes ["a","b"], while an
                // empty string becomes a one-element array holding "".
                String[] tags = s.split(",");
                PushServiceFactory.getCloudPushService().unbindTag(1, tags, "tag to unbind", new CommonCallback() {
                    @Override
                    public void onSuccess(String s) {
                        CommonUtils.tag("Aliyun unbindTag success" + "\t" + s);
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                        CommonUtils.tag("Aliyun unbindTag failed" + "\t" + errorCode + "\t" + errorMessage);
                    }
                });
            }

            // If listing fails, no unbind is attempted.
            @Override
            public void onFailed(String errorCode, String errorMessage) {

            }
        });
        // Alias removal starts at once, alongside the list-and-unbind chain above, and does not
        // wait for it.
        PushServiceFactory.getCloudPushService().removeAlias(null, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                CommonUtils.tag("Aliyun removeAlias success" + "\t" + s);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                CommonUtils.tag("Aliyun removeAlias failed" + "\t" + errorCode + "\t" + errorMessage);
            }
        });
    }
}
