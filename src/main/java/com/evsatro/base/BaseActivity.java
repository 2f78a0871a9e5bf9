/*
 * Gives each page a fixed setup order plus shared loading-dialog and HTTP helpers. onCreate runs
 * initView, initVariables and fetchData in that order, so views exist before the setup that uses
 * them and both before data loads. doHttp sends a GET or POST with the login headers and hands the
 * JSON, or null on failure, to onHttpRequest under the caller's what code; succeeded is the shared
 * check subclasses run on a response. The loading dialog is created on first use and dismissed in
 * onDestroy.
 */
package com.evsatro.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.JSONCallBack;
import com.evsatro.util.CommonUtils;
import com.evsatro.views.LoadingDialog;
import com.example.runfastpeisong.R;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 页面基类：onCreate 依次调用 initView、initVariables、fetchData；
 * doHttp 发出请求，结果交给 onHttpRequest
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initVariables();
        fetchData();
    }

    /**
     * 设置布局、找控件
     */
    protected abstract void initView();

    /**
     * 读取参数、建立适配器等
     */
    protected abstract void initVariables();

    /**
     * 加载数据
     */
    protected abstract void fetchData();

    public void showProgressDialog() {
        // Created lazily and reused for every later call.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.loading_dialog);
        }
        loadingDialog.show();
    }

    public void dismissProgressDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 带登录请求头发出请求；返回的 JSON（失败时为 null）以 what 交给 onHttpRequest
     */
    protected void doHttp(int what, HttpMethod method, String url, Map<String, String> params, Object tag) {
        // A null params map becomes an empty one so the request builder always gets a map.
        Map<String, String> map = params == null ? new HashMap<>() : params;
        JSONCallBack callBack = new JSONCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Results arriving after the page is destroyed are dropped so onHttpRequest never
                // touches dead views.
                if (!isDestroyed()) {
                    onHttpRequest(what, null);
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (!isDestroyed()) {
                    onHttpRequest(what, response);
                }
            }
        };
        // Any method other than GET is sent as POST.
        if (method == HttpMethod.GET) {
            OkHttpUtils.get().url(url).headers(CommonUtils.getHeader()).params(map).tag(tag).build().execute(callBack);
        } else {
            OkHttpUtils.post().url(url).headers(CommonUtils.getHeader()).params(map).tag(tag).build().execute(callBack);
        }
    }

    /**
     * doHttp 的结果，response 为 null 表示请求失败
     */
    protected void onHttpRequest(int what, JSONObject response) {
    }

    /**
     * 收起进度框；请求失败时提示“网络异常”，code 不为 200 时提示 message。成功时返回 true
     */
    protected boolean succeeded(JSONObject response) {
        // Runs first on every path, so callers don't dismiss the dialog themselves.
        dismissProgressDialog();
        if (response == null) {
            CommonUtils.toast("网络异常");
            return false;
        }
        // getIntValue gives 0 when code is missing, so such a response counts as failed and its
        // message is toasted.
        if (response.getIntValue("code") != 200) {
            CommonUtils.toast(response.getString("message"));
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super so a dialog still showing does not outlive its page's window.
        dismissProgressDialog();
        super.onDestroy();
    }
}
