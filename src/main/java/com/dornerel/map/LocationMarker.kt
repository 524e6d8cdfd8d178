/*
 * Map marker that shows a bitmap in a rounded frame, with an optional online or offline corner
 * badge and a danger background for devices. Three flags (isDevice, isDanger, online) are set
 * through setters that each call loadImage. renderIcon inflates a new layout from the current
 * flags and the given bitmap, then sets it as the marker icon.
 */
package com.dornerel.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.github.siyamed.shapeimageview.RoundedImageView
import com.dornerel.R
import com.dornerel.util.dpToPx

class LocationMarker(context: Context) : AMapMarker(context) {

    /**
     * Both sides default to 64 dp.
     */
    override var imageHeight: Int = dpToPx(64)
    override var imageWidth: Int = dpToPx(64)
    private var isDevice = false
    private var isDanger = false
    /**
     * online starts as true, so the online corner icon is chosen until setOnline(false) is called.
     */
    private var online = true

    override fun renderIcon(resource: Bitmap) {
        val markerView = inflate(context, R.layout.layout_location_marker, null)
        val cornerView = markerView.findViewById<ImageView>(R.id.location_corner_icon)
        val cornerIconName = if (online) "device_online_corner_icon" else "device_offline_corner_icon"
        // The corner icon is looked up by name among mipmap resources. getIdentifier returns 0
        // when no resource has that name.
        val resourceID = resources.getIdentifier(cornerIconName, "mipmap", context.packageName)
        cornerView.setImageResource(resourceID)
        val markerIV = markerView.findViewById<RoundedImageView>(R.id.iv_avatar)
        markerIV.setImageBitmap(resource)
        // The badge is hidden for non-devices, even though its icon was still chosen above.
        if (!isDevice) cornerView.visibility = GONE
        updateDangerView(markerView)
        val bitmap = BitmapDescriptorFactory.fromView(markerView)
        marker?.setIcon(bitmap)
    }

    fun setIsDanger(value: Boolean) {
        isDanger = value
        // Each setter calls loadImage once, so setting all three flags runs it three times.
        loadImage()
    }

    fun setIsDevice(value: Boolean) {
        isDevice = value
        loadImage()
    }

    fun setOnline(value: Boolean) {
        online = value
        loadImage()
    }

    private fun updateDangerView(markerView: View) {
        // Danger styling needs both flags. isDanger alone on a non-device gives a transparent
        // background.
        if (isDanger && isDevice) {
            val id = resources.getIdentifier("danger_cricle", "drawable", context.packageName)
            markerView.findViewById<View>(R.id.sos_danger_view).setBackgroundResource(id)
        }else {
            markerView.findViewById<View>(R.id.sos_danger_view).setBackgroundColor(Color.TRANSPARENT)
        }
    }
}
