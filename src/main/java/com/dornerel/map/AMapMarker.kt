/*
 * Backs a React Native marker view with an AMap Marker and draws its icon from an image, size,
 * corner radius, border and background colour. Props are held in fields. Once addToMap has created
 * the marker, each field setter also pushes its value to the marker. Image and style setters all
 * end in loadImage, which picks a bitmap source and passes it to renderIcon, which snapshots a
 * styled view onto the marker.
 */
package com.dornerel.map

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import androidx.cardview.widget.CardView
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.blankj.utilcode.util.ImageUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper
import com.facebook.react.views.view.ReactViewGroup
import com.github.siyamed.shapeimageview.RoundedImageView
import com.dornerel.MainApplication
import com.dornerel.R
import com.dornerel.util.dpToPx
import com.dornerel.util.getRealDouble
import com.dornerel.util.getRealString
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

@SuppressLint("ViewConstructor")
open class AMapMarker(context: Context) : ReactViewGroup(context), AMapOverlay {
    /**
     * Null until addToMap runs, so values set earlier are only stored and then handed over through
     * MarkerOptions.
     */
    var marker: Marker? = null

    var zIndex = 0f
        set(value) {
            field = value
            marker?.zIndex = value
        }

    var draggable = false
        set(value) {
            field = value
            marker?.isDraggable = value
        }

    var markerInfoWindowEnable = false
        set(value) {
            field = value
            marker?.setInfoWindowEnable(value)
        }

    /**
     * Not passed through MarkerOptions, so a true value set before addToMap does not open the info
     * window until active is set again.
     */
    var active = false
        set(value) {
            field = value
            if (value) {
                marker?.showInfoWindow()
            } else {
                marker?.hideInfoWindow()
            }
        }

    var markerID = ""

    /**
     * Default used when addToMap runs before any markerPosition prop has arrived.
     */
    var position: LatLng? = LatLng(39.99006, 116.480547)
        set(value) {
            field = value
            marker?.position = value
        }

    var title = ""
        set(value) {
            field = value
            marker?.title = value
        }

    var snippet = ""
        set(value) {
            field = value
            marker?.snippet = value
        }

    open var imageWidth = dpToPx(40)
    open var imageHeight = dpToPx(40)
    /**
     * Set by setSize; once true, width and height in image or avatar maps no longer change the
     * icon size.
     */
    var hasSize = false
    var radius = dpToPx(0)

    var strokeColor = Color.parseColor("#00ffffff")
    var strokeWidth = dpToPx(0)
    var imagePath = ""
    var placeHolderBitmap: Bitmap? = null
    var backGroundColor = Color.parseColor("#00ffffff")

    open var anchorX = 0.5f
    open var anchorY = 1f

    open var offsetX = 0f
    open var offsetY = 0f

    /**
     * The anchor is recomputed first because offsets may have arrived before the final image size.
     * loadImage runs last so renderIcon finds the new marker.
     */
    override fun addToMap(map: AMap) {
        updateAnchor()

        marker = map.addMarker(
            MarkerOptions()
                .anchor(anchorX, anchorY)
                .position(position)
                .draggable(draggable)
                .infoWindowEnable(markerInfoWindowEnable)
                .title(title)
                .snippet(snippet)
                .zIndex(zIndex)
        )
        loadImage()
    }

    /**
     * A path beginning with "/" is read as a resource id ("/123" decodes resource 123). Any other
     * non-empty path is fetched by Glide at imageWidth x imageHeight, with the placeholder shown
     * while it loads, is cleared or fails. An empty path draws only the placeholder, if one
     * exists.
     */
    open fun loadImage() {
        if (imagePath.isNotEmpty()) {
            // A path starting with "/" holds a drawable resource id
            if (imagePath.startsWith("/")) {
                val resourceId = imagePath.substring(1).toInt()
                val bitmap = BitmapFactory.decodeResource(resources, resourceId)
                renderIcon(bitmap)
            } else {
                Glide.with(context).asBitmap().load(this.imagePath)
                    .into(object : CustomTarget<Bitmap>(this.imageWidth, this.imageHeight) {
                        override fun onLoadCleared(placeholder: Drawable?) {
                            placeHolderBitmap?.let(this@AMapMarker::renderIcon)
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            placeHolderBitmap?.let(this@AMapMarker::renderIcon)
                        }

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            renderIcon(resource)
                        }

                        override fun onLoadStarted(placeholder: Drawable?) {
                            placeHolderBitmap?.let(this@AMapMarker::renderIcon)
                        }
                    })
            }
        } else {
            placeHolderBitmap?.let(this::renderIcon)
        }
    }

    override fun remove() {
        marker?.destroy()
    }

    /**
     * Size applies only when setSize has not been called. An http(s) uri is kept as is; any other
     * uri is resolved through ResourceDrawableIdHelper. Unlike setImage, loadImage is posted
     * through doAsync and uiThread, so it runs later on the UI thread.
     */
    fun setAvatar(map: ReadableMap?) {
        if (map == null) return
        val uri = map.getRealString("uri")
        val width = map.getRealDouble("width")
        val height = map.getRealDouble("height")
        if (!hasSize && width != null && height != null) {
            this.imageWidth = dpToPx(width)
            this.imageHeight = dpToPx(height)
        }
        Thread.sleep(10)

        if (uri != null) {
            val result = if (uri.startsWith("http")) {
                uri
            } else {
                ResourceDrawableIdHelper.getInstance().getResourceDrawableUri(MainApplication.instance, uri).path!!
            }
            imagePath = result
            doAsync {
                uiThread {
                    loadImage()
                }
            }
        }
    }

    /**
     * Each style setter stores its value and calls loadImage, so the icon is rebuilt with it.
     */
    fun setColor(color: String) {
        backGroundColor = Color.parseColor(color)
        loadImage()
    }

    /**
     * Measures the anchor from the icon centre. For example, imageWidth 120 and x 30 after dpToPx
     * give anchorX = -30/120 + 0.5 = 0.25. It uses the current size, so a later size reaches the
     * anchor only via updateAnchor.
     */
    fun setContentOffset(map: ReadableMap) {
        offsetX = dpToPx(map.getDouble("x")).toFloat()
        offsetY = dpToPx(map.getDouble("y")).toFloat()
        anchorX = -offsetX / imageWidth + 0.5f
        anchorY = -offsetY / imageHeight + 0.5f
        marker?.setAnchor(anchorX, anchorY)
    }

    /**
     * Zero offsets give bottom centre. Otherwise the anchor is measured from the centre, so
     * offsetY -20 with imageHeight 80 gives 0.75. The result is only stored.
     */
    open fun updateAnchor() {
        if (this.offsetX == 0f && offsetY == 0f) {
            anchorX = 0.5f
            anchorY = 1f
        } else {
            anchorX = -offsetX / imageWidth + 0.5f
            anchorY = -offsetY / imageHeight + 0.5f
        }
    }

    fun setCornerRadius(radiusValue: Double) {
        radius = dpToPx(radiusValue)
        loadImage()
    }

    /**
     * Applies the same size rule and uri resolution as setAvatar, but loadImage runs immediately
     * within this call.
     */
    fun setImage(map: ReadableMap?) {
        if (map == null) return
        var uri = map.getRealString("uri")
        val width = map.getRealDouble("width")
        val height = map.getRealDouble("height")
        if (!hasSize && width != null && height != null) {
            imageWidth = dpToPx(width)
            imageHeight = dpToPx(height)
        }

        if (uri != null) {
            if (!uri.startsWith("http")) {
                uri = ResourceDrawableIdHelper.getInstance().getResourceDrawableUri(MainApplication.instance, uri).path

            }
            imagePath = uri!!
            loadImage()
        }
    }

    /**
     * The uri must resolve to "/" followed by a numeric resource id, or this throws. A null map
     * keeps the current placeholder.
     */
    fun setImagePlaceholder(map: ReadableMap?) {
        if (map == null) return
        val uri = map.getString("uri")!!
        val path = ResourceDrawableIdHelper.getInstance().getResourceDrawableUri(MainApplication.instance, uri).path
        val resID = path!!.substring(1).toInt()
        placeHolderBitmap = ImageUtils.drawable2Bitmap(resources.getDrawable(resID))
        loadImage()
    }

    /**
     * Width and height are required here, and afterwards they override any size given with an
     * image.
     */
    fun setSize(map: ReadableMap) {
        this.hasSize = true
        this.imageWidth = dpToPx(map.getDouble("width"))
        this.imageHeight = dpToPx(map.getDouble("height"))
        loadImage()
    }

    fun setStrokeColor(color: String) {
        strokeColor = Color.parseColor(color)
        loadImage()
    }

    fun setStrokeWidth(strokeWidthValue: Double) {
        strokeWidth = dpToPx(strokeWidthValue)
        loadImage()
    }

    /**
     * Inflates a fresh layout on every call, sizes both the rounded image and its card background,
     * and applies radius, border and colour. It then converts the view into the marker icon;
     * without a marker, nothing is shown.
     */
    open fun renderIcon(resource: Bitmap) {
        val markerView = View.inflate(context, R.layout.layout_marker_common, null)
        val ivMarker = markerView.findViewById<RoundedImageView>(R.id.iv_marker)
        ivMarker.layoutParams.apply {
            width = imageWidth
            height = imageHeight
        }.let {
            ivMarker.layoutParams = it
        }

        ivMarker.apply {
            setRadius(this@AMapMarker.radius)
            setBorderWidth(this@AMapMarker.strokeWidth)
            setBorderColor(this@AMapMarker.strokeColor)
            setImageBitmap(resource)
        }

        val cardBackground = markerView.findViewById<CardView>(R.id.card_background)
        cardBackground.layoutParams.apply {
            width = imageWidth
            height = imageHeight
        }.let {
            cardBackground.layoutParams = it
        }
        cardBackground.radius = radius.toFloat()
        cardBackground.setCardBackgroundColor(backGroundColor)
        marker?.setIcon(BitmapDescriptorFactory.fromView(markerView))
    }
}
