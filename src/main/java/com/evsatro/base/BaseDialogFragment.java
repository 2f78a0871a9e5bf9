/*
 * Gives dialog fragments a fixed setup order and a shared loading dialog. onCreateView runs the
 * three abstract hooks in sequence and returns whatever initViews stored in view. mActivity is
 * captured in onAttach so the lazily built loading dialog has a context, and onDestroyView closes
 * that dialog before the view goes away.
 */
package com.evsatro.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsatro.views.LoadingDialog;
import com.example.runfastpeisong.R;

/**
 * 对话框基类：onCreateView 依次调用 initViews（给 view 赋值，可设置 getDialog() 的窗口）、
 * initVariables、fetchData
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected View view;
    protected Context mActivity;
    protected Dialog loadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: initVariables and fetchData may use views set up here, and the returned
        // view is only what initViews assigned; if it stays null the fragment shows no content.
        initViews(inflater, container, savedInstanceState);
        initVariables();
        fetchData();
        return view;
    }

    protected abstract void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    protected abstract void initVariables();

    protected abstract void fetchData();

    /**
     * Built once on first use with mActivity, so onAttach must have run; later calls re-show the
     * same instance.
     */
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

    @Override
    public void onDestroyView() {
        // Closes a loading dialog that is still showing so it is not left up after the view is
        // torn down.
        dismissProgressDialog();
        super.onDestroyView();
    }
}
