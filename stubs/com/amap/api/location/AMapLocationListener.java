// Stand-in for AMap location's AMapLocationListener: told each position AMapLocationClient takes.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
