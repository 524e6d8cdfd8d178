/*
 * A non-instantiable holder of location helpers: a companion checks whether the GPS provider is
 * enabled and opens the system location settings, both through the application context from
 * Utils.getApp(). A private LocationListener forwards location and status updates to whatever
 * listener is stored in the shared companion slot.
 */
package com.dornerel.util

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import com.blankj.utilcode.util.Utils

/**
 * 位置工具类
 */
class LocationUtils private constructor() {
    private class MyLocationListener : LocationListener {
        override fun onLocationChanged(location: Location) {
            // Events arriving while mListener is null are dropped.
            if (mListener != null) {
                mListener?.onLocationChanged(location)
            }
        }

        override fun onStatusChanged(
                provider: String,
                status: Int,
                extras: Bundle
        ) {
            if (mListener != null) {
                mListener?.onStatusChanged(provider, status, extras)
            }
        }

        /**
         * Provider enable and disable events are not forwarded.
         */
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    interface OnLocationChangeListener {
        fun onLocationChanged(location: Location)
        fun onStatusChanged(
                provider: String,
                status: Int,
                extras: Bundle
        )
    }

    companion object {

        /**
         * One shared slot; assigning a new listener replaces the previous one for every forwarding
         * call.
         */
        var mListener: OnLocationChangeListener? = null

        /**
         * 判断是gps是否可用
         *
         * @return `true`: 是<br></br>`false`: 否
         */
        fun isGpsEnabled(): Boolean {
            val lm =
                    Utils.getApp().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }

        /**
         * 打开gps设置界面
         */
        fun openGpsSettings() {
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            // FLAG_ACTIVITY_NEW_TASK is needed because the application context is not an activity.
            Utils.getApp().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

    }

    init {
        throw UnsupportedOperationException("u can't instantiate me...")
    }
}
