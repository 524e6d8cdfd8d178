// Stand-in for AMap's map SDK (a native GL renderer, not available here): a change of camera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
    /** The camera after this change, for a view of the given size in pixels. */
    abstract CameraPosition apply(CameraPosition camera, int width, int height);
}
