/*
 * Registers the app's map-related native UI: a fresh list of seventeen view managers for the map,
 * marker and circle components, plus two native modules, AMapLocationModule and SearchModule, each
 * given the React context. MainApplication adds this package to the React Native host, so every
 * listed manager is available to JavaScript under the name it returns.
 */
package com.dornerel.map

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class AMap3DPackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<*, *>> {
        return mutableListOf(
                AMapViewManager(),
                AMapMarkerManager(),
                AUgcMarkerManager(),
                FriendLocationMarkerManager(),
                FriendInfoMarkerManager(),
                AMapCircleManager(),
                GeoFenceMapViewManager(),
                ADeviceMarkerManager(),
                DeviceLocationMarkerManager(),
                AHistoryMarkerMannager(),
                HistoryTimeInfoManager(),
                UgcMapViewManager(),
                FriendProfileMarkerManager(),
                GeoFenceMarkerManger(),
                LocationMarkerManager(),
                ActivityInfoMarkerManager(),
                BaseMarkerManager()
        )
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        return mutableListOf(
                AMapLocationModule(reactContext),
                SearchModule(reactContext)
        )
    }
}
