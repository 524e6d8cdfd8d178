/*
 * Wraps an AMap location client as a React Native module named LocationModule. The client is
 * configured once at construction to report every 2000 ms in Hight_Accuracy mode, with this module
 * as its listener. JS starts and stops updates. Each fix arrives in onLocationChanged and goes to
 * JS as an uploadLocationInfo event, and the client is destroyed with the React instance.
 */
package com.dornerel.map

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.dornerel.util.sendEventToJs

class AMapLocationModule(var context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context), AMapLocationListener {

    val option = AMapLocationClientOption()
    var client: AMapLocationClient = AMapLocationClient(context)

    override fun getName(): String {
        return "LocationModule"
    }

    /**
     * Runs after option and client are initialised, because they are declared above it, so both
     * exist when the option is applied and the listener attached.
     */
    init {
        option.setInterval(2000)
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        client.setLocationOption(option)
        client.setLocationListener(this)
    }

    @ReactMethod
    fun startUpdatingLocation() {
        client.startLocation()
    }

    @ReactMethod
    fun stopUpdatingLocation() {
        client.stopLocation()
    }

    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
        client.onDestroy()
    }

    /**
     * 定位结果回调时调用
     */
    @Instrumented
    override fun onLocationChanged(location: AMapLocation?) {
        VdsAgent.onLocationChanged(this, location)
        location?.run {
            val paramsMap: WritableMap = Arguments.createMap()
            // A nonzero errorCode skips every field, so JS still gets the event but with an empty
            // map; a null location sends nothing at all.
            if (errorCode == 0) {
                paramsMap.putDouble("latitude", latitude)
                paramsMap.putDouble("longitude", longitude)

                // Every occurrence of the literal 靠近 is removed from the address before it is
                // sent.
                paramsMap.putString("address", address.replace("靠近", ""))
                paramsMap.putString("poiName", poiName)
                paramsMap.putString("country", country)
                paramsMap.putString("province", province)
                paramsMap.putString("city", city)
                paramsMap.putString("cityCode", cityCode)
            }
            context.sendEventToJs("uploadLocationInfo", paramsMap)
        }
    }
}
