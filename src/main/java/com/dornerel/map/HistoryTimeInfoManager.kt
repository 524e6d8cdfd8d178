/*
 * Registers HistoryTimeInfo with React Native as SWRHistoryTimeInfo and maps JS props onto the
 * view. The range prop feeds setRange, which rebuilds the label icon each time it is set.
 */
package com.dornerel.map

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.dornerel.util.toLatLng

class HistoryTimeInfoManager : ViewGroupManager<HistoryTimeInfo>() {

    override fun getName() = "SWRHistoryTimeInfo"

    override fun createViewInstance(reactContext: ThemedReactContext): HistoryTimeInfo {
        return HistoryTimeInfo(reactContext)
    }

    @ReactProp(name = "markerID")
    fun setMarkerID(view: HistoryTimeInfo, markerID: String) {
        view.markerID = markerID
    }

    @ReactProp(name = "markerPosition")
    fun setMarkerPosition(view: HistoryTimeInfo, map: ReadableMap?) {
        // A null markerPosition is ignored, so the view keeps its last position.
        map?.let {
            view.position = it.toLatLng()
        }
    }

    @ReactProp(name = "range")
    fun setRange(view: HistoryTimeInfo, value: String) {
        // Each call redraws the label, so the label follows every change to range.
        view.setRange(value)
    }

    @ReactProp(name = "zIndex")
    fun setZIndex(view: HistoryTimeInfo, zIndex: Double) {
        // The Double from JS is narrowed to Float for the view's zIndex.
        view.zIndex = zIndex.toFloat()
    }
}
