/*
 * Draws a marker whose icon is the loaded bitmap, shown in a rounded image view inside the
 * activity_info_marker layout, with the image sized 64dp by 64dp.
 */
package com.dornerel.map

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.github.siyamed.shapeimageview.RoundedImageView
import com.dornerel.R
import com.dornerel.util.dpToPx

class ActivityInfoMarker(context: Context) : AMapMarker(context) {
    /**
     * Default size is 64dp in pixels.
     */
    override var imageWidth: Int = 64.dpToPx()
    override var imageHeight: Int = 64.dpToPx()

    override fun renderIcon(resource: Bitmap) {
        val markerView = View.inflate(context, R.layout.activity_info_marker, null)
        val imageView = markerView.findViewById<RoundedImageView>(R.id.iv_avatar)
        imageView.setImageBitmap(resource)
        // If no map marker exists yet, the safe call skips setting the icon.
        marker?.setIcon(BitmapDescriptorFactory.fromView(markerView))
    }
}
