package com.dornerel.map

import android.content.Context
import com.amap.api.maps.model.CameraPosition
import com.facebook.react.bridge.ReadableMap

class UgcMapView(context: Context) : AMapView(context) {
    var ugcId = ""
        set(value) {
            field = value
            aMapMarker.markerID = value
        }
    /**
     * init runs after these initializers, so the marker gets ugcId's initial value. Later changes
     * to ugcId reach it through ugcId's setter.
     */
    var aMapMarker = AMapMarker(context)

    init{
        aMapMarker.markerID = ugcId
        // The marker starts at the camera target and follows it in onCameraMoved, so it stays at
        // the map centre.
        aMapMarker.position = map.cameraPosition.target
        aMapMarker.draggable = false
        aMapMarker.markerInfoWindowEnable = false
        aMapMarker.addToMap(map)
        map.runOnDrawFrame()
    }

    override fun onCameraMoved(cameraPosition: CameraPosition?) {
        cameraPosition?.let {
            aMapMarker.position = cameraPosition.target
        }
    }

    fun setIsShowToast(value: Boolean) {
        // The info window adapter looks the marker up among the registered ones.
        markers[aMapMarker.marker!!.id] = aMapMarker
        aMapMarker.markerInfoWindowEnable = value
        aMapMarker.active = value

    }

    fun setToastTitle(title: String) {
        aMapMarker.title = title
    }

    fun setGeoFenceImagePlaceholder(map: ReadableMap?) {
        aMapMarker.setImagePlaceholder(map)
    }

    fun setGeoFenceImage(map: ReadableMap?) {
        aMapMarker.setImage(map)
    }
}
