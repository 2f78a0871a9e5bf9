/*
 * A Drawable that paints the same inset shape twice: first with a paint carrying a shadow layer,
 * then with a plain paint of the same colour on top, so only the blurred shadow shows around it.
 * The shape is a circle or a rounded rectangle. setShadowDrawable builds the drawable and installs
 * it as a view's background. onBoundsChange computes the inset rectangle that draw uses. setAlpha
 * and setColorFilter apply to both paints so the two layers stay matched.
 */
package com.evsatro.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 带阴影的背景：按 shape 画出矩形（圆角 shapeRadius）或圆形，外面一圈 shadowColor 的阴影，
 * 阴影宽 shadowRadius、偏移 offsetX / offsetY
 */
public class ShadowDrawable extends Drawable {

    public static final int SHAPE_ROUND = 1;
    public static final int SHAPE_CIRCLE = 2;

    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int shape;
    private final int shapeRadius;
    private final int shadowRadius;
    private final int offsetX;
    private final int offsetY;
    /**
     * The rectangle stays null until the first bounds change, and draw paints nothing until then.
     */
    private RectF rect;

    private ShadowDrawable(int shape, int bgColor, int shapeRadius, int shadowColor, int shadowRadius, int offsetX, int offsetY) {
        this.shape = shape;
        this.shapeRadius = shapeRadius;
        this.shadowRadius = shadowRadius;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        shadowPaint.setColor(bgColor);
        // The shadow paint is filled with the background colour, so the plain fill drawn over it
        // hides it and only the shadow layer remains visible.
        shadowPaint.setShadowLayer(shadowRadius, offsetX, offsetY, shadowColor);
        bgPaint.setColor(bgColor);
    }

    /**
     * 给 view 设置阴影背景（阴影需要软件绘制）
     */
    public static void setShadowDrawable(View view, int shape, int bgColor, int shapeRadius, int shadowColor,
                                         int shadowRadius, int offsetX, int offsetY) {
        ShadowDrawable drawable = new ShadowDrawable(shape, bgColor, shapeRadius, shadowColor, shadowRadius, offsetX, offsetY);
        // On older Android versions, shadow layers on shapes only render on a software canvas, so
        // the view is given a software layer.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.setBackground(drawable);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Example: bounds 0,0,100,60 with shadowRadius 8, offsetX 0 and offsetY 4 give rect
        // 8,4,92,48. The shape moves against the offset so that the shifted shadow stays inside
        // the bounds.
        super.onBoundsChange(bounds);
        // 四周留出阴影的位置
        rect = new RectF(bounds.left + shadowRadius - offsetX, bounds.top + shadowRadius - offsetY,
                bounds.right - shadowRadius - offsetX, bounds.bottom - shadowRadius - offsetY);
    }

    @Override
    public void draw(Canvas canvas) {
        if (rect == null) {
            return;
        }
        // Any shape value other than SHAPE_CIRCLE, SHAPE_ROUND included, draws the rounded
        // rectangle.
        if (shape == SHAPE_CIRCLE) {
            // The circle takes the shorter side of the inset rectangle as its diameter and is
            // centred in it.
            float radius = Math.min(rect.width(), rect.height()) / 2;
            canvas.drawCircle(rect.centerX(), rect.centerY(), radius, shadowPaint);
            canvas.drawCircle(rect.centerX(), rect.centerY(), radius, bgPaint);
        } else {
            canvas.drawRoundRect(rect, shapeRadius, shapeRadius, shadowPaint);
            canvas.drawRoundRect(rect, shapeRadius, shapeRadius, bgPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        shadowPaint.setAlpha(alpha);
        bgPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shadowPaint.setColorFilter(colorFilter);
        bgPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because the shadow area around the shape is partly transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
