/*
 * Map marker whose icon is a rendered text label. setRange stores the text and rebuilds the icon
 * from a layout view.
 */
package com.dornerel.map

import android.content.Context
import android.view.View
import android.widget.TextView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.dornerel.R

class HistoryTimeInfo(context: Context) : AMapMarker(context) {
    private var rangeText: String = ""

    /**
     * A fresh layout is inflated each time, so the icon shows the latest rangeText. Before
     * setRange runs, the label is empty.
     */
    override fun loadImage() {
        val view = inflate(context, R.layout.history_time_range, null)

        val tvRange = view.findViewById<TextView>(R.id.time_range)
        tvRange.text = rangeText

        // An anchor y of 1.1 puts the marker point just below the icon's bottom edge, so the label
        // sits slightly above the point.
        marker?.setAnchor(0.5f, 1.1f)

        val bitmap = BitmapDescriptorFactory.fromView(view)
        marker?.setIcon(bitmap)
    }

    fun setRange(range:String){
        rangeText = range
        loadImage()
    }
}
