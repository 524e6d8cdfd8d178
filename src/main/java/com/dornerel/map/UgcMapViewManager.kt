/*
 * Registers the UGC variant of the map view. It has the same events, commands and child handling
 * as the base manager, but it creates UgcMapView instances and adds the props below. No commands
 * are added, so its command ids stay 0 to 5.
 */
package com.dornerel.map

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

/**
 * The UGC map view: the map view's props and commands, plus its centre marker's.
 */
class UgcMapViewManager : AMapViewManager() {
    override fun getName(): String = "SWRUgcMapView"

    override fun createViewInstance(reactContext: ThemedReactContext): AMapView = UgcMapView(reactContext)

    @ReactProp(name = "ugcId")
    fun setUgcId(view: UgcMapView, ugcId: String) {
        view.ugcId = ugcId
    }

    @ReactProp(name = "isShowToast")
    fun setIsShowToast(view: UgcMapView, isShowToast: Boolean) {
        view.setIsShowToast(isShowToast)
    }

    @ReactProp(name = "toastTitle")
    fun setToastTitle(view: UgcMapView, title: String) {
        view.setToastTitle(title)
    }

    @ReactProp(name = "geoFenceImage")
    fun setGeoFenceImage(view: UgcMapView, image: ReadableMap?) {
        view.setGeoFenceImage(image)
    }

    @ReactProp(name = "geoFenceImagePlaceholder")
    fun setGeoFenceImagePlaceholder(view: UgcMapView, placeholder: ReadableMap?) {
        view.setGeoFenceImagePlaceholder(placeholder)
    }
}
