// Stand-in for kongzue DialogV3's BottomMenu: a bottom sheet listing the items and 取消.
package com.kongzue.dialog.v3;

import android.graphics.Color;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds a bottom sheet of 52dp centred rows, one per item plus a grey 取消 row. An item tap
 * dismisses the sheet, then passes that item's text and index to the listener; 取消 cancels without
 * calling it.
 */
public class BottomMenu {

    public interface OnMenuItemClickListener {
        void onClick(String text, int index);
    }

    private final BottomSheetDialog dialog;

    private BottomMenu(AppCompatActivity activity, String[] items, OnMenuItemClickListener listener) {
        dialog = new BottomSheetDialog(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            TextView item = row(list, items[i], 0xFF333333);
            item.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(items[index], index);
                }
            });
        }
        row(list, "取消", 0xFF999999).setOnClickListener(v -> dialog.cancel());
        dialog.setContentView(list);
    }

    private static TextView row(LinearLayout list, String text, int color) {
        TextView row = new TextView(list.getContext());
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setGravity(Gravity.CENTER);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52,
                list.getResources().getDisplayMetrics());
        list.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        return row;
    }

    /** Shows the items; a tap dismisses the menu and hands the item's text and index on. */
    public static BottomMenu show(AppCompatActivity activity, String[] items, OnMenuItemClickListener listener) {
        BottomMenu menu = new BottomMenu(activity, items, listener);
        menu.dialog.show();
        return menu;
    }
}
