/*
 * Overrides loadImage so the marker icon is its title drawn in a layout instead of a loaded image;
 * setMarkerTitle triggers that redraw.
 */
package com.dornerel.map

import android.content.Context
import android.view.View
import android.widget.TextView
import com.amap.api.maps.model.BitmapDescriptorFactory

class GeoFenceMarker(context: Context) : AMapMarker(context) {

    override fun loadImage() {
        val view = View.inflate(context, com.dornerel.R.layout.geofence_marker_layout, null)
        val title = view.findViewById<TextView>(com.dornerel.R.id.tv_title)
        title.text = this.title
        // While marker is null, neither line has any effect.
        marker?.isInfoWindowEnable = false
        marker?.setIcon(BitmapDescriptorFactory.fromView(view))
    }

    fun setMarkerTitle(markerTitle: String) {
        // The title is set before loadImage, because loadImage reads title.
        title = markerTitle
        loadImage()
    }
}
