// Stand-in for AMap's map SDK (a native GL renderer, not available here): how the user's location
// is drawn.
package com.amap.api.maps.model;

public final class MyLocationStyle {
    private int myLocationType = 4;
    private BitmapDescriptor myLocationIcon;
    private int radiusFillColor;
    private int strokeColor;

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        myLocationIcon = icon;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return myLocationIcon;
    }

}
