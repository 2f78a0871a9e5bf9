// Stand-in for AMap's MyLocationStyle: how the map shows the device's position. The stand-in map
// draws no position dot, so the style changes nothing; with LOCATION_TYPE_SHOW the map locates once
// each time my-location is enabled.
package com.amap.api.maps.model;

public class MyLocationStyle {

    public static final int LOCATION_TYPE_SHOW = 0;

    public MyLocationStyle showMyLocation(boolean show) {
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        return this;
    }
}
