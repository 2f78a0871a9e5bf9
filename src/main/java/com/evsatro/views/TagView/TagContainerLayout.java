/*
 * A FlowLayout filled from a list of strings. setTags removes the current children and adds one
 * single-line TextView per string, each with a rounded, stroked background and margins, and
 * FlowLayout handles the wrapping. Every size is given in dp and converted through the dp helper.
 */
package com.evsatro.views.TagView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.evsatro.views.FlowLayout.FlowLayout;

import java.util.List;

/**
 * 只用来展示的标签组：每个字符串一个带圆角边框的小标签，放不下时换行
 */
public class TagContainerLayout extends FlowLayout {

    public TagContainerLayout(Context context) {
        super(context);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTags(List<String> tags) {
        // Children are cleared first, so each call replaces the previous tags, and a null or empty
        // list leaves the layout empty.
        removeAllViews();
        if (tags == null) {
            return;
        }
        int dp2 = dp(2);
        for (String tag : tags) {
            TextView tv = new TextView(getContext());
            tv.setText(tag);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            tv.setTextColor(Color.parseColor("#FF338FFF"));
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setPadding(dp(6), dp2, dp(6), dp2);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.parseColor("#FFEAF3FF"));
            // The stroke is half a dp plus one pixel. For example, at density 3, dp(1) is 3, so
            // the stroke is 3 / 2 + 1 = 2 px.
            bg.setStroke(dp(1) / 2 + 1, Color.parseColor("#FF338FFF"));
            bg.setCornerRadius(dp2);
            tv.setBackground(bg);
            MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Each tag gets a gap on its right plus space above and below, but no left margin.
            lp.setMargins(0, dp2, dp(6), dp2);
            addView(tv, lp);
        }
    }

    private int dp(float value) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 2 dp at density
        // 1.75 is 3.5 + 0.5, which gives 4.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
