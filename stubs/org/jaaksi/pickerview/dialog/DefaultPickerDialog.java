// Stand-in for jaaksi pickerview's default picker dialog: a bottom dialog with 取消 / 确定 above
// the picker's wheels.
package org.jaaksi.pickerview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.jaaksi.pickerview.picker.BasePicker;

public class DefaultPickerDialog implements IPickerDialog {

    private Dialog dialog;

    @Override
    public void onCreate(BasePicker picker) {
        Context context = picker.view().getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = button(bar, "取消", 0xFF999999);
        bar.addView(new TextView(context), new LinearLayout.LayoutParams(0, 1, 1));
        TextView confirm = button(bar, "确定", 0xFF2196F3);
        root.addView(bar);
        root.addView(picker.view());

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
        // Cancel only dismisses here, whereas the library's dialog also calls its
        // OnPickerChooseListener's onCancel.
        cancel.setOnClickListener(v -> dialog.dismiss());
        // No OnPickerChooseListener is consulted here, whereas in the library its onConfirm
        // returning false keeps the dialog open.
        confirm.setOnClickListener(v -> {
            // a wheel still turning has no settled value yet
            if (picker.canSelected()) {
                dialog.dismiss();
                picker.onConfirm();
            }
        });
    }

    private static TextView button(LinearLayout bar, String text, int color) {
        TextView button = new TextView(bar.getContext());
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                bar.getResources().getDisplayMetrics());
        button.setPadding(pad, pad / 2, pad, pad / 2);
        bar.addView(button);
        return button;
    }

    @Override
    public void showDialog() {
        dialog.show();
    }
}
