/*
 * Base callback for this program's HTTP requests. parseNetworkResponse turns each body into a
 * JSONObject before onResponse receives it, and checks its code for 401 on the way. On 401 it
 * schedules reLogin on the UI thread but still returns the object, so the subclass's onResponse
 * also runs and sees the 401.
 */
package com.evsatro.http;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.activity.LoginActivity;
import com.evsatro.application.RunFastApplication;
import com.evsatro.global.GlobalVariables;
import com.evsatro.util.SharedPreferenceUtil;
import com.evsatro.util.ThreadUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Response;

/**
 * 把响应体解析成 fastjson 的 JSONObject；code 为 401（登录失效）时清除登录并回到登录页
 */
public abstract class JSONCallBack extends Callback<JSONObject> {

    /**
     * 登录失效的返回码
     */
    public static final int CODE_LOGIN_EXPIRED = 401;

    @Override
    public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
        // A null result is passed on to onResponse, which is why the subclasses in this program
        // check object for null.
        JSONObject object = JSON.parseObject(response.body().string());
        if (object != null && object.getIntValue("code") == CODE_LOGIN_EXPIRED) {
            ThreadUtils.runOnUiThread(JSONCallBack::reLogin);
        }
        return object;
    }

    /**
     * 清除保存的登录信息，带 flag = reLogin 打开登录页并清空任务栈
     */
    public static void reLogin() {
        if (GlobalVariables.INSTANCE.getToken() == null || GlobalVariables.INSTANCE.getToken().isEmpty()) {
            // 已经退出过（同时返回的多个 401 只处理一次）
            return;
        }
        SharedPreferenceUtil.logout();
        GlobalVariables.INSTANCE.logout();
        Intent intent = new Intent(RunFastApplication.getAppInstance(), LoginActivity.class);
        intent.putExtra("flag", "reLogin");
        // NEW_TASK is required to start an activity from the application context. CLEAR_TASK
        // removes the existing screens, so back does not return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        RunFastApplication.getAppInstance().startActivity(intent);
    }
}
