// Stand-in for AMap's map SDK (a native GL renderer, not available here): a marker on the map.
package com.amap.api.maps.model;

import android.view.View;
import com.amap.api.maps.AMap;

public final class Marker {
    private final AMap map;
    private final String id;
    private volatile LatLng position;
    private float anchorU;
    private float anchorV;
    private boolean draggable;
    private boolean infoWindowEnable;
    private String title;
    private String snippet;
    private float zIndex;
    private BitmapDescriptor icon;
    private View infoWindow;

    public Marker(AMap map, String id, MarkerOptions options) {
        this.map = map;
        this.id = id;
        position = options.position;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        draggable = options.draggable;
        infoWindowEnable = options.infoWindowEnable;
        title = options.title;
        snippet = options.snippet;
        zIndex = options.zIndex;
        icon = options.icon;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isInfoWindowEnable() {
        return infoWindowEnable;
    }

    public void setInfoWindowEnable(boolean enable) {
        infoWindowEnable = enable;
        if (!enable) hideInfoWindow();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** The view the map's InfoWindowAdapter gave when the window was shown, or null while hidden. */
    public View getInfoWindow() {
        return infoWindow;
    }

    public void showInfoWindow() {
        // With no InfoWindowAdapter set on the map, this stub shows no window at all, unlike AMap,
        // which falls back to its default window showing the marker's title and snippet.
        if (infoWindowEnable && map.getInfoWindowAdapter() != null) {
            infoWindow = map.getInfoWindowAdapter().getInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public void remove() {
        hideInfoWindow();
        map.getMapScreenMarkers().remove(this);
    }

    public void destroy() {
        remove();
    }
}
