// Stand-in for jaaksi pickerview's BasePicker: a row of wheels (NumberPicker) shown in an
// IPickerDialog.
package org.jaaksi.pickerview.picker;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import org.jaaksi.pickerview.dialog.DefaultPickerDialog;
import org.jaaksi.pickerview.dialog.IPickerDialog;

import java.util.HashSet;
import java.util.Set;

public abstract class BasePicker {

    private final LinearLayout pickerView;
    private final Set<NumberPicker> turning = new HashSet<>();
    private IPickerDialog dialog;

    protected BasePicker(Context context) {
        pickerView = new LinearLayout(context);
        pickerView.setOrientation(LinearLayout.HORIZONTAL);
    }

    /** The row of wheels. */
    public LinearLayout view() {
        return pickerView;
    }

    protected NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(pickerView.getContext());
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setOnScrollListener((view, state) -> {
            if (state == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                turning.remove(view);
            } else {
                turning.add(view);
            }
        });
        pickerView.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** Whether every wheel stands still, so the shown values are the picked ones. */
    public boolean canSelected() {
        return turning.isEmpty();
    }

    /** Hands the picked values on to the picker's listener. */
    public abstract void onConfirm();

    public void show() {
        if (dialog == null) {
            dialog = new DefaultPickerDialog();
            dialog.onCreate(this);
        }
        dialog.showDialog();
    }
}
