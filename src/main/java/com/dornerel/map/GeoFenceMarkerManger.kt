/*
 * Exposes GeoFenceMarker to React Native as the JS component SWRGeoFenceMarker. createViewInstance
 * builds one view per JS element, and each @ReactProp setter copies one prop onto that view. Each
 * setter changes only the view state tied to its own prop.
 */
package com.dornerel.map

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.dornerel.util.toLatLng

class GeoFenceMarkerManger : ViewGroupManager<GeoFenceMarker>() {

    override fun getName() = "SWRGeoFenceMarker"

    override fun createViewInstance(reactContext: ThemedReactContext): GeoFenceMarker {
        return GeoFenceMarker(reactContext)
    }

    @ReactProp(name = "markerID")
    fun setMarkerID(view: GeoFenceMarker, markerID: String) {
        view.markerID = markerID
    }

    @ReactProp(name = "markerPosition")
    fun setMarkerPosition(view: GeoFenceMarker, map: ReadableMap?) {
        // A null markerPosition leaves the previous position in place rather than clearing it.
        map?.let {
            view.position = it.toLatLng()
        }
    }

    @ReactProp(name = "title")
    fun setTitle(view: GeoFenceMarker, title: String) {
        view.title = title
        // The title is both stored on the view and passed to setMarkerTitle, so the field and what
        // setMarkerTitle applies carry the same text.
        view.setMarkerTitle(title)
    }

    @ReactProp(name = "imagePlaceholder")
    fun setImagePlaceholder(view: GeoFenceMarker, map: ReadableMap?) {
        view.setImagePlaceholder(map)
    }


    @ReactProp(name = "zIndex")
    fun setZIndex(view: GeoFenceMarker, zIndex: Double) {
        // JS numbers arrive as Double and the view's zIndex is a Float, so 2.7 becomes 2.7f and is
        // not rounded to an integer.
        view.zIndex = zIndex.toFloat()
    }

}
