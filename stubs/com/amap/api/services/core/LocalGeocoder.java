// Part of the stand-in for AMap's search services (geocoder, POI search, input tips): AMap's
// servers can't be had, so every search asks Android's Geocoder, off the main thread, and answers
// on the main thread with code SUCCESS (1000, possibly with no results) or SERVICE_ERROR (1900)
// when the Geocoder fails. All searches share one Geocoder per application, geocoder(context):
// under Robolectric a test gives it addresses with shadowOf(LocalGeocoder.geocoder(app))
// .setFromLocation(addresses) (they answer name and point lookups alike).
package com.amap.api.services.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocalGeocoder {

    public static final int SUCCESS = 1000;
    public static final int SERVICE_ERROR = 1900;

    public interface Result {
        void onResult(List<Address> addresses, int code);
    }

    private static Geocoder geocoder;
    private static Context geocoderContext;
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized Geocoder geocoder(Context context) {
        Context app = context.getApplicationContext();
        if (geocoder == null || geocoderContext != app) {
            geocoder = new Geocoder(app);
            geocoderContext = app;
        }
        return geocoder;
    }

    public static void byName(Context context, String name, int max, Result result) {
        Geocoder g = geocoder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            g.getFromLocationName(name, max, listener(result));
        } else {
            new Thread(() -> {
                try {
                    post(result, g.getFromLocationName(name, max), SUCCESS);
                } catch (IOException | IllegalArgumentException e) {
                    post(result, null, SERVICE_ERROR);
                }
            }).start();
        }
    }

    public static void byPoint(Context context, double latitude, double longitude, int max, Result result) {
        Geocoder g = geocoder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            g.getFromLocation(latitude, longitude, max, listener(result));
        } else {
            new Thread(() -> {
                try {
                    post(result, g.getFromLocation(latitude, longitude, max), SUCCESS);
                } catch (IOException | IllegalArgumentException e) {
                    post(result, null, SERVICE_ERROR);
                }
            }).start();
        }
    }

    private static Geocoder.GeocodeListener listener(Result result) {
        return new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                post(result, addresses, SUCCESS);
            }

            @Override
            public void onError(String errorMessage) {
                post(result, null, SERVICE_ERROR);
            }
        };
    }

    private static void post(Result result, List<Address> addresses, int code) {
        List<Address> list = addresses == null ? new ArrayList<>() : addresses;
        main.post(() -> result.onResult(list, code));
    }

    /** The address as one line: its first address line, or its parts from province down. */
    public static String line(Address a) {
        if (a.getMaxAddressLineIndex() >= 0 && !TextUtils.isEmpty(a.getAddressLine(0))) {
            return a.getAddressLine(0);
        }
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{a.getAdminArea(), a.getLocality(), a.getSubLocality(),
                a.getThoroughfare(), a.getSubThoroughfare(), a.getFeatureName()}) {
            if (!TextUtils.isEmpty(part) && sb.indexOf(part) < 0) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /** The place's name: its feature name, else its address line. */
    public static String name(Address a) {
        return !TextUtils.isEmpty(a.getFeatureName()) ? a.getFeatureName() : line(a);
    }

    /** The address's point, or null when the Geocoder gave none. */
    public static LatLonPoint point(Address a) {
        return a.hasLatitude() && a.hasLongitude() ? new LatLonPoint(a.getLatitude(), a.getLongitude()) : null;
    }

    /** Whether the address lies in city (true when it names no city or province). */
    public static boolean inCity(Address a, String city) {
        if (TextUtils.isEmpty(city)) {
            return true;
        }
        String[] areas = {a.getLocality(), a.getSubAdminArea(), a.getAdminArea()};
        boolean named = false;
        for (String area : areas) {
            if (!TextUtils.isEmpty(area)) {
                named = true;
                if (area.contains(city) || city.contains(area)) {
                    return true;
                }
            }
        }
        return !named;
    }

    /** Metres between two points. */
    public static float distance(LatLonPoint a, LatLonPoint b) {
        float[] result = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), result);
        return result[0];
    }
}
