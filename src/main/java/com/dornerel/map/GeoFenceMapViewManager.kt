/*
 * Extends the map manager for the geo-fence view: it registers under its own name, creates
 * GeoFenceMapView instances and adds one command plus the fence props. The extra command is
 * appended to the inherited list, so both the numeric route and the name route reach the override
 * of receiveCommand. That override handles the new name and passes every other name to the base
 * class.
 */
package com.dornerel.map

import android.graphics.Color
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.dornerel.util.dpToPx

/**
 * The geo-fence map view: the map view's props and commands, plus the fence's own.
 */
class GeoFenceMapViewManager : AMapViewManager() {
    /**
     * The six inherited commands keep ids 0 to 5, and updateRadius becomes 6.
     */
    override val commands = super.commands + "updateRadius"

    override fun getName(): String = "SWRGeoFenceMapView"

    override fun createViewInstance(reactContext: ThemedReactContext): AMapView = GeoFenceMapView(reactContext)

    override fun receiveCommand(root: AMapView, commandId: String, args: ReadableArray?) {
        // The cast holds for views made by createViewInstance here, which are always
        // GeoFenceMapView.
        if (commandId == "updateRadius") (root as GeoFenceMapView).updateRadius(args) else super.receiveCommand(root, commandId, args)
    }

    @ReactProp(name = "geoFenceID")
    fun setGeoFenceID(view: GeoFenceMapView, geoFenceID: String) {
        view.geoFenceID = geoFenceID
    }

    @ReactProp(name = "geoFenceColor")
    fun setGeoFenceColor(view: GeoFenceMapView, color: String) {
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB, so #80FF0000 gives the int
        // 0x80FF0000. An unknown string throws IllegalArgumentException.
        view.geoFenceColor = Color.parseColor(color)
    }

    @ReactProp(name = "geoFenceStrokeColor")
    fun setGeoFenceStrokeColor(view: GeoFenceMapView, color: String) {
        view.geoFenceStrokeColor = Color.parseColor(color)
    }

    @ReactProp(name = "geoFenceStrokeWidth")
    fun setGeoFenceStrokeWidth(view: GeoFenceMapView, width: Float) {
        // The width is stored after passing through dpToPx, while the radius is stored as given.
        view.geoFenceStrokeWidth = width.dpToPx
    }

    @ReactProp(name = "geoFenceRadius")
    fun setGeoFenceRadius(view: GeoFenceMapView, radius: Double) {
        view.geoFenceRadius = radius
    }

    @ReactProp(name = "geoFenceCenterOffset")
    fun setGeoFenceCenterOffset(view: GeoFenceMapView, offset: ReadableMap) {
        view.setGeoFenceCenterOffset(offset)
    }

    @ReactProp(name = "geoFenceImage")
    fun setGeoFenceImage(view: GeoFenceMapView, image: ReadableMap?) {
        view.setGeoFenceImage(image)
    }

    @ReactProp(name = "geoFenceImagePlaceholder")
    fun setGeoFenceImagePlaceholder(view: GeoFenceMapView, placeholder: ReadableMap?) {
        view.setGeoFenceImagePlaceholder(placeholder)
    }

    @ReactProp(name = "geoFenceSize")
    fun setGeoFenceSize(view: GeoFenceMapView, size: ReadableMap) {
        view.setGeoFenceSize(size)
    }

    @ReactProp(name = "toastTitle")
    fun setToastTitle(view: GeoFenceMapView, title: String) {
        view.setToastTitle(title)
    }
}
