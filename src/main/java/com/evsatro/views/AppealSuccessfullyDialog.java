/*
 * Shows a full-width confirmation dialog whose single button closes it. The window is made
 * transparent and inset 15dp per side before the button is wired to dismiss.
 */
package com.evsatro.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.example.runfastpeisong.R;
import com.evsatro.base.BaseDialogFragment;
import com.evsatro.util.CommonUtils;

public class AppealSuccessfullyDialog extends BaseDialogFragment {
    private Button btnCancel;

    /**
     * The arguments are stored on the fragment through setArguments; this class itself does not
     * read them.
     */
    public static AppealSuccessfullyDialog newInstance(Bundle args) {
        AppealSuccessfullyDialog fragment = new AppealSuccessfullyDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_appeal_successfully, container);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        // With the MATCH_PARENT width below, the 15dp side padding keeps the content 30dp narrower
        // than the screen.
        window.getDecorView().setPadding(CommonUtils.dp2px(15), 0, CommonUtils.dp2px(15), 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // setAttributes writes the changed width and height back to the window so they take
        // effect.
        window.setAttributes(attributes);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(view -> dismiss());
    }

    @Override
    protected void fetchData() {

    }

    @Override
    protected void initVariables() {

    }
}
