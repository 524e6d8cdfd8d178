/*
 * Registers DeviceLocationMarker with React Native as SWRMapDeviceLocationMarker and forwards its
 * props to the view. Four props, isDanger, online, battery and iPhone, go to setters that each
 * store the value and reload the image. A change to several of them at once therefore leads to one
 * reload per prop. Marker position and z-index are set directly on the view.
 */
package com.dornerel.map

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.dornerel.util.toLatLng

class DeviceLocationMarkerManager : ViewGroupManager<DeviceLocationMarker>() {

    // View manager settings
    override fun createViewInstance(reactContext: ThemedReactContext): DeviceLocationMarker = DeviceLocationMarker(reactContext)

    override fun getName(): String = "SWRMapDeviceLocationMarker"

    /**
     * Exports "onCallClicked" as a bubbling event: JS handles it as onCallClicked, or as
     * onCallClickedCapture in the capture phase.
     */
    override fun getExportedCustomBubblingEventTypeConstants(): MutableMap<String, Any> = MapBuilder.of("onCallClicked", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onCallClicked", "captured", "onCallClickedCapture")))

    @ReactProp(name = "avatar")
    fun setAvatar(view: DeviceLocationMarker, avatar: ReadableMap?) {
        view.setAvatar(avatar)
    }

    @ReactProp(name = "imagePlaceholder")
    fun setImagePlaceholder(view: DeviceLocationMarker, placeholder: ReadableMap?) {
        view.setImagePlaceholder(placeholder)
    }

    @ReactProp(name = "isDanger")
    fun setIsDanger(view: DeviceLocationMarker, isDanger: Boolean) {
        view.setIsDanger(isDanger)
    }

    @ReactProp(name = "online")
    fun setOnline(view: DeviceLocationMarker, online: Boolean) {
        view.setOnline(online)
    }

    @ReactProp(name = "battery")
    fun setBattery(view: DeviceLocationMarker, battery: Int) {
        view.setBattery(battery)
    }

    @ReactProp(name = "iPhone")
    fun setIPhone(view: DeviceLocationMarker, iPhone: String?) {
        // Passing an empty string, or no number, shows the locked call icon.
        view.setIPhone(iPhone ?: "")
    }

    @ReactProp(name = "markerID")
    fun setMarkerID(view: DeviceLocationMarker, markerID: String) {
        view.markerID = markerID
    }

    @ReactProp(name = "markerPosition")
    fun setMarkerPosition(view: DeviceLocationMarker, position: ReadableMap?) {
        // A null position is ignored, and the marker stays where it was.
        position?.let {
            view.position = it.toLatLng()
        }
    }

    @ReactProp(name = "zIndex")
    fun setZIndex(view: DeviceLocationMarker, zIndex: Double) {
        view.zIndex = zIndex.toFloat()
    }
}
