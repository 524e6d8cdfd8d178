package com.dornerel.map

import android.content.Context
import com.amap.api.maps.model.CameraPosition
import com.facebook.react.bridge.ReadableMap

class UgcMapView(context: Context) : AMapView(context) {
    var ugcId = ""
        set(value) {
            field = value
            aMapMarker.setMarkerID(value)
        }
    /**
     * init runs after these initializers, so the marker gets ugcId's initial value. Later changes
     * to ugcId reach it through ugcId's setter.
     */
    var aMapMarker = AMapMarker(context)

    init{
        aMapMarker.setMarkerID(ugcId)
        // The marker starts at the camera target and follows it in onCameraMoved, so it stays at
        // the map centre.
        aMapMarker.setPosition(map.cameraPosition.target)
        aMapMarker.setDraggable(false)
        aMapMarker.setMarkerInfoWindowEnable(false)
        aMapMarker.addToMap(map)
        map.runOnDrawFrame()
    }

    override fun onCameraMoved(cameraPosition: CameraPosition?) {
        cameraPosition?.let {
            aMapMarker.setPosition(cameraPosition.target)
        }
    }

    fun setIsShowToast(value: Boolean) {
        // The info window adapter looks the marker up among the registered ones.
        markers[aMapMarker.getMarker()!!.id] = aMapMarker
        aMapMarker.setMarkerInfoWindowEnable(value)
        aMapMarker.active = value

    }

    fun setToastTitle(title: String) {
        aMapMarker.setTitle(title)
    }

    fun setGeoFenceImagePlaceholder(map: ReadableMap?) {
        aMapMarker.setImagePlaceholder(map)
    }

    fun setGeoFenceImage(map: ReadableMap?) {
        aMapMarker.setImage(map)
    }
}
