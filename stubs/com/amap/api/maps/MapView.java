// Stand-in for AMap's MapView (a map renderer): a FrameLayout drawing a plain placeholder (solid
// colour) with the markers of its AMap as dots or their bitmaps. Touches work the map: a drag
// pans the camera (OnCameraChangeListener), a tap reports the point under it (OnMapClickListener).
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/**
 * Paints a solid background and its markers in place of map tiles, unlike AMap's MapView, which
 * renders the map itself.
 */
public class MapView extends FrameLayout {

    private final AMap map = new AMap(this);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xD8));
        setWillNotDraw(false);
        markerPaint.setColor(Color.rgb(0xD0, 0x30, 0x30));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Empty in this stub, unlike AMap, where onCreate must be called before the map works;
     * onResume, onPause and onSaveInstanceState are likewise empty.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : map.markers) {
            marker.draw(canvas, markerPaint);
        }
    }

    /**
     * Only a one-finger drag (pan) and a tap are handled: there is no pinch zoom, rotation or
     * tilt, unlike AMap's map gestures.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (dragging || Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    // The point that was at the centre follows the finger.
                    Point centre = new Point(Math.round(getWidth() / 2f - dx), Math.round(getHeight() / 2f - dy));
                    CameraPosition camera = map.getCameraPosition();
                    LatLng target = map.getProjection().fromScreenLocation(centre);
                    map.setCamera(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing), false);
                    downX = event.getX();
                    downY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.finishCameraMove();
                } else {
                    map.click(new Point(Math.round(event.getX()), Math.round(event.getY())));
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
