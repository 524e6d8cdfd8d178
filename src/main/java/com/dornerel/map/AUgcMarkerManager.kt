/*
 * Exposes the count-badge marker to React Native JS as SWRMapUgcInfoMarker. It creates one
 * AUgcMarker per component and forwards each JS prop to the matching property or setter on that
 * view. It also declares onDragged as a direct event, which JS receives through an onDragged prop.
 */
package com.dornerel.map

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.dornerel.util.toLatLng

class AUgcMarkerManager : ViewGroupManager<AUgcMarker>() {

    override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any> = MapBuilder.of("onDragged", MapBuilder.of("registrationName", "onDragged"))

    // View manager settings
    override fun createViewInstance(reactContext: ThemedReactContext): AUgcMarker = AUgcMarker(reactContext)

    override fun getName(): String = "SWRMapUgcInfoMarker"

    @ReactProp(name = "centerOffset")
    fun setContentOffset(view: AUgcMarker, contentOffset: ReadableMap) {
        view.setContentOffset(contentOffset)
    }

    @ReactProp(name = "description")
    fun setDescription(view: AUgcMarker, description: String) {
        // JS description text becomes the marker's snippet.
        view.snippet = description
    }

    @ReactProp(name = "draggable")
    fun setDraggable(view: AUgcMarker, draggable: Boolean) {
        view.draggable = draggable
    }

    @ReactProp(name = "imagePlaceholder")
    fun setImagePlaceholder(view: AUgcMarker, placeholder: ReadableMap?) {
        view.setImagePlaceholder(placeholder)
    }

    @ReactProp(name = "infoWindowEnabled")
    fun setInfoWindowEnable(view: AUgcMarker, enable: Boolean) {
        view.markerInfoWindowEnable = enable
    }

    @ReactProp(name = "image")
    fun setLocalImage(view: AUgcMarker, image: ReadableMap?) {
        view.setImage(image)
    }

    @ReactProp(name = "markerID")
    fun setMarkerID(view: AUgcMarker, markerID: String) {
        view.markerID = markerID
    }

    @ReactProp(name = "markerPosition")
    fun setMarkerPosition(view: AUgcMarker, position: ReadableMap?) {
        position?.let {
            view.position = it.toLatLng()
        }
    }

    @ReactProp(name = "quantity")
    fun setQuantity(view: AUgcMarker, quantity: Int) {
        view.setQuantity(quantity)
    }

    @ReactProp(name = "radius")
    fun setCornerRadius(view: AUgcMarker, radius: Double) {
        // Do nothing
    }

    @ReactProp(name = "size")
    fun setSize(view: AUgcMarker, size: ReadableMap) {
        view.setSize(size)
    }

    @ReactProp(name = "strokeColor")
    fun setStrokeColor(view: AUgcMarker, colorString: String) {
        // Do nothing
    }

    @ReactProp(name = "strokeWidth")
    fun setStrokeWidth(view: AUgcMarker, width: Double) {
        // Do nothing
    }

    @ReactProp(name = "title")
    fun setTitle(view: AUgcMarker, title: String) {
        view.title = title
    }

    @ReactProp(name = "color")
    fun setColor(view: AUgcMarker, colorString: String) {
        // Do nothing
    }

    @ReactProp(name = "zIndex")
    fun setZIndex(view: AUgcMarker, zIndex: Double) {
        // JS numbers arrive as Double and are narrowed to Float for the marker's z-index.
        view.zIndex = zIndex.toFloat()
    }
}
