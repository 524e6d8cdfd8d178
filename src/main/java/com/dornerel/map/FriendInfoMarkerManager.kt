/*
 * Exposes FriendInfoMarker to React Native as SWRMapFriendInfoMarker. createViewInstance makes one
 * marker per element, and each @ReactProp setter forwards one JavaScript prop to it. Nickname,
 * online, update time and iPhone go through marker setters that rebuild the icon, so a change to
 * any of them redraws it. markerID, position and zIndex are plain assignments.
 */
package com.dornerel.map

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.dornerel.util.toLatLng

class FriendInfoMarkerManager : ViewGroupManager<FriendInfoMarker>() {

  override fun getName(): String {
    return "SWRMapFriendInfoMarker"
  }

  override fun createViewInstance(reactContext: ThemedReactContext): FriendInfoMarker {
    return FriendInfoMarker(reactContext)
  }

  @ReactProp(name = "imagePlaceholder")
  fun setImagePlaceholder(view: FriendInfoMarker, source: ReadableMap?) {
    view.setImagePlaceholder(source)
  }

  @ReactProp(name = "markerID")
  fun setMarkerID(view: FriendInfoMarker, value: String) {
    view.markerID = value
  }

  @ReactProp(name = "markerPosition")
  fun setMarkerPosition(view: FriendInfoMarker, value: ReadableMap?) {
    // A null position is ignored, so the marker keeps its previous position.
    if (value != null) {
      view.position = value.toLatLng()
    }
  }

  @ReactProp(name = "zIndex")
  fun setZIndex(view: FriendInfoMarker, value: Double) {
    // React Native delivers numbers as Double, and the marker takes a Float.
    view.zIndex = value.toFloat()
  }

  @ReactProp(name = "avatar")
  fun setAvatar(view: FriendInfoMarker, value: ReadableMap?) {
    view.setAvatar(value)
  }

  @ReactProp(name = "iPhone")
  fun setiPhone(view: FriendInfoMarker, value: String) {
    view.setIphone(value)
  }

  @ReactProp(name = "nickName")
  fun setNickName(view: FriendInfoMarker, value: String) {
    view.setNickName(value)
  }

  @ReactProp(name = "online")
  fun setOnline(view: FriendInfoMarker, value: Boolean) {
    view.setOnline(value)
  }

  @ReactProp(name = "updateTime")
  fun setUpdateTime(view: FriendInfoMarker, value: String) {
    view.setUpdateTime(value)
  }
}
