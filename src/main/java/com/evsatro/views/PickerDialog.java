/*
 * Wraps a picker's own view in a bottom-anchored dialog that adds cancel and confirm buttons and a
 * title view. onCreate must run before showDialog or any button tap, because it builds the dialog
 * and looks up the button views. Button taps go through onClick, which first checks the picker's
 * canSelected gate, then consults the optional listener before closing and calling
 * picker.onConfirm.
 */
package com.evsatro.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.runfastpeisong.R;

import org.jaaksi.pickerview.dialog.IPickerDialog;
import org.jaaksi.pickerview.dialog.OnPickerChooseListener;
import org.jaaksi.pickerview.picker.BasePicker;

public class PickerDialog implements IPickerDialog, View.OnClickListener {
    /**
     * 是否默认点击外部取消弹窗，默认true，如果为false，点击外部不会取消
     */
    public static boolean sDefaultCanceledOnTouchOutside = true;

    /**
     * Consulted only on button taps; when null, confirm always closes the dialog and cancel only
     * closes it.
     */
    protected OnPickerChooseListener mOnPickerChooseListener;
    private Dialog dialog;
    private BasePicker picker;

    private TextView mBtnCancel, mBtnConfirm;
    private TextView mTvTitle;
    /**
     * 设置选择结果监听器
     */
    public void setOnPickerChooseListener(OnPickerChooseListener onPickerChooseListener) {
        mOnPickerChooseListener = onPickerChooseListener;
    }

    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public void onCreate(BasePicker picker) {
        this.picker = picker;
        LinearLayout innerView = picker.view();
        Context context = innerView.getContext();

        LinearLayout outerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_pickerview_custom, null, false);

        mBtnCancel = outerView.findViewById(R.id.btn_cancel);
        mBtnConfirm = outerView.findViewById(R.id.btn_confirm);
        mTvTitle = outerView.findViewById(R.id.tv_title);

        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);

        // Inserts the picker view as the third child of the custom layout, so that layout must
        // already hold at least two children or addView throws IndexOutOfBoundsException.
        outerView.addView(innerView, 2);

        dialog = new Dialog(context, R.style.dialog_pickerview) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Reads the outer field, which is already assigned here because Dialog.onCreate
                // runs on first show, after the constructor has returned.
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setWindowAnimations(R.style.picker_dialog_anim);
                    // Full width with content height, together with bottom gravity, makes the
                    // dialog a sheet along the bottom edge of the screen.
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.BOTTOM);
                }
            }
        };
        // The static flag is read once here, so changing it later affects only dialogs created
        // afterwards.
        dialog.setCanceledOnTouchOutside(sDefaultCanceledOnTouchOutside);
        dialog.setContentView(outerView);
    }

    @Override
    public void showDialog() {
        dialog.show();
    }

    /**
     * 按钮点击事件
     */
    @CallSuper
    @Override
    public void onClick(View v) {
        // While the picker reports it cannot select, both buttons are ignored and the dialog stays
        // open.
        if (!picker.canSelected()) return;

        if (v == getBtnConfirm()) {
            // 点击确定回调，如果返回true则关闭弹窗
            if (mOnPickerChooseListener == null || mOnPickerChooseListener.onConfirm()) {
                // A listener returning false keeps the dialog open and also skips
                // picker.onConfirm, so the picker's result is not delivered.
                dialog.dismiss();
                picker.onConfirm();
            }

        } else if (v == getBtnCancel()) {
            // 点击取消回调
            onCancel();
            if (mOnPickerChooseListener != null) {
                mOnPickerChooseListener.onCancel();
            }
        }
    }

    public View getBtnCancel() {
        return mBtnCancel;
    }

    public View getBtnConfirm() {
        return mBtnConfirm;
    }

    public TextView getTitleView() {
        return mTvTitle;
    }

    /**
     * 点击取消时关闭弹窗
     */
    public void onCancel() {
        dialog.dismiss();
    }
}
