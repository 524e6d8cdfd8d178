/*
 * Draws a device marker whose icon shows a bitmap inside a rounded frame. The frame's border color
 * and the corner badge are both chosen by the online flag.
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

/**
 * Stores the flag before calling loadImage, so whatever loadImage triggers reads the new online
 * value.
 */
fun ADeviceMarker.setOnline(value: Boolean) {
    online = value
    loadImage()
}

open class ADeviceMarker(context: Context) : AMapMarker(context), AMapOverlay {
    var online: Boolean = false
    var battery: Int = 0

    override fun renderIcon(bitmap: Bitmap) {
        val markerView = View.inflate(context, R.layout.layout_device_marker, null)
        // 拿到marker的view并绑定这个图片
        val ivMarker = markerView.findViewById<RoundedImageView>(R.id.iv_marker)
        val ivCornerIcon = markerView.findViewById<ImageView>(R.id.device_corner_icon)
        val layoutParams = ivMarker.layoutParams

        layoutParams.width = imageWidth
        layoutParams.height = imageHeight
        ivMarker.layoutParams = layoutParams
        val colorString = if (online) "#50E388" else "#BBBBBB"
        ivMarker.setBorderColor(Color.parseColor(colorString))
        ivMarker.setImageBitmap(bitmap)
        ivCornerIcon.setImageResource(if (online) R.mipmap.device_online_corner_icon else R.mipmap.device_offline_corner_icon)
        // The icon is built from the inflated view, with the bitmap sized to imageWidth by
        // imageHeight. If marker is null, nothing is set.
        marker?.setIcon(BitmapDescriptorFactory.fromView(markerView))
    }

}
