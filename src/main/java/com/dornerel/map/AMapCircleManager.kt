/*
 * Exposes AMapCircle to React Native under the component name SWRMapOverlay. Each JS prop becomes
 * a write to the matching AMapCircle property, with colour strings, stroke width and the position
 * map converted on the way.
 */
package com.dornerel.map

import android.graphics.Color
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.dornerel.util.dpToPx
import com.dornerel.util.toLatLng

class AMapCircleManager : SimpleViewManager<AMapCircle>() {

    override fun getName(): String {
        return "SWRMapOverlay"
    }

    override fun createViewInstance(context: ThemedReactContext): AMapCircle {
        return AMapCircle(context)
    }

    @ReactProp(name = "overlayID")
    fun setOverlayID(view: AMapCircle, overlayID: String) {
        view.circleID = overlayID
    }

    @ReactProp(name = "color")
    fun setColor(view: AMapCircle, color: String) {
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on a string it cannot parse, so a bad colour prop fails here.
        view.fillColor = Color.parseColor(color)
    }

    @ReactProp(name = "strokeWidth")
    fun setStrokeWidth(view: AMapCircle, strokeWidth: Float) {
        // The width goes through dpToPx before it is stored, while radius and zIndex are passed on
        // unchanged.
        view.strokeWidth = strokeWidth.dpToPx
    }

    @ReactProp(name = "strokeColor")
    fun setStrokeColor(view: AMapCircle, strokeColor: String) {
        view.strokeColor = Color.parseColor(strokeColor)
    }

    @ReactProp(name = "radius")
    fun setRadius(view: AMapCircle, radius: Double) {
        view.radius = radius
    }

    @ReactProp(name = "overlayPosition")
    fun setCoordinate(view: AMapCircle, position: ReadableMap) {
        view.center = position.toLatLng()
    }

    @ReactProp(name = "zIndex")
    fun setCircleZIndex(view: AMapCircle, zIndex: Float) {
        view.zIndex = zIndex
    }
}
