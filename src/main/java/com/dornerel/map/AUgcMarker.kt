/*
 * Draws a map marker whose icon is a layout holding the loaded image and an optional count badge
 * in its corner. The count lives in quantity. setQuantity stores it and then calls the inherited
 * loadImage. renderIcon reads it each time it builds an icon, so the badge follows the last count
 * stored before rendering.
 */
package com.dornerel.map

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.dornerel.R

open class AUgcMarker(context: Context) : AMapMarker(context) {
    private var quantity: Int = 1

    override fun renderIcon(resource: Bitmap) {
        val markerView = View.inflate(context, R.layout.ugc_info_marker, null)
        val imageView = markerView.findViewById<ImageView>(R.id.ugc_icon)
        imageView.setImageBitmap(resource)
        applyCornerBadge(markerView)
        marker?.setIcon(BitmapDescriptorFactory.fromView(markerView))
    }

    fun setQuantity(quantity: Int) {
        this.quantity = quantity
        loadImage()
    }

    private fun applyCornerBadge(markerView: View) {
        val cornerView = markerView.findViewById<RelativeLayout>(R.id.corner_view)
        // Counts of 1 or less, including zero and negatives, hide the badge entirely.
        if (quantity <= 1) {
            cornerView.visibility = View.GONE
            return
        }

        val cornerImageView = markerView.findViewById<ImageView>(R.id.corner_image_view)
        val cornerValueText = markerView.findViewById<TextView>(R.id.corner_value)
        cornerView.visibility = View.VISIBLE
        // For example, 7 shows "7" and 150 shows "99+". The background switches to the long image
        // from 11 upward, so 10 still uses the short one.
        val cornerText = if (quantity > 99) "99+" else quantity.toString()
        cornerValueText.text = cornerText
        val imgName = if (this.quantity > 10) "number_corner_long" else "number_corner_short"
        val imgID = resources.getIdentifier(imgName, "mipmap", context.packageName)
        cornerImageView.setImageResource(imgID)
    }
}
