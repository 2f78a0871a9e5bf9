/*
 * Reason dialog for a shift-change application: after ReasonDialog accepts a non-empty trimmed
 * reason, it passes the reason to the listener set through setIChangeState and then always
 * dismisses itself, even when no listener was set.
 */
package com.evsatro.normalMode.views;

/**
 * 申请原因输入框。NormalModeActivity 在需要审批的上下班切换时显示，确定后把原因交给 setIChangeState 设置的监听并关闭。
 */
public class ChangeStateDialog extends ReasonDialog {

    private IChangeState listener;

    public ChangeStateDialog() {
        super("申请原因", "请输入原因");
    }

    @Override
    protected void onReason(String reason) {
        if (listener != null) {
            listener.onChangeState(reason);
        }
        dismiss();
    }

    public void setIChangeState(IChangeState listener) {
        this.listener = listener;
    }

    public interface IChangeState {
        void onChangeState(String reason);
    }
}
