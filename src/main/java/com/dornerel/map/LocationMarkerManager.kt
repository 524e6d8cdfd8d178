/*
 * Registers LocationMarker with React Native as SWRLocationMarker and forwards each JS prop to the
 * view. The isDanger, isDevice and online props go to LocationMarker setters that call loadImage.
 * The imagePlaceholder and image maps are passed through unchanged, null included, and the image
 * prop goes to the view's setAvatar.
 */
package com.dornerel.map

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.dornerel.util.toLatLng

class LocationMarkerManager : ViewGroupManager<LocationMarker>() {

    override fun getName() = "SWRLocationMarker"

    override fun createViewInstance(reactContext: ThemedReactContext): LocationMarker {
        return LocationMarker(reactContext)
    }

    @ReactProp(name = "markerID")
    fun setMarkerID(view: LocationMarker, markerID: String) {
        view.markerID = markerID
    }

    @ReactProp(name = "isDanger")
    fun setIsDanger(view: LocationMarker, value: Boolean) {
        // A removed boolean prop arrives as @ReactProp's default of false, so removing isDanger
        // clears the danger background.
        view.setIsDanger(value)
    }

    @ReactProp(name = "isDevice")
    fun setIsDevice(view: LocationMarker, value: Boolean) {
        view.setIsDevice(value)
    }

    @ReactProp(name = "online")
    fun setOnline(view: LocationMarker, value: Boolean) {
        // A removed online prop also arrives as false, not the view's initial true, so the offline
        // corner icon is shown.
        view.setOnline(value)
    }

    @ReactProp(name = "imagePlaceholder")
    fun setImagePlaceholder(view: LocationMarker, map: ReadableMap?) {
        view.setImagePlaceholder(map)
    }


    @ReactProp(name = "image")
    fun setAvatar(view: LocationMarker, map: ReadableMap?) {
        view.setAvatar(map)
    }


    @ReactProp(name = "markerPosition")
    fun setMarkerPosition(view: LocationMarker, map: ReadableMap?) {
        // A null markerPosition is ignored and the view keeps its last position.
        map?.let {
            view.position = it.toLatLng()
        }
    }

    @ReactProp(name = "zIndex")
    fun setZIndex(view: LocationMarker, zIndex: Double) {
        // The Double from JS is narrowed to Float for the view's zIndex.
        view.zIndex = zIndex.toFloat()
    }
}
