/*
 * Draws a gray dashed line through the middle of the view along its longer side, using the shorter
 * side as the stroke thickness. Dash and gap lengths are fixed in dp at construction, and the path
 * is rebuilt on every draw from the current size.
 */
package com.evsatro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 虚线分隔线：沿较长的一边画一条灰色虚线
 */
public class DashView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public DashView(Context context) {
        this(context, null);
    }

    public DashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#FFCCCCCC"));
        // 4dp dashes with 3dp gaps converted to pixels, so at density 3 the line is 12 px on and 9
        // px off.
        paint.setPathEffect(new DashPathEffect(new float[]{4 * density, 3 * density}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        path.reset();
        // A square view counts as horizontal.
        if (w >= h) {
            paint.setStrokeWidth(h);
            // Centered on h/2 because the stroke is split evenly around the path, so it fills the
            // full height.
            path.moveTo(0, h / 2f);
            path.lineTo(w, h / 2f);
        } else {
            paint.setStrokeWidth(w);
            path.moveTo(w / 2f, 0);
            path.lineTo(w / 2f, h);
        }
        canvas.drawPath(path, paint);
    }
}
