/*
 * Wraps an AMap texture map as a React Native view. Construction creates the map, turns off the
 * built-in controls in favour of its own compass and scale views, and wires map callbacks that
 * turn clicks, drags, location fixes and camera changes into events sent through RCTEventEmitter.
 * Camera changes pass through a fixed sequence: updateZoomLevel and updateLatLng set change flags,
 * the emit methods read them, and the finish callback reports and clears them. Markers and circles
 * added as child overlays are kept in maps that the click, drag and info-window callbacks look up.
 * One polyline slot is shared by plain and history paths, and every style setter redraws it.
 */
package com.dornerel.map

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapOptions
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.maps.utils.overlay.MovingPointOverlay
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper
import com.dornerel.R
import com.dornerel.util.CircleTask
import com.dornerel.util.LocationUtils
import com.dornerel.util.dpToPx
import com.dornerel.util.toLatLngList
import com.dornerel.util.toWritableMap
import androidx.core.content.ContextCompat
import java.util.HashMap
import java.util.Timer

open class AMapView(context: Context) : TextureMapView(context) {
    /**
     * The cast requires the view to be created with a ThemedReactContext; any other Context throws
     * ClassCastException during construction.
     */
    open val eventEmitter: RCTEventEmitter = (context as ThemedReactContext).getJSModule(RCTEventEmitter::class.java)

    /**
     * Keyed by the id of the AMap Marker, not by markerID, because the map callbacks only receive
     * the AMap Marker; entries are added by addOverlay and dropped by removeOverlay.
     */
    open val markers = HashMap<String, AMapMarker>()
    /**
     * Keyed by each circle's circleID.
     */
    open val circles = HashMap<String, AMapCircle>()
    /**
     * Together with DEFAULT_LONGITUDE, this marks latLng as unset: while latLng still equals this
     * pair, updateLatLng only records the camera target without flagging a move.
     */
    val DEFAULT_LATITUDE = -200.0
    val DEFAULT_LONGITUDE = -200.0

    /**
     * Compass and scale sizes and margins are in dp and go through dpToPx when the layout params
     * are built. Both views sit at the bottom-left, and the compass's bottom margin of 92 keeps it
     * above the scale bar, whose top edge is at 20 + 20 = 40 dp.
     */
    val DEFAULT_COMPASS_WIDTH = 40
    val DEFAULT_COMPASS_HEIGHT = 40
    val DEFAULT_COMPASS_BOTTOM_MARGIN = 92
    val DEFAULT_COMPASS_LEFT_MARGIN = 12

    val DEFAULT_SCALE_WIDTH = 80
    val DEFAULT_SCALE_HEIGHT = 20
    val DEFAULT_SCALE_BOTTOM_MARGIN = 20
    val DEFAULT_SCALE_LEFT_MARGIN = 12

    open val compassView: ImageView = ImageView(context)
    open val scaleView: MapScaleView = MapScaleView(context)

    /**
     * Built on first use, by setLocationEnabled or by a non-empty imagePath in
     * updateUserLocationImage, and reused after that. Later icon changes mutate this same object
     * and are reapplied with setMyLocationStyle. The fill and stroke colours have zero alpha, so
     * the accuracy radius draws nothing.
     */
    open val locationStyle: MyLocationStyle by lazy {
        val style = MyLocationStyle()
        val locationView = inflate(context, R.layout.user_location, null)
        style.myLocationType(5) // 设置自定义定位蓝点
        style.myLocationIcon(BitmapDescriptorFactory.fromView(locationView))
        style.radiusFillColor(Color.argb(0, 0, 0, 0))
        style.strokeColor(Color.argb(0, 0, 0, 0))
        style
    }

    var currentPolyline: Polyline? = null
    var movingMarker: Marker? = null

    /**
     * Replaced on each location fix; the previous task is cancelled first, so only the newest one
     * is left scheduled on timer.
     */
    private var locationTask: CircleTask? = null
    private var locationCircle: Circle? = null
    private var timer: Timer? = null
    /**
     * Radius last given to locationCircle: the map's scalePerPixel times 24.
     */
    private var circleRadius = 0.0

    /**
     * -1 means no zoom has been recorded yet; updateZoomLevel stores the first camera zoom without
     * flagging a zoom.
     */
    open var zoomLevel: Float = -1.0f
    private var latLngChanged = false
    private var zoomed = false
    /**
     * Set to true by a touch move on the map, and set back to false after a marker click, a drag
     * end or a camera-change finish. The byUser value sent with onMapZoomed and onMapMoved
     * therefore tells whether a drag happened during that camera change.
     */
    open var byUser = false
    /**
     * Compass angle reached by the last rotation; the next rotation starts from it, so the needle
     * turns on from where it stopped.
     */
    open var lastBearing = 0.0f

    open lateinit var rotateAnimation: RotateAnimation

    var locationIconWidth: Int = 40.dpToPx()
    var locationIconHeight: Int = 40.dpToPx()

    /**
     * Padding in pixels used by fitPolylinePoints and fitMarkers; setInsetRect sets it from dp
     * values.
     */
    var insetTop: Int = 0.dpToPx()
    var insetBottom: Int = 0.dpToPx()
    var insetLeft: Int = 0.dpToPx()
    var insetRight: Int = 0.dpToPx()

    open var latLng: LatLng = LatLng(DEFAULT_LATITUDE, DEFAULT_LONGITUDE)
    private var firstCenterUserLocation: Boolean = true

    /**
     * Shared by buildPolylineOptions and buildHistoryPathOptions, so a plain polyline and a
     * history path always show the same points.
     */
    var polylinePoints: List<LatLng> = emptyList()

    // polyline
    var polylineColor: Int = Color.parseColor("#FF000000")
    var polylineStrokeWidth: Int = 2.dpToPx()
    var polylineZIndex: Double = 1.0

    // history path
    var historyPathColor: Int = Color.parseColor("#FF000000")
    var historyPathWidth: Int = 5.dpToPx()

    private var historyPoints: MutableList<LatLng> = mutableListOf()
    /**
     * Starting camera centre and the target of centerOnUserLocation; each accepted location fix
     * overwrites it.
     */
    var currentUserLocation: LatLng = LatLng(39.909187, 116.397451)

    // 自定义定位蓝点
    var imagePath: String = ""

    init {
        // Created before any location fix so that startLocationTimer can schedule on it; onDestroy
        // cancels it.
        timer = Timer()

        // Called before the settings and listeners below, all of which go through map.
        onCreate(null)

        // The built-in zoom, compass and scale controls are turned off. initCompass and
        // initScaleView add replacements that follow the camera through updateCompassRotation and
        // updateScale.
        map.uiSettings.setZoomControlsEnabled(false)
        map.uiSettings.isCompassEnabled = false
        map.uiSettings.isScaleControlsEnabled = false

        map.uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT) // Logo靠右

        initCompass()
        initScaleView()

        // With the initial empty imagePath this changes nothing; the icon comes from
        // locationStyle.
        updateUserLocationImage()

        map.setInfoWindowAdapter(object : AMap.InfoWindowAdapter {
            override fun getInfoWindow(marker: Marker): View {
                val markerContent = inflate(context, R.layout.layout_default_info_window, null)
                // The tapped marker must be registered in markers under its AMap id; the !! throws
                // for any marker put on the map without addOverlay.
                val aMapMarker = markers[marker.id]!!
                val tvTitle = markerContent.findViewById<TextView>(R.id.tv_title)
                tvTitle.text = aMapMarker.title
                return markerContent
            }

            override fun getInfoContents(marker: Marker): View? {
                return null
            }

        })
        // A tap on the bare map sets active to false on every registered marker, then reports the
        // tapped coordinate as onMapClicked.
        map.setOnMapClickListener { location ->
            for (marker in markers.values) {
                marker.active = false
            }

            val data = Arguments.createMap()
            data.putMap("location", location.toWritableMap())
            sendEvent(id, "onMapClicked", data)
        }
        // 定位成功
        map.setOnMyLocationChangeListener { location ->
            if (locationTask != null) {
                locationTask?.cancel()
                locationTask = null
            }
            // 没有权限则返回
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || !LocationUtils.isGpsEnabled()) {
                // Without fine-location permission, or when GPS is switched off, the fix is
                // dropped: no stored location, circle or event.
                return@setOnMyLocationChangeListener
            }
            currentUserLocation = LatLng(location.latitude, location.longitude)
            // Only the first accepted fix moves the camera. The flag is then cleared, so later
            // fixes leave the camera alone unless centerOnUserLocation or setFollowUser is called.
            if (this.isFirstCenterUserLocation()) {
                centerOnUserLocation()
                setFirstCenterUserLocation(false)
            }
            val data = Arguments.createMap()
            val latLng = LatLng(location.latitude, location.longitude)
            val writableMap = latLng.toWritableMap()

            // The circle is sized as scalePerPixel times 24 at the zoom current when it is
            // created; for example, a scalePerPixel of 2.5 gives a radius of 60. Later fixes reuse
            // this circle.
            if (locationCircle == null) {
                circleRadius = (map.scalePerPixel * 24).toDouble()
                locationCircle = map.addCircle(CircleOptions().center(latLng)
                        .fillColor(Color.argb(90, 192, 231, 255)).radius(circleRadius)
                        .strokeColor(Color.argb(90, 192, 231, 255))
                        .strokeWidth(0f))
            } else {
                // The radius is recomputed from the current scale only when the circle's radius
                // differs from circleRadius; otherwise the existing radius is kept, even after a
                // zoom.
                if (locationCircle?.radius != circleRadius) {
                    circleRadius = (map.scalePerPixel * 24).toDouble()
                    locationCircle!!.radius = circleRadius
                }
                locationCircle!!.center = latLng
            }
            // A new CircleTask for this circle, built with 3000, replaces the cancelled one.
            // startLocationTimer runs it at once and then every 30 ms.
            locationTask = CircleTask(locationCircle!!, 3000)
            startLocationTimer()

            data.putMap("location", writableMap)
            sendEvent(id, "onUserLocationChange", data)
        }
        map.setOnMarkerClickListener { marker ->

            byUser = false
            // Unregistered markers are skipped here, and markerID is then null in the event.
            markers[marker.id]?.active = true

            val data = Arguments.createMap()
            data.putMap("location", marker.position.toWritableMap())
            data.putString("markerID", markers[marker.id]?.markerID)

            sendEvent(id, "onMarkerClicked", data)

            // Returning true marks the click as handled by this listener.
            true
        }
        map.setOnMarkerDragListener(object : AMap.OnMarkerDragListener {
            override fun onMarkerDragStart(marker: Marker) {
            }

            override fun onMarkerDrag(marker: Marker) {

            }

            override fun onMarkerDragEnd(marker: Marker) {

                val data = Arguments.createMap()
                data.putMap("location", marker.position.toWritableMap())
                data.putString("markerID", markers[marker.id]?.markerID)

                // The event goes to the AMapMarker view's own id, not the map's id. The !!
                // requires the dragged marker to be registered in markers.
                sendEvent(markers[marker.id]!!.id, "onDragged", data)
                byUser = false
            }
        })
        map.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(position: CameraPosition?) {

                // The order matters: updateZoomLevel and updateLatLng must set their flags before
                // emitRegionChange reads latLngChanged in the same call.
                updateZoomLevel(position)
                updateLatLng(position)
                emitRegionChange(position)
                updateCompassRotation(position)
                updateScale(position)

                onCameraMoved(position)
            }

            // emitMapZoomed and emitMapMoved report only a flag that was set during the movement,
            // then clear it, so the next movement must change the zoom or centre again to be
            // reported. onRegionDidChange is sent on every finish. byUser is reset after the
            // events, so they carry the value from this movement.
            override fun onCameraChangeFinish(position: CameraPosition?) {
                emitMapZoomed(position)
                emitMapMoved(position)
                emitRegionDidChange(position)

                byUser = false
            }

        })
        // Only ACTION_MOVE counts; a tap without movement leaves byUser unchanged.
        map.setOnMapTouchListener(object : AMap.OnMapTouchListener {
            override fun onTouch(event: MotionEvent) {
                if (event.action == MotionEvent.ACTION_MOVE) {
                    byUser = true
                }
            }
        })

        // Starts the camera on the initial currentUserLocation without animation, before any fix
        // arrives.
        map.moveCamera(CameraUpdateFactory.changeLatLng(currentUserLocation))
    }

    fun updateScale(position: CameraPosition?) {

        // A null position does nothing; otherwise the scale view reads the whole map state, not
        // the position.
        position?.let { scaleView.updateScale(map) }
    }

    open fun initScaleView() {

        // 80 by 20 dp at the bottom-left; setScalePosition later rewrites these margins.
        val params = FrameLayout.LayoutParams(DEFAULT_SCALE_WIDTH.dpToPx(), DEFAULT_SCALE_HEIGHT.dpToPx(), Gravity.BOTTOM or Gravity.LEFT)
        params.bottomMargin = DEFAULT_SCALE_BOTTOM_MARGIN.dpToPx()
        params.leftMargin = DEFAULT_SCALE_LEFT_MARGIN.dpToPx()

        scaleView.layoutParams = params
        addView(scaleView)
    }

    open fun initCompass() {
        compassView.setImageResource(R.mipmap.compass)
        compassView.scaleType = ImageView.ScaleType.CENTER_CROP

        val params = FrameLayout.LayoutParams(DEFAULT_COMPASS_WIDTH.dpToPx(), DEFAULT_COMPASS_HEIGHT.dpToPx(), Gravity.BOTTOM or Gravity.LEFT)
        params.bottomMargin = DEFAULT_COMPASS_BOTTOM_MARGIN.dpToPx()
        params.leftMargin = DEFAULT_COMPASS_LEFT_MARGIN.dpToPx()

        compassView.layoutParams = params
        addView(compassView)

        compassView.setOnClickListener {
            // Animates the bearing to 360, which turns the map back to north. The camera changes
            // this causes rotate the compass back through updateCompassRotation.
            map.animateCamera(CameraUpdateFactory.changeBearing(360f))
        }
    }

    open fun buildPolylineOptions(): PolylineOptions {
        return PolylineOptions()
                .addAll(polylinePoints)
                .color(polylineColor)
                .width(polylineStrokeWidth.toFloat())
                .zIndex(polylineZIndex.toFloat())
    }

    /**
     * Same points and z-index as buildPolylineOptions; only the colour and width come from the
     * history-path fields.
     */
    open fun buildHistoryPathOptions(): PolylineOptions {
        return PolylineOptions()
                .addAll(polylinePoints)
                .color(historyPathColor)
                .width(historyPathWidth.toFloat())
                .zIndex(polylineZIndex.toFloat())
    }

    /**
     * Sizes the history_marker layout's outer image to 20 dp and its inner image to 10 dp. Both
     * drawables must be GradientDrawable, or the casts throw. An anchor of 0.5, 0.5 centres the
     * icon on its point.
     */
    fun buildMovingMarkerOptions(): MarkerOptions {
        val movingMarkerOptions = MarkerOptions()
        val markerContent = inflate(context, R.layout.history_marker, null)
        val markerInner = markerContent.findViewById<ImageView>(R.id.markerInner)
        val markerOuter = markerContent.findViewById<ImageView>(R.id.markerOuter)
        val markerInnerBackground: GradientDrawable = markerInner.drawable as GradientDrawable
        val markerOuterBackground: GradientDrawable = markerOuter.drawable as GradientDrawable
        markerOuter.layoutParams.width = 20.dpToPx()
        markerOuter.layoutParams.height = 20.dpToPx()
        markerInner.layoutParams.height = 10.dpToPx()
        markerInner.layoutParams.width = 10.dpToPx()
        markerInnerBackground.setColor(Color.parseColor("#FFFFFF"))
        markerOuterBackground.setColor(Color.parseColor("#28d2ff"))

        movingMarkerOptions.icon(BitmapDescriptorFactory.fromView(markerContent))
        movingMarkerOptions.anchor(0.5f, 0.5f)
        return movingMarkerOptions
    }

    open fun centerOnUserLocation() {
        // Without fine-location permission the camera is not moved.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        map.animateCamera(CameraUpdateFactory.changeLatLng(currentUserLocation))
    }

    open fun startLocationTimer() {
        // Runs locationTask at once and then every 30 ms on the timer's thread; locationTask is
        // the task the location listener has just created.
        timer!!.schedule(locationTask, 0, 30)
    }

    fun enableLocation(enabled: Boolean) {
        // Same as setLocationEnabled.
        this.setLocationEnabled(enabled)
    }

    fun setLocationEnabled(enabled: Boolean) {

        // The style is reapplied on every call, so the custom location icon stays in place after
        // toggling.
        map.isMyLocationEnabled = enabled
        map.setMyLocationStyle(locationStyle)
    }

    fun setScalePosition(position: ReadableMap?) {
        position?.let {
            val params = scaleView.layoutParams as FrameLayout.LayoutParams
            // x sets the left margin and y the bottom margin, both in dp; for example, {x: 12, y:
            // 20} restores the default position. Reassigning layoutParams applies the change.
            params.leftMargin = it.getDouble("x").dpToPx()
            params.bottomMargin = it.getDouble("y").dpToPx()
            scaleView.layoutParams = params
        }
    }

    fun setCompassPosition(position: ReadableMap?) {
        position?.let {
            val params = compassView.layoutParams as FrameLayout.LayoutParams
            // Same mapping as setScalePosition: x is the left margin and y the bottom margin, in
            // dp.
            params.leftMargin = it.getDouble("x").dpToPx()
            params.bottomMargin = it.getDouble("y").dpToPx()
            compassView.layoutParams = params
        }
    }

    fun updateCompassRotation(position: CameraPosition?) {
        position?.let {
            // The compass uses 360 minus the camera bearing so it turns opposite to the camera; a
            // bearing of 30 gives 330. The animation starts at lastBearing, and fillAfter keeps
            // the final angle after it ends.
            val bearing = 360 - it.bearing
            rotateAnimation = RotateAnimation(lastBearing, bearing, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            rotateAnimation.fillAfter = true
            compassView.startAnimation(rotateAnimation)
            lastBearing = bearing
        }
    }

    fun setCompassVisible(isVisible: Boolean) {
        // GONE also gives up the view's layout space.
        compassView.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setScaleViewVisible(isVisible: Boolean) {
        scaleView.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * args holds the target map (latitude, longitude) at index 0 and the animated flag at index 1.
     */
    fun moveToLatLng(args: ReadableArray?) {
        args?.let {
            val animated = args.getBoolean(1)
            val latLngMap = args.getMap(0)
            latLngMap?.let {
                val update = CameraUpdateFactory.changeLatLng(LatLng(latLngMap.getDouble("latitude"), latLngMap.getDouble("longitude")))
                if (animated) {
                    map.animateCamera(update)
                } else {
                    map.moveCamera(update)
                }
            }
        }
    }

    /**
     * args holds the target at index 0, the zoom at index 1 and the animated flag at index 2.
     */
    fun moveToLatLngZoom(args: ReadableArray?) {
        args?.let {
            val animated = args.getBoolean(2)
            val zoom = args.getDouble(1).toFloat()
            val latLngMap = args.getMap(0)
            latLngMap?.let {
                val update = CameraUpdateFactory.newLatLngZoom(LatLng(latLngMap.getDouble("latitude"), latLngMap.getDouble("longitude")), zoom)
                if (animated) {
                    map.animateCamera(update)
                } else {
                    map.moveCamera(update)
                }
            }
        }
    }

    /**
     * This centres once and does not track later fixes; false does nothing.
     */
    fun setFollowUser(followUser: Boolean) {
        if (followUser) {
            centerOnUserLocation()
        }
    }

    /**
     * args holds the zoom at index 0 and the animated flag at index 1.
     */
    fun setZoomLevel(args: ReadableArray?) {
        args?.let {
            val animated = args.getBoolean(1)
            var update = CameraUpdateFactory.zoomTo(args.getDouble(0).toFloat())

            if (animated) {
                map.animateCamera(update)
            } else {
                map.moveCamera(update)
            }
        }
    }

    /**
     * Each path setter removes the current polyline and draws a new one from polylinePoints, so
     * the last setter called decides whether plain or history styling is shown.
     */
    fun setHistoryPathColor(color: String) {
        currentPolyline?.remove()
        historyPathColor = Color.parseColor(color)
        val polylineOptions = buildHistoryPathOptions()
        currentPolyline = map.addPolyline(polylineOptions)
    }

    fun setHistoryPathWidth(width: Double) {
        currentPolyline?.remove()
        historyPathWidth = width.dpToPx()
        val polylineOptions = buildHistoryPathOptions()
        currentPolyline = map.addPolyline(polylineOptions)
    }

    fun setPolylineColor(color: String) {
        currentPolyline?.remove()
        polylineColor = Color.parseColor(color)
        val polylineOptions = buildPolylineOptions()
        currentPolyline = map.addPolyline(polylineOptions)
    }

    fun setPolylineStrokeWidth(width: Double) {
        currentPolyline?.remove()
        polylineStrokeWidth = width.dpToPx()
        val polylineOptions = buildPolylineOptions()
        currentPolyline = map.addPolyline(polylineOptions)
    }

    fun setMyPolylineZIndex(zIndex: Double) {
        currentPolyline?.remove()
        polylineZIndex = zIndex
        val polylineOptions = buildPolylineOptions()
        currentPolyline = map.addPolyline(polylineOptions)
    }

    fun setPolylineCoordinates(coordinates: ReadableArray) {

        currentPolyline?.remove()
        polylinePoints = coordinates.toLatLngList()
        val polylineOptions = buildPolylineOptions()
        currentPolyline = map.addPolyline(polylineOptions)
    }

    /**
     * Replaces both the path and the moving marker, then slides the marker along the same points
     * through MovingPointOverlay with a total duration of 3.
     */
    fun setHistoryPath(coordinates: ReadableArray) {
        currentPolyline?.remove()
        movingMarker?.remove()

        polylinePoints = coordinates.toLatLngList()
        val polylineOptions = buildHistoryPathOptions()
        currentPolyline = map.addPolyline(polylineOptions)
        movingMarker = map.addMarker(buildMovingMarkerOptions())

        val movingPointOverlay = MovingPointOverlay(map, movingMarker)

        movingPointOverlay.setPoints(polylinePoints)
        movingPointOverlay.setTotalDuration(3)
        movingPointOverlay.startSmoothMove()
    }

    fun setUserLocationImage(data: ReadableMap) {
        val uri = data.getString("uri")!!
        // A uri starting with http is loaded remotely. Any other name goes through
        // ResourceDrawableIdHelper, and only the URI path is kept; updateUserLocationImage reads
        // that path as a slash followed by a numeric resource id.
        imagePath = if (uri.startsWith("http")) uri else ResourceDrawableIdHelper.getInstance().getResourceDrawableUri(context, uri).path!!
        this.updateUserLocationImage()
    }

    fun setInsetRect(insetRect: ReadableMap?) {
        insetRect?.let {
            // All four values are dp converted to pixels; they take effect on the next
            // fitPolylinePoints or fitMarkers call.
            insetLeft = it.getDouble("left").dpToPx()
            insetTop = it.getDouble("top").dpToPx()
            insetRight = it.getDouble("right").dpToPx()
            insetBottom = it.getDouble("bottom").dpToPx()
        }
    }

    /**
     * args holds only the animated flag. The bounds cover every point in polylinePoints, with the
     * insets passed as padding in the left, right, top, bottom order that newLatLngBoundsRect
     * takes.
     */
    fun fitPolylinePoints(args: ReadableArray?) {

        args?.let { args ->
            val animated = args.getBoolean(0)
            val builder = LatLngBounds.Builder()
            polylinePoints.forEach {
                builder.include(it)
            }
            var update = CameraUpdateFactory.newLatLngBoundsRect(builder.build(), insetLeft, insetRight, insetTop, insetBottom)

            if (animated) {
                map.animateCamera(update)
            } else {
                map.moveCamera(update)
            }
        }
    }

    /**
     * Covers the position of every registered marker; each AMapMarker in markers must hold a
     * non-null marker.
     */
    fun fitMarkers(args: ReadableArray?) {

        args?.let { args ->
            val animated = args.getBoolean(0)
            val builder = LatLngBounds.Builder()
            markers.forEach {
                builder.include(it.value.marker!!.position)
            }
            var update = CameraUpdateFactory.newLatLngBoundsRect(builder.build(), insetLeft, insetRight, insetTop, insetBottom)

            if (animated) {
                map.animateCamera(update)
            } else {
                map.moveCamera(update)
            }
        }
    }

    open fun updateUserLocationImage() {

        // An empty imagePath leaves the current icon as it is.
        if (imagePath.isNotEmpty()) {

            if (imagePath.startsWith("/")) { // 本地依赖资源图片

                // The text after the slash is parsed as a resource id, so "/123" gives 123;
                // non-numeric text throws NumberFormatException.
                val mipmapId = imagePath.substring(1).toInt()
                map.setMyLocationStyle(locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(mipmapId)))
            } else { // 远程资源图片

                // The bitmap is requested at locationIconWidth by locationIconHeight pixels, 40 dp
                // each by default, and applied to the shared style when ready.
                Glide.with(context).asBitmap().load(imagePath).into(object : CustomTarget<Bitmap>(locationIconWidth, locationIconHeight) {
                    override fun onLoadCleared(placeholder: Drawable?) {

                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {

                        // On failure the icon falls back to the default user_location layout.
                        val locationView = inflate(context, R.layout.user_location, null)
                        locationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(locationView))
                        map.setMyLocationStyle(locationStyle)
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {

                        locationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(resource))
                        map.setMyLocationStyle(locationStyle)
                    }
                })
            }
        }
    }


    /**
     * Runs on every camera change but sends onRegionChange only while latLngChanged is set. The
     * flag stays set until emitMapMoved clears it, so every further change in the same movement is
     * sent as well.
     */
    open fun emitRegionChange(position: CameraPosition?) {
        position?.let {
            if (isLatLngChanged()) {

                val data = Arguments.createMap()
                data.putMap("location", it.target.toWritableMap())
                sendEvent(id, "onRegionChange", data)
            }
        }
    }

    /**
     * Sent on every camera-change finish, whether or not the camera moved.
     */
    open fun emitRegionDidChange(position: CameraPosition?) {
        position?.let {
            val data = Arguments.createMap()
            data.putMap("location", it.target.toWritableMap())
            sendEvent(id, "onRegionDidChange", data)
        }
    }

    /**
     * Reports the zoomed flag and clears it; if the zoom did not change during the movement,
     * nothing is sent.
     */
    open fun emitMapZoomed(position: CameraPosition?) {
        position?.let {
            if (isZoomed()) {
                val data = Arguments.createMap()
                data.putDouble("zoomLevel", it.zoom.toDouble())
                data.putBoolean("byUser", byUser)
                sendEvent(id, "onMapZoomed", data)
                setZoomed(false)
            }
        }
    }

    /**
     * Reports latLngChanged and clears it, which also stops onRegionChange events until the centre
     * changes again.
     */
    open fun emitMapMoved(position: CameraPosition?) {
        position?.let {
            if (isLatLngChanged()) {
                val data = Arguments.createMap()
                data.putMap("location", it.target.toWritableMap())
                data.putBoolean("byUser", byUser)
                sendEvent(id, "onMapMoved", data)
                setLatLngChanged(false)
            }
        }
    }

    /**
     * The comparison is exact on both coordinates; a move from latitude 30.0 to 30.000001 still
     * counts as a change.
     */
    open fun updateLatLng(position: CameraPosition?) {
        position?.let {
            if (latLng.latitude == DEFAULT_LATITUDE && latLng.longitude == DEFAULT_LONGITUDE) {
                latLng = it.target
            } else if (latLng.latitude != it.target.latitude || latLng.longitude != it.target.longitude) {
                setLatLngChanged(true)
                latLng = it.target
            }
        }

    }

    /**
     * Uses an exact float comparison: a change from 15.0 to 15.5 sets zoomed, while a repeat of
     * 15.0 does not.
     */
    open fun updateZoomLevel(position: CameraPosition?) {
        position?.let {
            if (zoomLevel == -1f) {
                zoomLevel = it.zoom
            } else if (zoomLevel != it.zoom) {
                setZoomed(true)
                zoomLevel = it.zoom
            }
        }
    }

    /**
     * With a null viewId the event is dropped.
     */
    fun sendEvent(viewId: Int?, name: String, data: WritableMap) {
        viewId?.let { eventEmitter.receiveEvent(it, name, data) }
    }

    /**
     * Empty hook, called last in each onCameraChange after the flags, events, compass and scale
     * have been updated; subclasses may override it.
     */
    open fun onCameraMoved(position: CameraPosition?) {

    }

    /**
     * Stops the circle pulse with its timer thread, then releases the map.
     */
    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }

    /**
     * Takes both path overlays off the map and empties historyPoints; markers and circles stay.
     */
    fun clearOverlays() {
        currentPolyline?.remove()
        movingMarker?.remove()
        historyPoints.clear()
    }

    /**
     * addToMap runs first so that an AMapMarker already holds its AMap marker, whose id becomes
     * the key. Views that are not AMapOverlay are ignored.
     */
    fun addOverlay(view: View) {
        if (view is AMapOverlay) {
            view.addToMap(map)

            if (view is AMapMarker) {
                val amapMarkerId = view.marker?.id
                markers[amapMarkerId!!] = view
            } else if (view is AMapCircle) {
                circles[view.circleID] = view
            }
        }
    }

    fun removeOverlay(view: View) {
        if (view is AMapOverlay) {
            // The overlay is taken off the map before it is dropped from the registries.
            // marker is still read for the key after removal.
            view.remove()

            // The keys mirror addOverlay: the AMap marker id for markers and circleID for circles.
            if (view is AMapMarker) {
                markers.remove(view.marker?.id)
            } else if (view is AMapCircle) {
                circles.remove(view.circleID)
            }
        }
    }

    open fun setLatLngChanged(latLngChanged: Boolean) {
        this.latLngChanged = latLngChanged
    }

    open fun setZoomed(zoomed: Boolean) {
        this.zoomed = zoomed
    }

    open fun isLatLngChanged(): Boolean {
        return latLngChanged
    }

    open fun isZoomed(): Boolean {
        return zoomed
    }

    /**
     * Only the location listener reads and clears this flag, so only the first accepted fix
     * recentres the camera.
     */
    open fun setFirstCenterUserLocation(center: Boolean){
        firstCenterUserLocation = center
    }

    open fun isFirstCenterUserLocation():Boolean {
        return firstCenterUserLocation
    }
}
