/*
 * Draws a trail-replay marker as two concentric colored shapes. Its icon is rebuilt in loadImage
 * from markerSize, borderSize and the two colors.
 */
package com.dornerel.map

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView

import com.amap.api.maps.model.BitmapDescriptorFactory
import com.dornerel.R
import com.dornerel.util.dpToPx

/**
 *  轨迹回放的marker
 */
class AHistoryMarker(context: Context) : AMapMarker(context) {
    var markerSize = 0.0f
    var borderSize = 0.0f
    var markerColor = Color.parseColor("#FFFFFF")
    var borderColor = Color.parseColor("#FFFFFF")

    override fun loadImage() {
        val markerView = View.inflate(context, R.layout.history_marker, null)
        val markerInner = markerView.findViewById<ImageView>(R.id.markerInner)
        val markerOuter = markerView.findViewById<ImageView>(R.id.markerOuter)
        // The layout's ImageViews must hold GradientDrawable shapes, otherwise these casts throw
        // ClassCastException.
        val markerInnerDrawable = markerInner.drawable as GradientDrawable
        val markerOuterDrawable = markerOuter.drawable as GradientDrawable
        // The outer shape spans markerSize dp and the inner one spans markerSize minus twice
        // borderSize, so the visible ring is borderSize wide. For example, 12 and 2 give an 8 dp
        // inner shape.
        markerOuter.layoutParams.width = dpToPx(markerSize);
        markerOuter.layoutParams.height = dpToPx(markerSize);
        markerInner.layoutParams.height = dpToPx(markerSize - (borderSize * 2));
        markerInner.layoutParams.width = dpToPx(markerSize - (borderSize * 2));
        markerInnerDrawable.setColor(markerColor)
        markerOuterDrawable.setColor(borderColor)
        // Anchors the icon's center on the marker position.
        marker?.setAnchor(0.5f, 0.5f)
        marker?.setIcon(BitmapDescriptorFactory.fromView(markerView))
    }
}
