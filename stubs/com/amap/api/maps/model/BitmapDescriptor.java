// Stand-in for AMap's BitmapDescriptor: a marker's image (a bitmap, or none: drawn as a dot).
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
