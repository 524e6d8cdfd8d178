/*
 * Extension helpers that move coordinates between React Native bridge maps and AMap LatLng values,
 * convert density-independent units to pixels using the system display density, emit device events
 * to JavaScript, and read optional map keys as null when absent. Each dpToPx variant routes
 * through one of the three dp properties, so all share the same truncating rule.
 */
package com.dornerel.util

import android.content.res.Resources
import com.amap.api.maps.model.LatLng
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

fun ReadableMap.toLatLng(): LatLng {
    return LatLng(getDouble("latitude"), getDouble("longitude"))
}

fun ReadableArray.toLatLngList(): java.util.ArrayList<LatLng> {
    // Every element must be a map holding latitude and longitude; a null element makes the !!
    // throw.
    return ArrayList((0 until this.size()).map {
        this.getMap(it)!!.toLatLng()
    })
}

fun LatLng.toWritableMap(): WritableMap {
    return Arguments.createMap().apply {
        putDouble("latitude", this@toWritableMap.latitude)
        putDouble("longitude", this@toWritableMap.longitude)
    }
}

/**
 * Multiplies by density and truncates toward zero: with density 2.75, 10.5 gives 28.875 and
 * returns 28.
 */
val Float.dp: Int get() = (this * Resources.getSystem().displayMetrics.density).toInt()

val Int.dp: Int get() = (this * Resources.getSystem().displayMetrics.density).toInt()

val Double.dp: Int get() = (this * Resources.getSystem().displayMetrics.density).toInt()

fun Int.dpToPx(): Int = dp

fun Double.dpToPx(): Int = dp

/**
 * Yields a whole-number Float, since it converts the already truncated Int.
 */
val Float.dpToPx: Float get() = dp.toFloat()

@JvmName("dpToPxOfInt")
fun dpToPx(value: Int): Int = value.dp

@JvmName("dpToPxOfDouble")
fun dpToPx(value: Double): Int = value.dp

@JvmName("dpToPxOfFloat")
fun dpToPx(value: Float): Int = value.dp

fun ReactContext.sendEventToJs(eventName: String, map: WritableMap?) {
    this.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, map)
}

@JvmName("sendEventToJsFrom")
fun sendEventToJs(context: ReactContext, eventName: String, map: WritableMap?) = context.sendEventToJs(eventName, map)

/** 安全地获取双精度 */
fun ReadableMap.getRealDouble(key: String): Double? {
    return if (hasKey(key)) getDouble(key) else null
}


/** 安全地获取 Map */
fun ReadableMap.getRealMap(key: String): ReadableMap? {
    return if (hasKey(key)) getMap(key) else null
}


/** 安全地获取字符串 */
fun ReadableMap.getRealString(key: String): String? {
    return if (hasKey(key)) getString(key) else null
}
