/*
 * Registers FriendProfileMarker with React Native as SWRMapFriendProfileMarker and forwards each
 * JavaScript prop to the matching marker member. online and battery go through setters that
 * rebuild the icon, so a change to either redraws the badge and background. The other props assign
 * state or pass maps through.
 */
package com.dornerel.map

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.dornerel.util.toLatLng

class FriendProfileMarkerManager : ViewGroupManager<FriendProfileMarker>() {

  override fun getName(): String {
    return "SWRMapFriendProfileMarker"
  }

  override fun createViewInstance(reactContext: ThemedReactContext): FriendProfileMarker {
    return FriendProfileMarker(reactContext)
  }

  @ReactProp(name = "imagePlaceholder")
  fun setImagePlaceholder(view: FriendProfileMarker, source: ReadableMap?) {
    view.setImagePlaceholder(source)
  }

  @ReactProp(name = "markerID")
  fun setMarkerID(view: FriendProfileMarker, value: String) {
    view.markerID = value
  }

  @ReactProp(name = "markerPosition")
  fun setMarkerPosition(view: FriendProfileMarker, value: ReadableMap?) {
    // A null markerPosition leaves the current position unchanged.
    if (value != null) {
      view.position = value.toLatLng()
    }
  }

  @ReactProp(name = "zIndex")
  fun setZIndex(view: FriendProfileMarker, value: Double) {
    view.zIndex = value.toFloat()
  }

  @ReactProp(name = "avatar")
  fun setAvatar(view: FriendProfileMarker, value: ReadableMap?) {
    view.setAvatar(value)
  }

  @ReactProp(name = "online")
  fun setOnline(view: FriendProfileMarker, value: Boolean) {
    view.setOnline(value)
  }

  @ReactProp(name = "battery")
  fun setBattery(view: FriendProfileMarker, value: Int) {
    // The value reaches the marker unchecked; out-of-range numbers hide the badge there rather
    // than failing here.
    view.setBattery(value)
  }
}
