/*
 * Registers FriendLocationMarker with React Native as SWRMapFriendLocationMarker, creating one
 * marker per element and forwarding each prop to it. Here only online goes through a setter that
 * rebuilds the icon, while imagePlaceholder and avatar are passed on as raw maps.
 */
package com.dornerel.map

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.dornerel.util.toLatLng

class FriendLocationMarkerManager : ViewGroupManager<FriendLocationMarker>() {

  override fun getName(): String {
    return "SWRMapFriendLocationMarker"
  }

  override fun createViewInstance(reactContext: ThemedReactContext): FriendLocationMarker {
    return FriendLocationMarker(reactContext)
  }

  @ReactProp(name = "imagePlaceholder")
  fun setImagePlaceholder(view: FriendLocationMarker, source: ReadableMap?) {
    view.setImagePlaceholder(source)
  }

  @ReactProp(name = "markerID")
  fun setMarkerID(view: FriendLocationMarker, value: String) {
    view.markerID = value
  }

  @ReactProp(name = "markerPosition")
  fun setMarkerPosition(view: FriendLocationMarker, value: ReadableMap?) {
    // When markerPosition is null, the assignment is skipped and the last position stays.
    if (value != null) {
      view.position = value.toLatLng()
    }
  }

  @ReactProp(name = "zIndex")
  fun setZIndex(view: FriendLocationMarker, value: Double) {
    // The Double from JavaScript is narrowed to Float for the marker.
    view.zIndex = value.toFloat()
  }

  @ReactProp(name = "avatar")
  fun setAvatar(view: FriendLocationMarker, value: ReadableMap?) {
    view.setAvatar(value)
  }

  @ReactProp(name = "online")
  fun setOnline(view: FriendLocationMarker, value: Boolean) {
    view.setOnline(value)
  }
}
