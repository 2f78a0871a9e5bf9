// Stand-in for AMap search's RegeocodeQuery: a point to find the address of, within radius metres
// (the coordinate type is kept for the caller's intent only).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    final LatLonPoint point;
    final float radius;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }
}
