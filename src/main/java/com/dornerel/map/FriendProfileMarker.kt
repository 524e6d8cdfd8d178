/*
 * Draws a friend's marker with an avatar, an online-dependent background and a battery badge.
 * setOnline and setBattery store their value and call loadImage. renderIcon builds the view from
 * both fields, picks the battery drawables by range and sets the snapshot as the marker icon.
 */
package com.dornerel.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.github.siyamed.shapeimageview.RoundedImageView
import com.dornerel.util.dpToPx

class FriendProfileMarker(context: Context) : AMapMarker(context) {

    override var imageWidth: Int = dpToPx(64)
    override var imageHeight: Int = dpToPx(64)

    private var online: Boolean = true
    /**
     * Starts at 0, which falls in the low range, so while online a 0% badge shows until setBattery
     * is called.
     */
    private var battery: Int = 0

    fun setOnline(value: Boolean) {
        online = value
        loadImage()
    }

    fun setBattery(value: Int) {
        battery = value
        loadImage()
    }

    override fun renderIcon(resource: Bitmap) {
        val view = View.inflate(context, com.dornerel.R.layout.layout_marker_friend_profile, null)
        val imageName = if (online) "friend_location" else "friend_location_offline"

        val resImage = resources.getIdentifier(imageName, "mipmap", context.packageName)
        val rootView = view.findViewById<FrameLayout>(com.dornerel.R.id.root_view)
        rootView.setBackgroundResource(resImage)
        val ivAvatar = view.findViewById<RoundedImageView>(com.dornerel.R.id.iv_avatar)
        ivAvatar.setImageBitmap(resource)
        val pro = view.findViewById<ImageView>(com.dornerel.R.id.battery_process)
        val icon = view.findViewById<ImageView>(com.dornerel.R.id.battery_icon)
        // 0 to 20 inclusive uses the danger drawables and 21 to 100 the normal ones. Any other
        // value, such as -1 or 101, hides the badge.
        if (0 <= battery && 20 >= battery) {
            pro.setImageResource(com.dornerel.R.drawable.battery_danger_clip)
            icon.setImageResource(com.dornerel.R.mipmap.icon_battery_low)
            val drawable: Drawable = pro.drawable
            // battery * 100 maps 0–100 onto the Drawable level range 0–10000, so 15 becomes 1500
            // and 100 becomes 10000.
            drawable.level = (battery * 100)
            val batteryText: TextView = view.findViewById(com.dornerel.R.id.battery_text)
            // The battery_percent string is formatted with the raw integer, such as 15.
            batteryText.text = context.getString(com.dornerel.R.string.battery_percent, battery)
            view.findViewById<CardView>(com.dornerel.R.id.battery_view).visibility = View.VISIBLE
        } else if (20 < battery && 100 >= battery) {
            pro.setImageResource(com.dornerel.R.drawable.battery_normal_clip)
            icon.setImageResource(com.dornerel.R.mipmap.icon_battery)
            val drawable: Drawable = pro.drawable
            drawable.level = (battery * 100)
            val batteryText: TextView = view.findViewById(com.dornerel.R.id.battery_text)
            batteryText.text = context.getString(com.dornerel.R.string.battery_percent, battery)
            view.findViewById<CardView>(com.dornerel.R.id.battery_view).visibility = View.VISIBLE
        } else {
            view.findViewById<CardView>(com.dornerel.R.id.battery_view).visibility = View.GONE
        }

        // Runs after the range branches, so an offline friend never shows the badge, whatever the
        // battery value.
        if (!online) {
            view.findViewById<CardView>(com.dornerel.R.id.battery_view).visibility = View.GONE
        }
        marker?.setIcon(BitmapDescriptorFactory.fromView(view))
    }
}
