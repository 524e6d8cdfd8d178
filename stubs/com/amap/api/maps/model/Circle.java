// Stand-in for AMap's map SDK (a native GL renderer, not available here): a circle on the map.
package com.amap.api.maps.model;

import java.util.Collection;

/**
 * Unlike AMap's Circle, this stub has no setVisible or contains methods, and remove only takes it
 * out of the collection given to the constructor.
 */
public final class Circle {
    private final Collection<Circle> owner;
    private final String id;
    private volatile LatLng center;
    private volatile double radius;
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;
    private float zIndex;

    public Circle(Collection<Circle> owner, String id, CircleOptions options) {
        this.owner = owner;
        this.id = id;
        center = options.center;
        radius = options.radius;
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
        zIndex = options.zIndex;
    }

    public String getId() {
        return id;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void remove() {
        owner.remove(this);
    }
}
