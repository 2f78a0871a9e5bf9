// Stand-in for Android-PickerView's OptionsPickerView: a bottom dialog with two linked wheels
// (NumberPicker); the second column's rows follow the row picked in the first.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/**
 * Offers only two wheels: the third column the library supports is never shown, so onOptionsSelect
 * always gets 0 for it.
 */
public class OptionsPickerView<T> {

    private final OnOptionsSelectListener listener;
    private final Dialog dialog;
    private final LinearLayout root;
    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private List<T> options1;
    private List<List<T>> options2;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, int layoutRes,
                             CustomListener customListener) {
        this.listener = listener;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        View slot = null;
        if (layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(layoutRes, root, false);
            root.addView(custom);
            // the wheels go into the layout's own "optionspicker" view where it has one
            slot = custom.findViewById(context.getResources().getIdentifier("optionspicker", "id", context.getPackageName()));
            if (customListener != null) {
                customListener.customLayout(custom);
            }
        }
        LinearLayout wheels = slot instanceof LinearLayout ? (LinearLayout) slot : new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheel1 = addWheel(wheels);
        wheel2 = addWheel(wheels);
        if (wheels != slot) {
            root.addView(wheels);
        }
        wheel1.setOnValueChangedListener((picker, oldVal, newVal) -> fillSecond(newVal, 0));

        // Always a Dialog at the bottom of the window, whereas the library by default shows its
        // picker inside the activity's decor view unless set up as a dialog.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    private static NumberPicker addWheel(LinearLayout wheels) {
        NumberPicker wheel = new NumberPicker(wheels.getContext());
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** The rows of the first column and, for each of them, the rows of the second. */
    public void setPicker(List<T> options1, List<List<T>> options2) {
        this.options1 = options1;
        this.options2 = options2;
        fill(wheel1, options1, 0);
        fillSecond(0, 0);
    }

    private void fillSecond(int first, int selected) {
        List<T> rows = options2 == null || first >= options2.size() ? null : options2.get(first);
        wheel2.setVisibility(rows == null ? View.GONE : View.VISIBLE);
        if (rows != null) {
            fill(wheel2, rows, Math.min(selected, rows.size() - 1));
        }
    }

    private static <T> void fill(NumberPicker wheel, List<T> rows, int selected) {
        String[] labels = new String[Math.max(1, rows.size())];
        labels[0] = "";
        for (int i = 0; i < rows.size(); i++) {
            labels[i] = String.valueOf(rows.get(i));
        }
        // the labels array must never be shorter than the current max value
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setValue(Math.max(0, selected));
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Hands the rows on the wheels to the select listener. */
    public void returnData() {
        if (listener != null && options1 != null && !options1.isEmpty()) {
            int second = wheel2.getVisibility() == View.VISIBLE ? wheel2.getValue() : 0;
            listener.onOptionsSelect(wheel1.getValue(), second, 0, root);
        }
    }
}
