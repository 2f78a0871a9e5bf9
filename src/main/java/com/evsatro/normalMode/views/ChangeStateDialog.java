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
 * 申请原因输入框。NormalModeActivity 在需要审批的上下班切换时显示，确定后把原因交给 setIChangeState 设置的监听并关闭。
 */
public class ChangeStateDialog extends BaseDialogFragment {

    private EditText etReason;
    private IChangeState listener;

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_change_state, container);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(CommonUtils.dp2px(15), 0, CommonUtils.dp2px(15), 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        ((TextView) view.findViewById(R.id.tv_title)).setText("申请原因");
        etReason = view.findViewById(R.id.et_reason);
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            String reason = etReason.getText().toString().trim();
            if (TextUtils.isEmpty(reason)) {
                CommonUtils.toast("请输入原因");
                return;
            }
            if (listener != null) {
                listener.onChangeState(reason);
            }
                dismiss();
        });
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void fetchData() {
    }

    public void setIChangeState(IChangeState listener) {
        this.listener = listener;
    }

    public interface IChangeState {
        void onChangeState(String reason);
    }
}
