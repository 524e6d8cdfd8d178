/*
 * Draws a device location marker. Every render inflates a fresh layout and fills it with the
 * avatar bitmap, an online or offline background, a battery card, a call button icon and a danger
 * ring. The state lives in private fields. Each setter stores its value and then calls the
 * inherited loadImage, and renderIcon reads all the fields when it builds the icon. Nothing
 * carries over from one render to the next, so the icon depends only on the field values at the
 * moment renderIcon runs.
 */
package com.dornerel.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.github.siyamed.shapeimageview.RoundedImageView
import com.dornerel.R
import com.dornerel.util.dpToPx
import org.jetbrains.anko.backgroundResource

class DeviceLocationMarker(context: Context) : AMapMarker(context) {

    private var isDanger: Boolean = false
    /**
     * Starts at 0, which falls in the low range. A marker that is online but has no battery prop
     * therefore shows the low-battery card at 0%.
     */
    private var battery: Int = 0
    /**
     * Default size is 64dp in pixels.
     */
    override var imageWidth: Int = 64.dpToPx()
    override var imageHeight: Int = 64.dpToPx()
    private var online: Boolean = true
    /**
     * Empty means no phone number. Because empty is the default, the locked call icon shows until
     * a number is set.
     */
    private var iPhone: String = ""

    fun setBattery(battery: Int) {
        this.battery = battery
        loadImage()
    }

    fun setIPhone(iPhone: String) {
        this.iPhone = iPhone
        loadImage()
    }

    fun setIsDanger(isDanger: Boolean) {
        this.isDanger = isDanger
        loadImage()
    }

    fun setOnline(online: Boolean) {
        this.online = online
        loadImage()
    }

    private fun updateFriendIcon(markerView: View) {
        val imageName = if (this.online) "friend_location" else "friend_location_offline"
        val imageID = resources.getIdentifier(imageName, "mipmap", context.packageName)
        val rootView = markerView.findViewById<FrameLayout>(R.id.root_view)
        rootView.backgroundResource = imageID
    }

    private fun setAvatarImage(markerView: View, image: Bitmap) {
        val avatarView = markerView.findViewById<RoundedImageView>(R.id.iv_avatar)
        avatarView.setImageBitmap(image)
    }

    private fun updateBattery(markerView: View) {
        val batteryBar = markerView.findViewById<ImageView>(R.id.battery_process)
        val batteryIcon = markerView.findViewById<ImageView>(R.id.battery_icon)
        // 20 is caught here, so the normal range only takes 21..100. Anything below 0 or above 100
        // hides the card.
        if (battery in 0..20) {
            batteryBar.setImageResource(R.drawable.battery_danger_clip)
            batteryIcon.setImageResource(R.mipmap.icon_battery_low)
            val drawable = batteryBar.drawable
            // Drawable levels run 0..10000, so 15% gives level 1500.
            drawable.level = (battery * 100)
            val batteryText = markerView.findViewById<TextView>(R.id.battery_text)
            batteryText.text = context.getString(R.string.battery_percent, battery)
            markerView.findViewById<CardView>(R.id.battery_view).visibility = View.VISIBLE
        } else if (battery in 20..100) {
            batteryBar.setImageResource(R.drawable.battery_normal_clip)
            batteryIcon.setImageResource(R.mipmap.icon_battery)
            val drawable = batteryBar.drawable
            drawable.level = (battery * 100)
            val batteryText = markerView.findViewById<TextView>(R.id.battery_text)
            batteryText.text = context.getString(R.string.battery_percent, battery)
            markerView.findViewById<CardView>(R.id.battery_view).visibility = View.VISIBLE
        } else {
            markerView.findViewById<CardView>(R.id.battery_view).visibility = View.GONE
        }

        // Runs after the range check, so an offline device never shows the battery card, whatever
        // its level.
        if (!this.online) {
            markerView.findViewById<CardView>(R.id.battery_view).visibility = View.GONE
        }
    }

    private fun updateDangerView(markerView: View) {
        if (isDanger) {
            val imgID = resources.getIdentifier("danger_cricle", "drawable", context.packageName)
            markerView.findViewById<View>(R.id.danger_view).setBackgroundResource(imgID)
        } else {
            markerView.findViewById<View>(R.id.danger_view).setBackgroundColor(Color.TRANSPARENT)
        }
    }

    private fun updateCallButton(markerView: View) {
        val callButton = markerView.findViewById<ImageView>(R.id.sos_call_btn)
        var imgID = resources.getIdentifier("icon_phone", "mipmap", context.packageName)
        // Any non-empty string, even one of blanks, counts as a number and gets the phone icon.
        if (iPhone == "") {
            imgID = resources.getIdentifier("phone_lock", "mipmap", context.packageName)
        }
        callButton.setImageResource(imgID)
    }

    override fun renderIcon(resource: Bitmap) {
        val markerView = View.inflate(context, R.layout.layout_marker_device_location, null)
        updateFriendIcon(markerView)
        setAvatarImage(markerView, resource)
        updateBattery(markerView)
        updateCallButton(markerView)
        updateDangerView(markerView)

        // If the marker has not been created yet, nothing is set.
        marker?.setIcon(BitmapDescriptorFactory.fromView(markerView))
    }
}
