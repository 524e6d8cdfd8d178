/*
 * Exposes AHistoryMarker to JavaScript as SWRHistoryMarker, copying the position, color, size and
 * z-index props onto the view. The setters only assign fields, and the icon reflects them the next
 * time the marker's loadImage runs.
 */
package com.dornerel.map

import android.graphics.Color

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.dornerel.util.toLatLng

class AHistoryMarkerMannager : ViewGroupManager<AHistoryMarker>() {
    override fun getName(): String {
        return "SWRHistoryMarker"
    }

    override fun createViewInstance(reactContext: ThemedReactContext): AHistoryMarker {
        return AHistoryMarker(reactContext)
    }

    /**
     * 设置markerID
     * */
    @ReactProp(name="markerID")
    fun setMarkerID(view: AHistoryMarker, markerID: String) {
        view.markerID = markerID
    }

    /**
     * 设置marker的位置
     * */
    @ReactProp(name="markerPosition")
    fun setMarkerPosition(view: AHistoryMarker, position: ReadableMap?) {
        if (position != null) {
            // Null positions are ignored, so clearing the prop leaves the marker in place.
            view.position = position.toLatLng();
        }
    }

    /**
     * 设置边框颜色
     */
    @ReactProp(name="borderColor")
    fun setBorderColor(view: AHistoryMarker, borderColor: String) {
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for anything else.
        view.borderColor = Color.parseColor(borderColor);
    }

    /**
     * 设置marker 颜色
     */
    @ReactProp(name="markerColor")
    fun setMarkerColor(view: AHistoryMarker, markerColor: String) {
        view.markerColor = Color.parseColor(markerColor);
    }

    /**
     * 设置marker 大小
     */
    @ReactProp(name="markerSize")
    fun setMarkerSize(view: AHistoryMarker, markerSize: Float) {
        // Stored as given. AHistoryMarker passes it through dpToPx as a dp value.
        view.markerSize = markerSize;
    }

    /**
     * 设置marker 边框大小
     */
    @ReactProp(name="borderSize")
    fun setBorderSize(view: AHistoryMarker, borderSize: Float) {
        view.borderSize = borderSize
    }

    /**
     * 设置层级
     */
    @ReactProp(name="zIndex", defaultDouble = 0.0)
    fun setZIndex (view: AHistoryMarker, zIndex: Double) {
        // JS sends a Double and the marker keeps a Float. The default 0.0 is used when the prop is
        // removed.
        view.zIndex = zIndex.toFloat()
    }
}
