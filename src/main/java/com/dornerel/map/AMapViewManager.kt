/*
 * Bridges the map view to React Native: it creates the view, exports its direct events and a
 * numbered command list, and routes commands and props to AMapView methods. Commands arrive by
 * index or by name, and both end in the name-based receiveCommand. The index comes from the same
 * commands list that getCommandsMap publishes. React's children are tracked in a per-view list
 * held outside the view, which supplies the indexes and counts, while the view itself only gets
 * addOverlay and removeOverlay calls.
 */
package com.dornerel.map

import android.view.View
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import java.util.WeakHashMap

/**
 * The map view. Its React children (markers, circles) go onto the map as overlays; they are kept
 * apart from the compass and scale views that the map view holds itself, so React's child indexes
 * count only them.
 */
open class AMapViewManager : ViewGroupManager<AMapView>() {
    /**
     * One list of overlay children per map view, in React's order. The map is weak-keyed, so an
     * entry goes once its view is no longer strongly referenced elsewhere.
     */
    private val overlays = WeakHashMap<AMapView, MutableList<View>>()

    /**
     * A command's id is its position in this list: moveToLatLng is 0 and clearOverlays is 5. A
     * subclass that appends to the list keeps these ids unchanged.
     */
    open val commands = listOf("moveToLatLng", "moveToLatLngZoom", "setZoomLevel", "fitPolylinePoints", "fitMarkers", "clearOverlays")

    override fun getName(): String = "SWRMapView"

    override fun createViewInstance(reactContext: ThemedReactContext): AMapView = AMapView(reactContext)

    override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any> {
        val events = MapBuilder.newHashMap<String, Any>()
        // Each event is exported with a registrationName equal to its own name, so the JS prop for
        // onMapZoomed is also called onMapZoomed.
        for (name in listOf("onMapClicked", "onMarkerClicked", "onUserLocationChange", "onRegionChange", "onRegionDidChange", "onMapZoomed", "onMapMoved")) {
            events[name] = MapBuilder.of("registrationName", name)
        }
        return events
    }

    override fun getCommandsMap(): Map<String, Int> = commands.withIndex().associate { it.value to it.index }

    /**
     * Turns the numeric id back into its name and takes the name path. An id outside the list
     * throws IndexOutOfBoundsException.
     */
    override fun receiveCommand(root: AMapView, commandId: Int, args: ReadableArray?) = receiveCommand(root, commands[commandId], args)

    override fun receiveCommand(root: AMapView, commandId: String, args: ReadableArray?) {
        // A name not listed here has no effect. Subclasses handle their extra names before
        // delegating here.
        when (commandId) {
            "moveToLatLng" -> root.moveToLatLng(args)
            "moveToLatLngZoom" -> root.moveToLatLngZoom(args)
            "setZoomLevel" -> root.setZoomLevel(args)
            "fitPolylinePoints" -> root.fitPolylinePoints(args)
            "fitMarkers" -> root.fitMarkers(args)
            "clearOverlays" -> root.clearOverlays()
        }
    }

    override fun onDropViewInstance(view: AMapView) {
        super.onDropViewInstance(view)
        view.onDestroy()
    }

    /**
     * Creates an empty list the first time a view is seen, so a view with no children reports a
     * count of 0.
     */
    private fun overlaysOf(parent: AMapView) = overlays.getOrPut(parent) { mutableListOf() }

    override fun addView(parent: AMapView, child: View, index: Int) {
        // The index counts overlays only, and add throws if it is beyond the current size. The
        // list is updated before the map receives the overlay.
        overlaysOf(parent).add(index, child)
        parent.addOverlay(child)
    }

    override fun removeViewAt(parent: AMapView, index: Int) {
        // removeAt returns the child at that index, and that same view is the one taken off the
        // map.
        parent.removeOverlay(overlaysOf(parent).removeAt(index))
    }

    override fun getChildCount(parent: AMapView): Int = overlaysOf(parent).size

    override fun getChildAt(parent: AMapView, index: Int): View = overlaysOf(parent)[index]

    @ReactProp(name = "locationEnabled")
    fun setLocationEnabled(view: AMapView, enabled: Boolean) {
        view.setLocationEnabled(enabled)
    }

    @ReactProp(name = "compassPosition")
    fun setCompassPosition(view: AMapView, position: ReadableMap?) {
        view.setCompassPosition(position)
    }

    /**
     * With defaultBoolean true, clearing this prop shows the compass again. The other boolean
     * props here, locationEnabled and followUser, fall back to false.
     */
    @ReactProp(name = "compassVisible", defaultBoolean = true)
    fun setCompassVisible(view: AMapView, visible: Boolean) {
        view.setCompassVisible(visible)
    }

    @ReactProp(name = "scalePosition")
    fun setScalePosition(view: AMapView, position: ReadableMap?) {
        view.setScalePosition(position)
    }

    @ReactProp(name = "scaleVisible", defaultBoolean = true)
    fun setScaleVisible(view: AMapView, visible: Boolean) {
        view.setScaleViewVisible(visible)
    }

    @ReactProp(name = "followUser")
    fun setFollowUser(view: AMapView, followUser: Boolean) {
        view.setFollowUser(followUser)
    }

    @ReactProp(name = "polylineCoordinates")
    fun setPolylineCoordinates(view: AMapView, coordinates: ReadableArray) {
        view.setPolylineCoordinates(coordinates)
    }

    @ReactProp(name = "polylineColor")
    fun setPolylineColor(view: AMapView, color: String) {
        view.setPolylineColor(color)
    }

    /**
     * Cleared numeric props arrive as 0.0, ReactProp's default for doubles.
     */
    @ReactProp(name = "polylineStrokeWidth")
    fun setPolylineStrokeWidth(view: AMapView, width: Double) {
        view.setPolylineStrokeWidth(width)
    }

    @ReactProp(name = "polylineZIndex")
    fun setPolylineZIndex(view: AMapView, zIndex: Double) {
        view.setMyPolylineZIndex(zIndex)
    }

    @ReactProp(name = "historyPath")
    fun setHistoryPath(view: AMapView, coordinates: ReadableArray) {
        view.setHistoryPath(coordinates)
    }

    @ReactProp(name = "historyPathColor")
    fun setHistoryPathColor(view: AMapView, color: String) {
        view.setHistoryPathColor(color)
    }

    @ReactProp(name = "historyPathWidth")
    fun setHistoryPathWidth(view: AMapView, width: Double) {
        view.setHistoryPathWidth(width)
    }

    @ReactProp(name = "userLocationImage")
    fun setUserLocationImage(view: AMapView, image: ReadableMap) {
        view.setUserLocationImage(image)
    }

    @ReactProp(name = "insetRect")
    fun setInsetRect(view: AMapView, insetRect: ReadableMap?) {
        view.setInsetRect(insetRect)
    }
}
