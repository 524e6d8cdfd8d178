// Stand-in for AMap's map SDK (a native GL renderer, not available here). It keeps the camera, the
// markers, circles and polylines and the listeners; a Web Mercator projection (256 px tiles) turns
// taps and drags on its view into map callbacks, and Android's LocationManager feeds the user's
// location while it is enabled. Nothing is rendered.
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private static final double EARTH_RADIUS = 6378137;
    private static int nextId;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Circle> circles = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapTouchListener mapTouchListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;
    private float downX, downY, lastX, lastY;
    private boolean moved;
    private Marker draggedMarker;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    AMap(View view) {
        this.view = view;
    }

    static float clampZoom(float zoom) {
        return Math.max(3f, Math.min(20f, zoom));
    }

    static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    static double worldX(double longitude, float zoom) {
        return (longitude + 180) / 360 * worldSize(zoom);
    }

    static double worldY(double latitude, float zoom) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
    }

    static double longitude(double x, float zoom) {
        return x / worldSize(zoom) * 360 - 180;
    }

    static double latitude(double y, float zoom) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize(zoom)))));
    }

    /** The map point under a pixel of the view. */
    public LatLng fromScreen(float x, float y) {
        double wx = worldX(camera.target.longitude, camera.zoom) + x - view.getWidth() / 2.0;
        double wy = worldY(camera.target.latitude, camera.zoom) + y - view.getHeight() / 2.0;
        return new LatLng(latitude(wy, camera.zoom), longitude(wx, camera.zoom));
    }

    /** The view pixel of a map point, as {x, y}. */
    public float[] toScreen(LatLng point) {
        return new float[]{
                (float) (worldX(point.longitude, camera.zoom) - worldX(camera.target.longitude, camera.zoom) + view.getWidth() / 2.0),
                (float) (worldY(point.latitude, camera.zoom) - worldY(camera.target.latitude, camera.zoom) + view.getHeight() / 2.0)};
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Metres on the ground under one pixel at the camera's zoom and latitude. */
    public float getScalePerPixel() {
        return (float) (2 * Math.PI * EARTH_RADIUS * Math.cos(Math.toRadians(camera.target.latitude)) / worldSize(camera.zoom));
    }

    /** Applies the change now and reports it to the camera listener from the main looper. */
    public void moveCamera(CameraUpdate update) {
        final CameraPosition position = camera = update.apply(camera, view.getWidth(), view.getHeight());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                    cameraChangeListener.onCameraChangeFinish(position);
                }
            }
        });
    }

    /**
     * Jumps to the new camera at once, exactly as moveCamera does, with no animation over time as
     * AMap gives; the camera listener still gets one change and one finish, posted to the main
     * looper.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "Marker" + ++nextId, options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(circles, "Circle" + ++nextId, options);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * Returns every added marker, off-screen ones included, and the live list itself rather than a
     * copy; AMap gives only the markers inside the visible area.
     */
    public List<Marker> getMapScreenMarkers() {
        return markers;
    }

    public List<Circle> getCircles() {
        return circles;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    /**
     * The style is only kept for getMyLocationStyle: fixes never draw a dot or move the camera,
     * whatever location type it holds, unlike AMap, whose location types can keep the camera on
     * the user.
     */
    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** While enabled, every fix of the device's GPS and network providers goes to the listener. */
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(locationListener);
        myLocationEnabled = enabled;
        if (!enabled) return;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // Each provider is asked for fixes about once a second, and any interval set in
                // the style is ignored.
                manager.requestLocationUpdates(provider, 1000L, 0f, locationListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: this provider gives no fixes
            }
        }
    }

    public void runOnDrawFrame() {
        view.invalidate();
    }

    /** The marker whose icon (or, without one, a 48 px square above its point) holds the pixel. */
    private Marker markerAt(float x, float y) {
        Marker hit = null;
        for (Marker marker : markers) {
            float[] point = toScreen(marker.getPosition());
            int width = marker.getIcon() != null ? marker.getIcon().getBitmap().getWidth() : 48;
            int height = marker.getIcon() != null ? marker.getIcon().getBitmap().getHeight() : 48;
            float left = point[0] - marker.getAnchorU() * width, top = point[1] - marker.getAnchorV() * height;
            if (x >= left && x <= left + width && y >= top && y <= top + height
                    && (hit == null || marker.getZIndex() >= hit.getZIndex())) hit = marker;
        }
        return hit;
    }

    /** A tap goes to the marker under it or else to the map; a drag pans the camera or moves a draggable marker. */
    boolean onTouchEvent(MotionEvent event) {
        if (mapTouchListener != null) mapTouchListener.onTouch(event);
        float x = event.getX(), y = event.getY();
        // Only one pointer is followed: there is no pinch or double-tap zoom and no two-finger
        // rotate or tilt, which AMap enables by default.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                Marker marker = markerAt(x, y);
                // A draggable marker is picked up as soon as the finger lands on it, where AMap
                // starts a marker drag only after a long press.
                draggedMarker = marker != null && marker.isDraggable() ? marker : null;
                if (draggedMarker != null && markerDragListener != null) markerDragListener.onMarkerDragStart(draggedMarker);
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                moved |= Math.abs(x - downX) > slop || Math.abs(y - downY) > slop;
                if (!moved) break;
                if (draggedMarker != null) {
                    draggedMarker.setPosition(fromScreen(x, y));
                    if (markerDragListener != null) markerDragListener.onMarkerDrag(draggedMarker);
                } else {
                    float[] target = toScreen(camera.target);
                    camera = new CameraPosition(fromScreen(target[0] - x + lastX, target[1] - y + lastY), camera.zoom, camera.tilt, camera.bearing);
                    if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (draggedMarker != null && moved) {
                    if (markerDragListener != null) markerDragListener.onMarkerDragEnd(draggedMarker);
                } else if (moved) {
                    if (cameraChangeListener != null) cameraChangeListener.onCameraChangeFinish(camera);
                } else {
                    Marker tapped = markerAt(x, y);
                    if (tapped != null) {
                        if (markerClickListener == null || !markerClickListener.onMarkerClick(tapped)) tapped.showInfoWindow();
                    } else if (mapClickListener != null) {
                        mapClickListener.onMapClick(fromScreen(x, y));
                    }
                }
                draggedMarker = null;
                break;
            default:
                break;
        }
        return true;
    }
}
