// Stand-in for AMap's map SDK (a native GL renderer, not available here): the camera changes the
// project makes.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * This stub offers just these five camera updates, while AMap's own factory also has others, among
 * them newLatLng, newCameraPosition, zoomIn, zoomOut, scrollBy and newLatLngBounds.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate changeLatLng(final LatLng target) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(target, c.zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(target, AMap.clampZoom(zoom), c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(c.target, AMap.clampZoom(zoom), c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate changeBearing(final float bearing) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(c.target, c.zoom, c.tilt, ((bearing % 360) + 360) % 360);
            }
        };
    }

    /** Fits the bounds inside the view less the padding (left, right, top, bottom, in pixels). */
    public static CameraUpdate newLatLngBoundsRect(final LatLngBounds bounds, final int left, final int right,
                                                   final int top, final int bottom) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition c, int width, int height) {
                LatLng sw = bounds.southwest, ne = bounds.northeast;
                double spanX = AMap.worldX(ne.longitude, 0) - AMap.worldX(sw.longitude, 0);
                double spanY = AMap.worldY(sw.latitude, 0) - AMap.worldY(ne.latitude, 0);
                double freeX = Math.max(1, width - left - right), freeY = Math.max(1, height - top - bottom);
                double scale = Math.min(spanX > 0 ? freeX / spanX : Double.MAX_VALUE, spanY > 0 ? freeY / spanY : Double.MAX_VALUE);
                float zoom = AMap.clampZoom((float) (Math.log(scale) / Math.log(2)));
                double x = (AMap.worldX(sw.longitude, zoom) + AMap.worldX(ne.longitude, zoom)) / 2 - (left - right) / 2.0;
                double y = (AMap.worldY(sw.latitude, zoom) + AMap.worldY(ne.latitude, zoom)) / 2 - (top - bottom) / 2.0;
                return new CameraPosition(new LatLng(AMap.latitude(y, zoom), AMap.longitude(x, zoom)), zoom, c.tilt, c.bearing);
            }
        };
    }
}
