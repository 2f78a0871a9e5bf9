/*
 * Gives fragments a fixed setup order, one visibility flag and a request helper. Four lifecycle
 * hooks feed checkVisibility, which combines resume state, the user-visible hint, hidden state and
 * the parent's flag, and calls onVisibleToUserChanged only when the result flips. That callback
 * re-checks each BaseFragment child, so visibility cascades down the tree. doHttp sends GET or
 * POST with the login headers and hands the JSON, or null, back to onHttpRequest with its what
 * code.
 */
package com.evsatro.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
 * Fragment 基类：onCreateView 依次调用 initViews（给 view 赋值）、initVariables、fetchData；
 * 对用户可见与否变化时（ViewPager 切页、show/hide、onResume/onPause、父 Fragment 可见性变化）
 * 调用 onVisibleToUserChanged
 */
public abstract class BaseFragment extends Fragment {

    protected View view;
    protected Activity mActivity;
    protected Dialog loadingDialog;

    /**
     * Set in onResume and cleared in onPause; one of the four conditions checkVisibility requires.
     */
    private boolean resumed;
    /**
     * Last computed visibility; children read it as their parent condition, and each check
     * compares against it so the callback fires only on a change.
     */
    private boolean visibleToUser;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initViews(inflater, container, savedInstanceState);
        initVariables();
        fetchData();
        return view;
    }

    /**
     * 加载布局并赋给 view
     */
    protected abstract void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    protected abstract void initVariables();

    protected abstract void fetchData();

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Passes true so subclasses can tell a lifecycle-driven change from a page switch or
        // show/hide.
        checkVisibility(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        checkVisibility(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        checkVisibility(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        checkVisibility(false);
    }

    private void checkVisibility(boolean invokeInResumeOrPause) {
        Fragment parent = getParentFragment();
        // A parent that is not a BaseFragment, or no parent at all, counts as visible, since
        // instanceof is false for null.
        boolean parentVisible = !(parent instanceof BaseFragment) || ((BaseFragment) parent).visibleToUser;
        // Example: a ViewPager page that is not current has hint false, so onResume sets resumed
        // but visible stays false and nothing fires; swiping to it sets hint true, visible becomes
        // true and the callback runs with invokeInResumeOrPause false.
        boolean visible = resumed && getUserVisibleHint() && !isHidden() && parentVisible;
        if (visible != visibleToUser) {
            // Stored before the callback so children re-checking inside it read the parent's new
            // value.
            visibleToUser = visible;
            onVisibleToUserChanged(visible, invokeInResumeOrPause);
        }
    }

    /**
     * 当前是否对用户可见
     */
    public boolean isVisibleToUser() {
        return visibleToUser;
    }

    /**
     * 对用户可见与否发生变化；invokeInResumeOrPause 为 true 表示由 onResume/onPause 引起。
     * 子类覆盖时先调用 super（它把变化传给子 Fragment）
     */
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        // The child fragment manager is only queried while attached; a detached fragment skips
        // propagation.
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof BaseFragment) {
                    ((BaseFragment) child).checkVisibility(invokeInResumeOrPause);
                }
            }
        }
    }

    protected void showProgressDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mActivity, R.style.loading_dialog);
        }
        loadingDialog.show();
    }

    protected void dismissProgressDialog() {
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
                // Results arriving after the fragment is removed are dropped, so onHttpRequest
                // only runs while it is added.
                if (isAdded()) {
                    onHttpRequest(what, null);
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (isAdded()) {
                    onHttpRequest(what, response);
                }
            }
        };
        // Any method other than GET is sent as POST; the tag is attached to the request.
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

    @Override
    public void onDestroyView() {
        dismissProgressDialog();
        super.onDestroyView();
    }
}
