// Stand-in for FlycoTabLayout's MsgView: a round badge text with a fill colour and a border.
package com.flyco.tablayout.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class MsgView extends TextView {

    private final GradientDrawable shape = new GradientDrawable();
    private int fillColor = Color.RED;
    private int strokeWidth;

    public MsgView(Context context) {
        this(context, null);
    }

    public MsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        int pad = dp(4);
        setPadding(pad, 0, pad, 0);
        setMinWidth(dp(16));
        setMinHeight(dp(16));
        shape.setCornerRadius(dp(8));
        applyShape();
        setBackground(shape);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void applyShape() {
        shape.setColor(fillColor);
        // the border takes the text colour, so it shows against a white fill
        shape.setStroke(strokeWidth, getCurrentTextColor());
    }

    /** The badge's fill colour (the round shape stays). */
    @Override
    public void setBackgroundColor(int color) {
        fillColor = color;
        applyShape();
        invalidate();
    }

    /** Border width in dp. */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = dp(strokeWidth);
        applyShape();
        invalidate();
    }
}
