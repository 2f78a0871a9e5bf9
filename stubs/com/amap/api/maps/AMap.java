// Stand-in for AMap's AMap (the map controller of a MapView): keeps the camera, markers and
// listeners. Camera moves (moveCamera / animateCamera, or a drag on the view) call
// OnCameraChangeListener on the main thread after the move, as a rendered frame would; a tap on
// the view calls OnMapClickListener with the point under it; enabling my-location takes one fix
// through AMapLocationClient and, if there is one, gives it to OnMyLocationChangeListener.
package com.amap.api.maps;

import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private OnCameraChangeListener cameraListener;
    private OnMyLocationChangeListener myLocationListener;
    private OnMapClickListener mapClickListener;
    private AMapLocationClient locationClient;

    final Marker.Host markerHost = new Marker.Host() {
        @Override
        public Point toScreen(LatLng latLng) {
            return getProjection().toScreenLocation(latLng);
        }

        @Override
        public void removeMarker(Marker marker) {
            markers.remove(marker);
            view.invalidate();
        }

        @Override
        public void redraw() {
            view.invalidate();
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(view, camera);
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.position, true);
    }

    /** The stand-in shows no animation: the camera ends where it would. */
    public void animateCamera(CameraUpdate update) {
        setCamera(update.position, true);
    }

    /** A new camera; onCameraChange follows, and onCameraChangeFinish too when the move is done. */
    void setCamera(CameraPosition position, boolean finished) {
        camera = position;
        view.invalidate();
        handler.post(() -> {
            if (cameraListener != null) {
                cameraListener.onCameraChange(position);
                if (finished) {
                    cameraListener.onCameraChangeFinish(position);
                }
            }
        });
    }

    /** The end of a drag: the camera stays, and the move is finished. */
    void finishCameraMove() {
        setCamera(camera, true);
    }

    void click(Point point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(getProjection().fromScreenLocation(point));
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markerHost, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** The markers on the map (the stand-in does not tell those off screen apart). */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient = null;
        }
        if (!enabled) {
            return;
        }
        locationClient = new AMapLocationClient(view.getContext());
        locationClient.setLocationOption(new AMapLocationClientOption().setOnceLocation(true));
        locationClient.setLocationListener(location -> {
            if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS && myLocationListener != null) {
                myLocationListener.onMyLocationChange(location);
            }
        });
        locationClient.startLocation();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }
}
