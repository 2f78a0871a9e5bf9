// Stand-in for QuickSideBar's QuickSideBarTipsView: a round bubble showing the touched letter at
// the finger's height.
package com.bigkoo.quicksidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class QuickSideBarTipsView extends View {

    private final Paint bubble = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String letter = "";
    private float y;

    public QuickSideBarTipsView(Context context) {
        this(context, null);
    }

    public QuickSideBarTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colours and text size are fixed here; the library reads them from the view's XML
        // attributes.
        bubble.setColor(0xFF2196F3);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
    }

    /** Shows text in the bubble, centred at height y (the y the side bar reported). */
    public void setText(String text, int position, float y) {
        letter = text;
        this.y = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letter.isEmpty()) {
            return;
        }
        float r = Math.min(getWidth(), getHeight()) / 2f;
        float cy = Math.max(r, Math.min(getHeight() - r, y));
        canvas.drawCircle(getWidth() / 2f, cy, r, bubble);
        canvas.drawText(letter, getWidth() / 2f, cy - (text.descent() + text.ascent()) / 2, text);
    }
}
