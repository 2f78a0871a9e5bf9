/*
 * Reason dialog for marking an exception: it only forwards the accepted reason to the listener and
 * never dismisses itself, so the host must close it; with no listener set, a valid confirm tap
 * does nothing visible.
 */
package com.evsatro.normalMode.views;

/**
 * 标记异常输入框。ChangeAddressActivity 显示；确定后把异常原因交给监听，由宿主提交成功后关闭。
 */
public class EditExceptionDialog extends ReasonDialog {

    private IEditException listener;

    public EditExceptionDialog() {
        super("标记异常", "请输入异常原因");
    }

    @Override
    protected void onReason(String reason) {
        if (listener != null) {
            listener.onConfirm(reason);
        }
    }

    public void setOnExceptionListener(IEditException listener) {
        this.listener = listener;
    }

    public interface IEditException {
        void onConfirm(String reason);
    }
}
