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
 * 标记异常输入框。ChangeAddressActivity 显示；确定后把异常原因交给监听，由宿主提交成功后关闭。
 */
public class EditExceptionDialog extends BaseDialogFragment {

    private EditText etReason;
    private IEditException listener;

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_edit_exception, container);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(CommonUtils.dp2px(15), 0, CommonUtils.dp2px(15), 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        ((TextView) view.findViewById(R.id.tv_title)).setText("标记异常");
        etReason = view.findViewById(R.id.et_reason);
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            String reason = etReason.getText().toString().trim();
            if (TextUtils.isEmpty(reason)) {
                CommonUtils.toast("请输入异常原因");
                return;
            }
            if (listener != null) {
                listener.onConfirm(reason);
            }
        });
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void fetchData() {
    }

    public void setOnExceptionListener(IEditException listener) {
        this.listener = listener;
    }

    public interface IEditException {
        void onConfirm(String exceptionType);
    }
}
