/*
 * Registers ActivityInfoMarker with React Native as SWRActivityInfoMarker and passes each prop
 * straight to the view. No events are exported, so JS gets no callbacks from this marker.
 */
package com.dornerel.map

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.dornerel.util.toLatLng

class ActivityInfoMarkerManager : ViewGroupManager<ActivityInfoMarker>() {

    // View manager settings
    override fun createViewInstance(reactContext: ThemedReactContext): ActivityInfoMarker = ActivityInfoMarker(reactContext)

    override fun getName(): String = "SWRActivityInfoMarker"

    @ReactProp(name = "image")
    fun setAvatar(view: ActivityInfoMarker, avatar: ReadableMap?) {
        view.setAvatar(avatar)
    }

    @ReactProp(name = "imagePlaceholder")
    fun setImagePlaceholder(view: ActivityInfoMarker, placeholder: ReadableMap?) {
        view.setImagePlaceholder(placeholder)
    }

    @ReactProp(name = "markerID")
    fun setMarkerID(view: ActivityInfoMarker, markerID: String) {
        view.markerID = markerID
    }

    @ReactProp(name = "markerPosition")
    fun setMarkerPosition(view: ActivityInfoMarker, position: ReadableMap?) {
        position?.let {
            view.position = it.toLatLng()
        }
    }

    @ReactProp(name = "zIndex")
    fun setZIndex(view: ActivityInfoMarker, zIndex: Double) {
        view.zIndex = zIndex.toFloat()
    }
}
