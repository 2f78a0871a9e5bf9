/*
 * A swipe-to-confirm control built in code from three children stacked in this order: a trail
 * view, a centred label and a thumb. Touch events move the thumb through moveThumbTo, which also
 * resizes the trail and fades the label. Releasing far enough right sets active, snaps the thumb
 * to the end and calls the listener; any other release animates the thumb back. While active or
 * disabled, touches are ignored until moveButtonBack resets the control.
 */
package com.evsatro.views.swipebtn;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 滑动确认按钮：轨道上有一个滑块，把滑块拖到最右端松手即触发 OnActiveListener；
 * 没拖到头就松手，滑块退回起点。禁用时不能拖动
 */
public class SwipeButton extends RelativeLayout {

    /**
     * 滑块右边缘超过轨道宽度的这个比例松手即算拖到头
     */
    private static final float ACTIVE_RATIO = 0.9f;

    private final TextView centerText;
    private final View trail;
    private final TextView thumb;
    private boolean disabled;
    /**
     * Set once a swipe completes, and cleared only by moveButtonBack, which setDisabled(true) also
     * calls.
     */
    private boolean active;
    /**
     * True only between a down on the thumb and the matching up or cancel.
     */
    private boolean dragging;
    private OnActiveListener onActiveListener;

    public interface OnActiveListener {
        void onActive();
    }

    public SwipeButton(Context context) {
        this(context, null);
    }

    public SwipeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trail = new View(context);
        // The trail starts at zero width and is added first, so the label and thumb draw over it.
        addView(trail, new LayoutParams(0, LayoutParams.MATCH_PARENT));

        centerText = new TextView(context);
        centerText.setTextColor(Color.WHITE);
        centerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        centerText.setGravity(Gravity.CENTER);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(CENTER_IN_PARENT);
        addView(centerText, textParams);

        thumb = new TextView(context);
        thumb.setText("》");
        thumb.setTextColor(Color.WHITE);
        thumb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        thumb.setGravity(Gravity.CENTER);
        // The thumb is a fixed 56 dp wide and fills the height.
        int thumbWidth = (int) (56 * getResources().getDisplayMetrics().density);
        addView(thumb, new LayoutParams(thumbWidth, LayoutParams.MATCH_PARENT));
    }

    public void setText(CharSequence text) {
        centerText.setText(text);
    }

    public void setButtonBackground(Drawable drawable) {
        thumb.setBackground(drawable);
    }

    public void setTrailBackground(Drawable drawable) {
        trail.setBackground(drawable);
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        if (disabled) {
            // Disabling also clears active and returns the thumb, so a disabled button never stays
            // in the confirmed position.
            moveButtonBack();
        }
    }

    public void setOnActiveListener(OnActiveListener onActiveListener) {
        this.onActiveListener = onActiveListener;
    }

    /**
     * 滑块回到起点（列表复用时重置）
     */
    public void moveButtonBack() {
        active = false;
        moveThumbTo(0);
    }

    private float maxThumbX() {
        // Clamped at 0, so a view narrower than the thumb, or one not yet laid out, never gives
        // negative travel.
        return Math.max(0, getWidth() - thumb.getWidth());
    }

    private void moveThumbTo(float x) {
        thumb.setX(x);
        LayoutParams params = (LayoutParams) trail.getLayoutParams();
        // The trail runs from the left edge to the thumb's right edge. For example, a 168 px thumb
        // at x 200 gives a 368 px trail, and at x 0 the trail disappears.
        params.width = x > 0 ? (int) (x + thumb.getWidth()) : 0;
        trail.setLayoutParams(params);
        float max = maxThumbX();
        // The label fades linearly with travel: at half the maximum travel its alpha is 0.5, and
        // with no travel available it stays opaque.
        centerText.setAlpha(max > 0 ? 1 - x / max : 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disabled || active) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 只有按在滑块上才开始拖动
                if (event.getX() > thumb.getX() + thumb.getWidth()) {
                    return false;
                }
                dragging = true;
                // Stops a scrolling parent from taking over the gesture while the thumb is being
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // The finger stays at the thumb's centre, with the position clamped to the
                    // range 0 to maxThumbX.
                    float x = event.getX() - thumb.getWidth() / 2f;
                    moveThumbTo(Math.max(0, Math.min(x, maxThumbX())));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                // Only a real ACTION_UP can confirm; a cancel always slides back. For example, on
                // a 600 px track the thumb's right edge must reach 540 px.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && thumb.getX() + thumb.getWidth() >= getWidth() * ACTIVE_RATIO) {
                    active = true;
                    moveThumbTo(maxThumbX());
                    if (onActiveListener != null) {
                        onActiveListener.onActive();
                    }
                } else {
                    // The slide-back runs for 200 ms from the current x. Because dragging is
                    // already false, a new press on the thumb can start another drag during it.
                    ValueAnimator animator = ValueAnimator.ofFloat(thumb.getX(), 0);
                    animator.setDuration(200);
                    animator.addUpdateListener(a -> moveThumbTo((float) a.getAnimatedValue()));
                    animator.start();
                }
                return true;
            default:
                // Actions other than down, move, up and cancel are left to RelativeLayout.
                return super.onTouchEvent(event);
        }
    }
}
