/*
 * A RelativeLayout that clips all of its drawing, background and children alike, to a rounded
 * rectangle. onSizeChanged rebuilds the clip path for each new size, and draw applies that path
 * around the normal drawing.
 */
package com.evsatro.views.RCLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 圆角 RelativeLayout：背景和子 View 都裁剪在圆角矩形内
 */
public class RCRelativeLayout extends RelativeLayout {

    private static final float RADIUS_DP = 4;
    private final Path clipPath = new Path();

    public RCRelativeLayout(Context context) {
        this(context, null);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without this, a ViewGroup with no background can skip draw and go straight to
        // dispatchDraw, which would bypass the clip.
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius is 4 dp but never more than half the shorter side. For example, at density 3
        // a 100 × 10 px view gets min(12, 5) = 5 px, which gives fully round ends.
        float radius = Math.min(RADIUS_DP * getResources().getDisplayMetrics().density, Math.min(w, h) / 2f);
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
