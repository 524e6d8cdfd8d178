/*
 * Draws a friend's marker as a 64dp avatar on a background chosen by online state. setOnline
 * stores the flag and calls loadImage. renderIcon inflates the layout, sets the background and the
 * given avatar bitmap, and hands the view to the marker as its icon.
 */
package com.dornerel.map

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.github.siyamed.shapeimageview.RoundedImageView
import com.dornerel.util.dpToPx

class FriendLocationMarker(context: Context) : AMapMarker(context) {

    override var imageWidth: Int = dpToPx(64)
    override var imageHeight: Int = dpToPx(64)

    /**
     * Starts true, so the online background is used until setOnline(false) arrives.
     */
    private var online: Boolean = true

    fun setOnline(value: Boolean) {
        online = value
        loadImage()
    }

    override fun renderIcon(resource: Bitmap) {
        val view = View.inflate(context, com.dornerel.R.layout.layout_marker_friend_location, null)
        val imageName = if (online) "friend_location" else "friend_location_offline"

        val resImage = resources.getIdentifier(imageName, "mipmap", context.packageName)
        val rootView = view.findViewById<FrameLayout>(com.dornerel.R.id.root_view)
        rootView.setBackgroundResource(resImage)
        val ivAvatar = view.findViewById<RoundedImageView>(com.dornerel.R.id.iv_avatar)
        ivAvatar.setImageBitmap(resource)
        marker?.setIcon(BitmapDescriptorFactory.fromView(view))
    }
}
