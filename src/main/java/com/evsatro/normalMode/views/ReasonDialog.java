/*
 * Abstract dialog fragment with a title, one text field and cancel and confirm buttons; a subclass
 * fixes the title and hint through the constructor and handles accepted text in onReason. Cancel
 * just dismisses, while confirm trims the input and either toasts the hint when it is empty or
 * passes it on. All setup happens in initViews; initVariables and fetchData do nothing.
 */
package com.evsatro.normalMode.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evsatro.base.BaseDialogFragment;
import com.evsatro.util.CommonUtils;
import com.example.runfastpeisong.R;

/**
 * 填写原因的输入框：标题为 title，输入框提示为 hint；确定时原因为空就以 hint 提示，否则交给 onReason。
 */
public abstract class ReasonDialog extends BaseDialogFragment {

    private final String title;
    private final String hint;

    /**
     * Package-private, so only classes in this package can subclass it; the hint is reused as the
     * toast text for empty input.
     */
    ReasonDialog(String title, String hint) {
        this.title = title;
        this.hint = hint;
    }

    protected abstract void onReason(String reason);

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_reason, container);
        // getDialog() must be non-null here, so this works only when the fragment is shown as a
        // dialog; the transparent background, 15dp side padding and MATCH_PARENT width give a
        // full-width panel inset from the screen edges.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(CommonUtils.dp2px(15), 0, CommonUtils.dp2px(15), 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        EditText etReason = view.findViewById(R.id.et_reason);
        etReason.setHint(hint);
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            // Input of only spaces trims to an empty string and is rejected the same way as no
            // input.
            String reason = etReason.getText().toString().trim();
            if (TextUtils.isEmpty(reason)) {
                CommonUtils.toast(hint);
                return;
            }
            onReason(reason);
        });
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void fetchData() {
    }
}
