/*
 * Exposes ADeviceMarker to JavaScript as SWRDeviceMarker. Each @ReactProp setter copies one prop
 * onto the marker view, either as a plain field or through a delegated call, and the manager
 * declares a direct "onDragged" event. React Native creates one ADeviceMarker per JS element
 * through createViewInstance and calls the setters whenever the matching props change.
 */
package com.dornerel.map

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.dornerel.util.toLatLng

class ADeviceMarkerManager : ViewGroupManager<ADeviceMarker>() {
    override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any> {
        // Maps the native event name onDragged to the JS callback prop of the same name, so an
        // onDragged event dispatched for this view reaches the element's onDragged handler.
        return MapBuilder.of(
                "onDragged", MapBuilder.of("registrationName", "onDragged")
        )
    }

    @ReactProp(name = "infoWindowEnable")
    fun setInfoWindowEnable (view: ADeviceMarker, infoWindowEnable: Boolean) {
        view.markerInfoWindowEnable = infoWindowEnable
    }

    @ReactProp(name = "color")
    fun setColor (view: ADeviceMarker, color: String) {
        view.setColor(color)
    }

    @ReactProp(name = "size")
    fun setSize (view: ADeviceMarker, size: ReadableMap) {
        view.setSize(size)
    }

    /**
     * When the draggable prop is removed, React Native calls this setter with the default false.
     */
    @ReactProp(name = "draggable", defaultBoolean = false)
    fun setDraggable (view: ADeviceMarker, draggable: Boolean) {
        view.draggable = draggable
    }

    @ReactProp(name = "description")
    fun setDescription (view: ADeviceMarker, description: String) {
        view.snippet = description
    }

    @ReactProp(name = "title")
    fun setTitle (view: ADeviceMarker, title: String) {
        view.title = title
    }

    /**
     * 设置头像
     */
    @ReactProp(name = "avatar")
    fun setAvatar (view: ADeviceMarker, avatar: ReadableMap?) {
        view.setAvatar(avatar)
    }

    /**
     * 设置markerID
     * */
    @ReactProp(name="markerID")
    fun setMarkerID(view: ADeviceMarker, markerID: String) {
        view.markerID = markerID
    }
    /*
     * 设置marker占位图
     * */
    @ReactProp(name="imagePlaceholder")
    fun setImagePlaceholder(view: ADeviceMarker, image: ReadableMap?) {
        view.setImagePlaceholder(image)
    }

    /**
     * 设置marker的位置
     * */
    @ReactProp(name="markerPosition")
    fun setMarkerPosition(view: ADeviceMarker, position: ReadableMap?) {
        // A null position, as sent when the prop is cleared, is ignored, which leaves the marker
        // where it was.
        if (position != null) {
            view.position = position.toLatLng();
        }
    }

    /**
     * 设置层级
     */
    @ReactProp(name="zIndex", defaultDouble = 0.0)
    fun setZIndex (view: ADeviceMarker, zIndex: Double) {
        // JS numbers arrive as Double, while the marker stores zIndex as a Float.
        view.zIndex = zIndex.toFloat()
    }

    /**
     * 设置图片
     */
    @ReactProp(name="image")
    fun setLocalImage (view: ADeviceMarker, image: ReadableMap?) {
        view.setImage(image)
    }

    /**
     * 设置在线状态
     */
    @ReactProp(name="online", defaultBoolean = false)
    fun setOnline (view: ADeviceMarker, online: Boolean) {
        // The online value goes through setOnline, unlike battery below, which is only assigned.
        view.setOnline(online)
    }

    /**
     * 设置设备电量
     */
    @ReactProp(name = "battery")
    fun setBattery (view: ADeviceMarker, battery: Int) {
        view.battery = battery
    }

    /**
     * 设置偏置值
     * */
    @ReactProp(name="centerOffset")
    fun setContentOffset (view: ADeviceMarker, centerOffset: ReadableMap) {
        view.setContentOffset(centerOffset)
    }


    override fun getName(): String {
        return "SWRDeviceMarker"
    }

    override fun createViewInstance(reactContext: ThemedReactContext): ADeviceMarker {
        return ADeviceMarker(reactContext)
    }
}
