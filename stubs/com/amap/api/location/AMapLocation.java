// Stand-in for AMap location's AMapLocation: a position (an android.location.Location) with an
// error code: 0 when it is a real fix, NO_FIX when the device had none (latitude/longitude 0 then).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public static final int LOCATION_SUCCESS = 0;
    public static final int NO_FIX = 12;

    private final int errorCode;

    AMapLocation(Location fix) {
        super(fix);
        errorCode = LOCATION_SUCCESS;
    }

    AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
