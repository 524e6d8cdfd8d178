/*
 * Gives JavaScript checks for network location, GPS and network connectivity, plus actions that
 * exit the app and open the GPS settings screen. Each check resolves its promise with null when
 * the condition holds. Otherwise it rejects with code "-1" and an empty message, so callers branch
 * on success or failure rather than on a value.
 */
package com.dornerel.utilmodule

import android.location.LocationManager
import cn.jiguang.plugins.push.JPushModule
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.NetworkUtils
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.dornerel.util.LocationUtils
import org.jetbrains.anko.locationManager

class CustomPermissionModule(reactContext: ReactApplicationContext) :
        ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return "PermissionsModule"
    }

    @ReactMethod
    fun exitApp() {
        AppUtils.exitApp()
    }

    @ReactMethod
    fun locationNetworkPermissionForAndroid(promise: Promise) {
        // The location manager comes from the context held by JPushModule, not from this module's
        // own context.
        val locationManager = JPushModule.reactContext.locationManager
        val networkProvider = LocationManager.NETWORK_PROVIDER
        val isEnabled = locationManager.isProviderEnabled(networkProvider)
        if (isEnabled) {
            promise.resolve(null)
        } else {
            promise.reject("-1", "")
        }
    }

    @ReactMethod
    fun systemGpsPermission(promise: Promise) {
        val isEnabled = LocationUtils.isGpsEnabled()
        if (isEnabled) {
            promise.resolve(null)
        } else {
            promise.reject("-1", "")
        }
    }

    @ReactMethod
    fun toSystemGpsSettingForAndroid() {
        LocationUtils.openGpsSettings()
    }

    @ReactMethod
    fun networkPermission(promise: Promise) {
        val isNetworkConnected = NetworkUtils.isAvailable()
        if (isNetworkConnected) {
            promise.resolve(null)
        } else {
            promise.reject("-1", "")
        }
    }
}
