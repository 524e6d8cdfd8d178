/*
 * Keeps one marker and one circle centered on the camera target. The init block adds both at the
 * initial target using the current style fields, and onCameraMoved moves them with the camera. The
 * other setters pass radius, colors, image and size straight to the circle or the marker.
 */
package com.dornerel.map

import android.content.Context
import android.graphics.Color
import com.amap.api.maps.model.CameraPosition
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap

class GeoFenceMapView(context: Context) : AMapView(context) {

    var aMapMarker: AMapMarker = AMapMarker(context)

    var aMapCircle: AMapCircle = AMapCircle(context)

    var geoFenceID: String = ""

    /**
     * Custom setters act only on later assignments; the initial values reach the circle through
     * init.
     */
    var geoFenceColor: Int = Color.parseColor("#77f48fb1")
        set(value) {
            field = value
            aMapCircle.fillColor = value
        }

    var geoFenceStrokeColor: Int = Color.parseColor("#e91e63")
        set(value) {
            field = value
            aMapCircle.strokeColor = value
        }

    var geoFenceStrokeWidth: Float = 1f
        set(value) {
            field = value
            aMapCircle.strokeWidth = value
        }

    var geoFenceRadius: Double = 0.0
        set(value) {
            field = value
            aMapCircle.radius = value
        }



    /**
     * Runs after the property initializers above, so aMapMarker and aMapCircle already exist.
     * geoFenceID is read only here, so later changes to it do not reach the marker or circle IDs.
     */
    init {
        aMapMarker.markerID = geoFenceID
        aMapMarker.position = map.cameraPosition.target
        aMapMarker.draggable = false
        aMapMarker.markerInfoWindowEnable = false
        aMapMarker.addToMap(map)

        aMapCircle.circleID = geoFenceID
        aMapCircle.center = map.cameraPosition.target
        aMapCircle.radius = geoFenceRadius
        aMapCircle.strokeColor = geoFenceStrokeColor
        aMapCircle.strokeWidth = geoFenceStrokeWidth
        aMapCircle.fillColor = geoFenceColor
        aMapCircle.addToMap(map)

        map.runOnDrawFrame()
    }


    fun updateRadius(radius: ReadableArray?) {
        if (radius != null) {
            // Only the first element is read, and it must exist; this path does not update
            // geoFenceRadius.
            aMapCircle.radius = radius.getDouble(0)
        }
    }


    /**
     * A null camera position leaves both shapes where they are.
     */
    override fun onCameraMoved(cameraPosition: CameraPosition?) {
        if (cameraPosition != null) {
            aMapCircle.center = cameraPosition.target
            aMapMarker.position = cameraPosition.target
        }
    }

    fun setGeoFenceCenterOffset(contentOffset: ReadableMap) {
        aMapMarker.setContentOffset(contentOffset)
    }

    fun setGeoFenceImage(image: ReadableMap?) {
        aMapMarker.setImage(image)
    }

    fun setGeoFenceImagePlaceholder(imagePlaceholder: ReadableMap?) {
        aMapMarker.setImagePlaceholder(imagePlaceholder)
    }

    fun setGeoFenceSize(size: ReadableMap) {
        aMapMarker.setSize(size)
    }

    fun setToastTitle(toastTitle: String) {
        aMapMarker.title = toastTitle
    }

}
