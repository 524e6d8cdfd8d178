// Stand-in for AMap's map SDK (a native GL renderer, not available here): a line on the map.
package com.amap.api.maps.model;

import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<Polyline> owner;
    private final PolylineOptions options;

    public Polyline(Collection<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public int getColor() {
        return options.color;
    }

    public float getWidth() {
        return options.width;
    }

    public float getZIndex() {
        return options.zIndex;
    }

    public void remove() {
        owner.remove(this);
    }
}
