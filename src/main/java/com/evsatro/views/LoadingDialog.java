/*
 * A ProgressDialog whose look comes from the dialog_loading layout and the theme the caller passes
 * in.
 */
package com.evsatro.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.example.runfastpeisong.R;

/**
 * 加载中对话框：转圈和“加载中...”，样式由调用处传入（R.style.loading_dialog）
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate so the custom layout replaces ProgressDialog's built-in
        // content.
        setContentView(R.layout.dialog_loading);
    }
}
