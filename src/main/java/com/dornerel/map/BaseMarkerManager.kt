/*
 * Registers the plain AMapMarker with React Native as BaseMarker. It has only four props, image,
 * markerID, markerPosition and zIndex, and each is forwarded to the view. It also declares
 * onDragged as a direct event that JS receives through its onDragged prop.
 */
package com.dornerel.map

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.dornerel.util.toLatLng

class BaseMarkerManager : ViewGroupManager<AMapMarker>() {
    override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any> = MapBuilder.of("onDragged", MapBuilder.of("registrationName", "onDragged"))

    // View manager settings
    override fun createViewInstance(reactContext: ThemedReactContext): AMapMarker = AMapMarker(reactContext)

    override fun getName(): String = "BaseMarker"

    @ReactProp(name = "image")
    fun setLocalImage(view: AMapMarker, image: ReadableMap?) {
        view.setImage(image)
    }

    @ReactProp(name = "markerID")
    fun setMarkerID(view: AMapMarker, markerID: String) {
        view.markerID = markerID
    }

    @ReactProp(name = "markerPosition")
    fun setMarkerPosition(view: AMapMarker, position: ReadableMap?) {
        // A null markerPosition leaves the marker where it was. Otherwise the map is converted by
        // toLatLng.
        position?.let {
            view.position = it.toLatLng()
        }
    }

    @ReactProp(name = "zIndex")
    fun setZIndex(view: AMapMarker, zIndex: Double) {
        view.zIndex = zIndex.toFloat()
    }
}
