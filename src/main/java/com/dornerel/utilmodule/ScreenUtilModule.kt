/*
 * Reports screen measurements in pixels to JavaScript: the full display height, the height
 * available to the app, and the navigation bar height. Each exposed method takes a promise and
 * resolves it with the result of a private helper. Two exposed methods share names with their
 * helpers, and Kotlin picks the no-argument helper by its parameter list.
 */
package com.dornerel.utilmodule

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class ScreenUtilModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    var reactContext = reactContext

    override fun getName() = "ScreenUtilModule"

    @ReactMethod
    fun getRealScreenHeight(promise: Promise) {
        promise.resolve(getRealScreenHeight())
    }

    @ReactMethod
    fun getScreenHeight(promise: Promise) {
        promise.resolve(getScreenHeight())
    }

    @ReactMethod
    fun getVirtualBarHeight(promise: Promise) {
        promise.resolve(getNavigationBarHeight())
    }

    private fun getNavigationBarHeight(): Int {
        val resources = reactContext.resources
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the system has no such dimension, and that is reported as a
        // height of 0.
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    private fun getRealScreenHeight(): Int {
        val wm = reactContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val displayMetrics = DisplayMetrics()
        // getRealMetrics measures the whole display, including areas taken by system decorations,
        // while getMetrics below can report a smaller height.
        display.getRealMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }

    private fun getScreenHeight(): Int {
        val wm = reactContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val displayMetrics = DisplayMetrics()
        display.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }
}
