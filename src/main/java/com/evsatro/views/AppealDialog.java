/*
 * Collects a free-text reason in a full-width dialog and hands the trimmed text to an
 * IAppealSubmit listener. Cancel dismisses. Submit rejects blank input with a toast and otherwise
 * calls the listener without dismissing, which leaves closing to the host.
 */
package com.evsatro.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.example.runfastpeisong.R;
import com.evsatro.base.BaseDialogFragment;
import com.evsatro.util.CommonUtils;

public class AppealDialog extends BaseDialogFragment {
    private EditText etReason;
    private Button btnCancel;
    private Button btnSubmit;
    /**
     * Set through setListener before Submit is tapped with text, since it is called without a null
     * check.
     */
    private IAppealSubmit listener;

    public static AppealDialog newInstance(Bundle args) {
        AppealDialog fragment = new AppealDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_appeal, container);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        // 15dp of padding per side, with the MATCH_PARENT width below, makes the dialog 30dp
        // narrower than the screen in total.
        window.getDecorView().setPadding(CommonUtils.dp2px(15), 0, CommonUtils.dp2px(15), 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        etReason = view.findViewById(R.id.et_reason);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(view -> dismiss());
        btnSubmit = view.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(view -> {
            // Trimming first makes input of only spaces count as empty; for example "  " becomes
            // "" and triggers the toast.
            if (TextUtils.isEmpty(etReason.getText().toString().trim())) {
                CommonUtils.toast("请输入原因");
            } else {
                // The same trim is applied again, so the listener gets the reason without
                // surrounding whitespace; for example " late " arrives as "late".
                listener.onSubmit(etReason.getText().toString().trim());
            }
        });
    }

    @Override
    protected void fetchData() {

    }

    @Override
    protected void initVariables() {

    }

    public void setListener(IAppealSubmit listener) {
        this.listener = listener;
    }

    /**
     * Receives only a reason that is non-blank and already trimmed.
     */
    public interface IAppealSubmit{
        void onSubmit(String reason);
    }
}
