// Stand-in for AMap's Marker: a marker on the stand-in map, at a position or pinned to a screen
// pixel (setPositionByPixels). The map draws it; remove() takes it off.
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

public class Marker {

    /** What the map does for a marker: draw it where its position shows, and take it off. */
    public interface Host {
        Point toScreen(LatLng latLng);

        void removeMarker(Marker marker);

        void redraw();
    }

    private final Host host;
    private final MarkerOptions options;
    private LatLng position;
    private Point pixels;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.options = options;
        this.position = options.position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        pixels = null;
        host.redraw();
    }

    public void setPositionByPixels(int x, int y) {
        pixels = new Point(x, y);
        host.redraw();
    }

    public void remove() {
        host.removeMarker(this);
    }

    /** Draws the marker's icon (or a dot) with its anchor at its screen point. */
    public void draw(Canvas canvas, Paint paint) {
        Point p = pixels != null ? pixels : position != null ? host.toScreen(position) : null;
        if (p == null) {
            return;
        }
        Bitmap bitmap = options.icon != null ? options.icon.bitmap : null;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() * options.anchorU,
                    p.y - bitmap.getHeight() * options.anchorV, paint);
        } else {
            canvas.drawCircle(p.x, p.y, 12, paint);
        }
    }
}
