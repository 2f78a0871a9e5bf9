// Stand-in for AMap search's GeocodeSearch: address -> point and point -> address, answered by
// Android's Geocoder through core.LocalGeocoder (code 1000 on success, also when nothing is found).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalGeocoder;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        LocalGeocoder.byPoint(context, query.point.getLatitude(), query.point.getLongitude(), 5, (addresses, code) -> {
            String line = "";
            for (Address a : addresses) {
                LatLonPoint p = LocalGeocoder.point(a);
                // Only the first of up to five Geocoder addresses within the radius gives the
                // line. An address with no point counts as within, and if none qualifies the line
                // stays empty.
                if (p == null || LocalGeocoder.distance(p, query.point) <= query.radius) {
                    line = LocalGeocoder.line(a);
                    break;
                }
            }
            if (listener != null) {
                listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(line)), code);
            }
        });
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        // Android's Geocoder takes no city argument, so the city is put in front of the name.
        String name = TextUtils.isEmpty(query.city) || query.locationName.contains(query.city)
                ? query.locationName : query.city + query.locationName;
        LocalGeocoder.byName(context, name, 10, (addresses, code) -> {
            List<GeocodeAddress> found = new ArrayList<>();
            for (Address a : addresses) {
                LatLonPoint p = LocalGeocoder.point(a);
                if (p != null && LocalGeocoder.inCity(a, query.city)) {
                    found.add(new GeocodeAddress(p));
                }
            }
            if (listener != null) {
                listener.onGeocodeSearched(new GeocodeResult(found), code);
            }
        });
    }
}
