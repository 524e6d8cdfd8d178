/*
 * Draws a friend's map marker as one bitmap: avatar, nickname and update time on a background that
 * depends on online state. Each setter calls the base loadImage, and renderIcon fills a freshly
 * inflated layout from the stored fields and the given avatar bitmap, then sets it as the marker
 * icon.
 */
package com.dornerel.map

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.github.siyamed.shapeimageview.RoundedImageView
import com.dornerel.util.dpToPx

class FriendInfoMarker(context: Context) : AMapMarker(context) {

    /**
     * Default size is 48dp, converted to pixels for the current screen density. These override the
     * base sizes so the base class uses this marker's own size.
     */
    override var imageWidth: Int = dpToPx(48)
    override var imageHeight: Int = dpToPx(48)

    private var nickName: String = ""
    private var updateTime: String = ""
    private var online: Boolean = true

    fun setIphone(value: String) {
        loadImage()
    }

    /**
     * The field is written before loadImage so that the rebuilt icon reads the new value.
     */
    fun setNickName(value: String) {
        nickName = value
        loadImage()
    }

    fun setOnline(value: Boolean) {
        online = value
        loadImage()
    }

    fun setUpdateTime(value: String) {
        updateTime = value
        loadImage()
    }

    /**
     * Fixed anchor values, the same whatever text or bitmap is shown.
     */
    override fun updateAnchor() {
        anchorX = 0.2137931F
        anchorY = 1F
    }

    override fun renderIcon(resource: Bitmap) {
        val view = View.inflate(context, com.dornerel.R.layout.layout_marker_friend_info, null)
        val imageName = if (online) "user_info_marker" else "user_info_marker_offline"

        // getIdentifier returns 0 when no mipmap has that name, and setBackgroundResource(0)
        // leaves the view with no background.
        val resImage = resources.getIdentifier(imageName, "mipmap", context.packageName)
        val rootView = view.findViewById<LinearLayout>(com.dornerel.R.id.root_view)
        rootView.setBackgroundResource(resImage)
        val ivAvatar = view.findViewById<RoundedImageView>(com.dornerel.R.id.iv_avatar)
        ivAvatar.setImageBitmap(resource)
        val tvNickName = view.findViewById<TextView>(com.dornerel.R.id.tv_nick_name)
        val tvUpdateTime = view.findViewById<TextView>(com.dornerel.R.id.tv_update_time)
        tvNickName.text = nickName
        tvUpdateTime.text = updateTime
        // fromView snapshots the view; while marker is still null, no icon is set.
        marker?.setIcon(BitmapDescriptorFactory.fromView(view))
    }
}
