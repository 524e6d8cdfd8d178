/*
 * Exposes AMapMarker to React Native under the name "SWRMapMarker" and routes each JavaScript prop
 * to the matching marker setter or field. Props named differently on the JavaScript side, such as
 * description, centerOffset and markerPosition, are translated here. Any further effect, such as
 * redrawing the icon or updating the live marker, happens inside AMapMarker.
 */
package com.dornerel.map

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.dornerel.util.toLatLng

class AMapMarkerManager : ViewGroupManager<AMapMarker>() {
    /**
     * Registers "onDragged" as a direct event, delivered to the JavaScript prop of the same name.
     */
    override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any> {
        val bubbledEvents = MapBuilder.of<String, Any>("registrationName", "onDragged")
        return MapBuilder.of("onDragged", bubbledEvents)
    }

    override fun getName(): String {
        return "SWRMapMarker"
    }

    /**
     * A new marker view starts with the defaults held in AMapMarker's fields.
     */
    override fun createViewInstance(reactContext: ThemedReactContext): AMapMarker {
        return AMapMarker(reactContext)
    }

    @ReactProp(name = "color")
    fun setColor(view: AMapMarker, color: String) {
        view.setColor(color)
    }

    @ReactProp(name = "centerOffset")
    fun setContentOffset(view: AMapMarker, map: ReadableMap) {
        view.setContentOffset(map)
    }

    @ReactProp(name = "radius")
    fun setCornerRadius(view: AMapMarker, radiusValue: Double) {
        view.setCornerRadius(radiusValue)
    }

    @ReactProp(name = "description")
    fun setDescription(view: AMapMarker, description: String) {
        view.snippet = description
    }

    @ReactProp(name = "draggable")
    fun setDraggable(view: AMapMarker, draggable: Boolean) {
        view.draggable = draggable
    }

    @ReactProp(name = "imagePlaceholder")
    fun setImagePlaceholder(view: AMapMarker, map: ReadableMap?) {
        view.setImagePlaceholder(map)
    }

    @ReactProp(name = "infoWindowEnabled")
    fun setInfoWindowEnable(view: AMapMarker, enabled: Boolean) {
        view.markerInfoWindowEnable = enabled
    }

    @ReactProp(name = "image")
    fun setLocalImage(view: AMapMarker, map: ReadableMap?) {
        view.setImage(map)
    }

    @ReactProp(name = "markerID")
    fun setMarkerID(view: AMapMarker, markerID: String) {
        view.markerID = markerID

    }

    /**
     * A null position is ignored, so the last position stays in place.
     */
    @ReactProp(name = "markerPosition")
    fun setMarkerPosition(view: AMapMarker, position: ReadableMap?) {
        if (position != null) {
            view.position = position.toLatLng()
        }
    }

    @ReactProp(name = "size")
    fun setSize(view: AMapMarker, map: ReadableMap) {
        view.setSize(map)
    }

    @ReactProp(name = "strokeColor")
    fun setStrokeColor(view: AMapMarker, color: String) {
        view.setStrokeColor(color)
    }

    @ReactProp(name = "strokeWidth")
    fun setStrokeWidth(view: AMapMarker, strokeWidthValue: Double) {
        view.setStrokeWidth(strokeWidthValue)
    }

    @ReactProp(name = "title")
    fun setTitle(view: AMapMarker, title: String) {
        view.title = title
    }

    /**
     * JavaScript numbers arrive as Double and are narrowed to Float for the marker.
     */
    @ReactProp(name = "zIndex")
    fun setZIndex(view: AMapMarker, zIndex: Double) {
        view.zIndex = zIndex.toFloat()
    }
}
