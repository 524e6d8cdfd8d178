/*
 * Drives the map view managers under Robolectric the way the JS side would. Each test builds a
 * view through a ViewManager with a prop list and lays it out at a fixed 1080×1920 size. It then
 * sends commands by name, feeds synthetic touches and simulated location fixes, and checks both
 * the map model and the events recorded by the Js rule. The helpers share the rule's themed
 * context and event log, and most call idle() after acting so main-looper work posted by the view
 * has run before assertions. Location tests must call gps() before fix() so the permission and
 * providers are in place.
 */
package com.dornerel.map

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.location.LocationManager.NETWORK_PROVIDER
import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.TextView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.dornerel.Js
import com.dornerel.R
import com.dornerel.idle
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.touch.JSResponderHandler
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ViewManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLocationManager
import java.time.Duration

/**
 * Native graphics mode lets tests read real pixels and capture drawn text, and the xhdpi qualifier
 * fixes the density (2.0) that px() uses to turn dp props into pixels.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
class MapViewsTest {
    /**
     * Supplies the themed context that views are created with and records emitted events, which
     * tests read through js.events and js.viewEvents.
     */
    @get:Rule
    val js = Js()
    /**
     * Width and height of the viewport given to map(); the fit and projection assertions measure
     * against these bounds.
     */
    private val w = 1080
    private val h = 1920
    /**
     * Counter used by fix() so each simulated location carries a strictly increasing
     * elapsed-realtime stamp two seconds after the previous one: the first fix is at 2 s, the
     * second at 4 s.
     */
    private var fixes = 0L

    /**
     * Creates a view the way the React bridge does, assigns the tag that later appears as the
     * first element of view events, then applies the alternating key/value props in one update.
     */
    private fun <V : View> make(m: ViewManager<V, *>, id: Int, vararg p: Any?): V =
        m.createView(js.themed, null, null, JSResponderHandler()).also { it.id = id; set(m, it, *p) }

    /**
     * Wraps the alternating keys and values in a ReactStylesDiffMap, so only the listed props
     * reach the manager's setters.
     */
    private fun <V : View> set(m: ViewManager<V, *>, v: V, vararg p: Any?) = m.updateProperties(v, ReactStylesDiffMap(JavaOnlyMap.of(*p)))

    /**
     * Map views always get tag 1, which is the tag the tests expect in js.viewEvents for map-level
     * events.
     */
    private fun map(m: AMapViewManager, vararg p: Any?) = make(m, 1, *p).apply {
        // An exact w×h measure and layout give the map a real viewport before any projection, fit
        // or tap is asserted.
        measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
        layout(0, 0, w, h)
        idle()
    }

    /**
     * Commands take positional arguments in a JavaOnlyArray, as receiveCommand expects, and idle()
     * lets posted camera changes and events land.
     */
    private fun cmd(m: AMapViewManager, v: AMapView, name: String, vararg a: Any?) = m.receiveCommand(v, name, JavaOnlyArray.of(*a)).also { idle() }
    /**
     * Builds the latitude/longitude map used for positions in props, command arguments and
     * expected event payloads.
     */
    private fun ll(lat: Double, lng: Double) = JavaOnlyMap.of("latitude", lat, "longitude", lng)
    /**
     * Markers default to tag 7, so their view events can be told apart from the map's tag 1.
     */
    private fun marker(lat: Double, lng: Double, id: Int = 7, vararg p: Any?) = make(AMapMarkerManager(), id, "markerPosition", ll(lat, lng), *p)
    /**
     * Converts dp to pixels with the system density and truncates: at density 2, 300 dp gives 600
     * px.
     */
    private fun px(dp: Double) = (dp * Resources.getSystem().displayMetrics.density).toInt()
    /**
     * Projects a coordinate to view pixels and returns it as an (x, y) pair.
     */
    private fun xy(v: AMapView, p: LatLng) = v.map.toScreen(p).let { it[0] to it[1] }
    private fun target(v: AMapView) = v.map.cameraPosition.target
    /**
     * Reads the title TextView from the marker's info window, and gives null when there is no
     * window or no such view.
     */
    private fun title(m: Marker) = m.infoWindow?.findViewById<TextView>(R.id.tv_title)?.text?.toString()

    /**
     * Sends one gesture in which the first point is ACTION_DOWN, the last is ACTION_UP and any
     * between are ACTION_MOVE, all stamped with the same time. Two equal points make a tap, and
     * the four points from drag() make a drag.
     */
    private fun touch(v: View, vararg pts: Pair<Float, Float>) {
        val t = SystemClock.uptimeMillis()
        pts.forEachIndexed { i, (x, y) ->
            val a = if (i == 0) MotionEvent.ACTION_DOWN else if (i == pts.lastIndex) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, a, x, y, 0))
        }
        idle()
    }

    /**
     * Horizontal drag by dx pixels in two moves, with the last point repeated as the up event:
     * drag(v, 540f, 960f, 200f) touches x = 540, 640, 740, 740.
     */
    private fun drag(v: View, x: Float, y: Float, dx: Float) = touch(v, x to y, x + dx / 2 to y, x + dx to y, x + dx to y)

    /**
     * Polls up to 500 times, sleeping 10 ms and running idle() between checks, for work that
     * finishes later such as image loads or animations. It then asserts once, so a timeout fails
     * the test.
     */
    private fun waitFor(ok: () -> Boolean) {
        for (i in 0 until 500) if (ok()) break else { Thread.sleep(10); idle() }
        assertTrue(ok())
    }

    /**
     * Grants fine location and enables both GPS and network providers; individual tests revoke
     * these afterwards to check that fixes are dropped.
     */
    private fun gps(): ShadowLocationManager {
        shadowOf(getApplication()).grantPermissions(ACCESS_FINE_LOCATION)
        return shadowOf(getApplication().getSystemService(LocationManager::class.java)).apply {
            setProviderEnabled(GPS_PROVIDER, true)
            setProviderEnabled(NETWORK_PROVIDER, true)
        }
    }

    /**
     * Pushes a location to listeners through the shadow location manager. The provider defaults to
     * GPS, and the network provider is passed to test the GPS-enabled gate.
     */
    private fun fix(lm: ShadowLocationManager, lat: Double, lng: Double, provider: String = GPS_PROVIDER) {
        lm.simulateLocation(Location(provider).apply { latitude = lat; longitude = lng; elapsedRealtimeNanos = ++fixes * 2_000_000_000L })
        idle()
    }

    /**
     * Reads the target angle of the compass view's current RotateAnimation through reflection on
     * its private mToDegrees field, so an animation must already be set on the compass.
     */
    private fun compassAngle(v: AMapView) =
        RotateAnimation::class.java.getDeclaredField("mToDegrees").apply { isAccessible = true }.getFloat(v.compassView.animation)

    /**
     * Captures the last string the scale view draws by handing it a Canvas whose drawText records
     * its argument instead of painting.
     */
    private fun scaleText(v: AMapView): String {
        var text = ""
        v.scaleView.draw(object : Canvas(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888)) {
            override fun drawText(t: String, x: Float, y: Float, p: Paint) { text = t }
        })
        return text
    }

    /**
     * Centre pixel of a bitmap, used to tell which image an icon was built from.
     */
    private fun centre(b: Bitmap) = b.getPixel(b.width / 2, b.height / 2)
    /**
     * Centre colours the tests expect: compass for icons built from R.mipmap.compass, dot for the
     * default location layout and the user_location_dot placeholder.
     */
    private val compass = Color.parseColor("#607D8B")
    private val dot = Color.parseColor("#2196F3")

    /**
     * Children added through the manager become map overlays. A tap on the marker fires
     * onMarkerClicked with its tag and opens its info window, and a tap elsewhere reports the
     * tapped coordinate and hides that window.
     */
    @Test
    fun mapViewTakesCommandsChildrenAndTaps() {
        val m = AMapViewManager()
        val v = map(m)
        val mk = marker(31.2, 121.4, 7, "markerID", "m1", "title", "Home", "infoWindowEnabled", true)
        val c = make(AMapCircleManager(), 8, "overlayPosition", ll(31.2, 121.4), "radius", 300.0)
        m.addView(v, mk, 0)
        m.addView(v, c, 1)
        cmd(m, v, "moveToLatLngZoom", ll(31.2, 121.4), 15.0, true)
        assertEquals(LatLng(31.2, 121.4), target(v))
        assertEquals(15f, v.map.cameraPosition.zoom)
        assertEquals(listOf(mk.marker), v.map.mapScreenMarkers)
        assertEquals(listOf(c.circle), v.map.circles)

        val (x, y) = xy(v, LatLng(31.2, 121.4))
        // Taps 10 px above the projected coordinate, which the test expects to hit the marker.
        touch(v, x to y - 10, x to y - 10)
        assertEquals(listOf(Triple(1, "onMarkerClicked", JavaOnlyMap.of("location", ll(31.2, 121.4), "markerID", "m1"))),
            js.viewEvents.filter { it.second == "onMarkerClicked" })
        assertEquals("Home", title(mk.marker!!))
        // The coordinate under (100, 100) is computed before the tap, so the expected onMapClicked
        // payload uses the map's own projection.
        val at = v.map.fromScreen(100f, 100f)
        touch(v, 100f to 100f, 100f to 100f)
        assertEquals(listOf(JavaOnlyMap.of("location", ll(at.latitude, at.longitude))), js.events("onMapClicked"))
        assertNull(mk.marker!!.infoWindow)

        // Removing child 0 removes the marker; the circle then moves to index 0, so the same index
        // removes it next.
        m.removeViewAt(v, 0)
        assertTrue(v.map.mapScreenMarkers.isEmpty())
        assertEquals(1, m.getChildCount(v))
        m.removeViewAt(v, 0)
        assertTrue(v.map.circles.isEmpty())
    }

    /**
     * byUser is false for camera changes made by commands and true for drags. A zoom-only command
     * emits onMapZoomed but no onMapMoved.
     */
    @Test
    fun cameraEventsTellUserDragsFromCommands() {
        val m = AMapViewManager()
        val v = map(m)
        assertTrue(js.events("onMapMoved").isEmpty())
        cmd(m, v, "setZoomLevel", 14.0, false)
        assertEquals(listOf(JavaOnlyMap.of("zoomLevel", 14.0, "byUser", false)), js.events("onMapZoomed"))
        assertTrue(js.events("onMapMoved").isEmpty())
        cmd(m, v, "moveToLatLng", ll(30.0, 120.0), false)
        assertEquals(listOf(JavaOnlyMap.of("location", ll(30.0, 120.0), "byUser", false)), js.events("onMapMoved"))

        // A 200 px drag pans the camera. The last onMapMoved carries the new target with byUser
        // true, and the zoom event count stays at one because panning does not zoom.
        drag(v, 540f, 960f, 200f)
        val t = target(v)
        assertEquals(JavaOnlyMap.of("location", ll(t.latitude, t.longitude), "byUser", true), js.events("onMapMoved").last())
        // Panning emits onRegionChange repeatedly while the gesture moves, and the test only
        // requires three or more.
        assertTrue(js.events("onRegionChange").size >= 3)
        assertEquals(1, js.events("onMapZoomed").size)

        // A draggable marker placed at the current target sits at the view centre (y 960), so a
        // drag starting at y 950 grabs the marker rather than the map.
        val mk = marker(t.latitude, t.longitude, 7, "markerID", "m1", "draggable", true)
        m.addView(v, mk, 0)
        drag(v, 540f, 950f, 100f)
        // An unchanged camera target shows that the gesture moved the marker and not the map.
        assertEquals(t, target(v))
        val to = mk.marker!!.position
        assertEquals(listOf(Triple(7, "onDragged", JavaOnlyMap.of("location", ll(to.latitude, to.longitude), "markerID", "m1"))),
            js.viewEvents.filter { it.second == "onDragged" })
        // The marker ends about 100 px right of centre on screen: 540 + 100 = 640.
        assertEquals(640f, xy(v, to).first, 1f)

        // An animated command still reports byUser false.
        cmd(m, v, "moveToLatLng", ll(30.0, 120.0), true)
        assertEquals(JavaOnlyMap.of("location", ll(30.0, 120.0), "byUser", false), js.events("onMapMoved").last())
        assertEquals(5, js.events("onRegionDidChange").size)
    }

    /**
     * fitMarkers and fitPolylinePoints must frame every point inside the viewport minus insetRect,
     * given in dp. At density 2 that leaves x in 600..1040 and y in 100..720.
     */
    @Test
    fun fitCommandsKeepPointsInsideInsets() {
        val m = AMapViewManager()
        val v = map(m, "insetRect", JavaOnlyMap.of("left", 300.0, "top", 50.0, "right", 20.0, "bottom", 600.0))
        val pts = listOf(LatLng(30.0, 120.0), LatLng(31.0, 122.0))
        pts.forEachIndexed { i, p -> m.addView(v, marker(p.latitude, p.longitude, 7 + i), i) }
        cmd(m, v, "fitMarkers", false)
        val inside = {
            pts.forEach { p ->
                val (x, y) = xy(v, p)
                // One pixel of slack on each edge absorbs projection rounding, and the message
                // shows the offending coordinates.
                assertTrue("$x,$y", x >= px(300.0) - 1 && x <= w - px(20.0) + 1 && y >= px(50.0) - 1 && y <= h - px(600.0) + 1)
            }
        }
        inside()
        // Moving far away and zooming out first ensures the second check cannot pass on the
        // framing left by the first fit.
        cmd(m, v, "moveToLatLngZoom", ll(0.0, 0.0), 3.0, false)
        set(m, v, "polylineCoordinates", JavaOnlyArray.of(ll(30.0, 120.0), ll(31.0, 122.0)))
        cmd(m, v, "fitPolylinePoints", true)
        inside()
    }

    /**
     * Compass and scale positions are dp offsets from the left and bottom edges. The compass turns
     * against the bearing and resets it on click, and the scale label follows the zoom.
     */
    @Test
    fun compassFollowsBearingAndScaleFollowsZoom() {
        val m = AMapViewManager()
        val v = map(m, "compassPosition", JavaOnlyMap.of("x", 30.0, "y", 40.0), "scaleVisible", false)
        val cp = v.compassView.layoutParams as FrameLayout.LayoutParams
        // x maps to leftMargin and y to bottomMargin, so 30 dp gives 60 px.
        assertEquals(px(30.0) to px(40.0), cp.leftMargin to cp.bottomMargin)
        assertEquals(View.GONE, v.scaleView.visibility)
        set(m, v, "scalePosition", JavaOnlyMap.of("x", 5.0, "y", 6.0), "scaleVisible", true, "compassVisible", false)
        val sp = v.scaleView.layoutParams as FrameLayout.LayoutParams
        assertEquals(px(5.0) to px(6.0), sp.leftMargin to sp.bottomMargin)
        assertEquals(View.VISIBLE to View.GONE, v.scaleView.visibility to v.compassView.visibility)

        v.map.moveCamera(CameraUpdateFactory.changeBearing(30f))
        idle()
        // A 30° bearing turns the compass to 330°, which is −30 brought into the 0..360 range.
        assertEquals(330f, compassAngle(v), 0.1f)
        v.compassView.performClick()
        idle()
        assertEquals(0f, v.map.cameraPosition.bearing)
        // After the reset the compass may rest at 0 or at a multiple of 360, hence the modulo.
        assertEquals(0f, compassAngle(v) % 360, 0.1f)

        assertEquals("10km", scaleText(v))
        cmd(m, v, "setZoomLevel", 15.0, false)
        assertEquals("200m", scaleText(v))
    }

    /**
     * Each polyline prop update replaces the single polyline while keeping the colour, width and
     * z-index set earlier. Width is given in dp and stored in pixels.
     */
    @Test
    fun polylineIsRedrawnWithLatestSettings() {
        val m = AMapViewManager()
        val v = map(m)
        set(m, v, "polylineCoordinates", JavaOnlyArray.of(ll(30.0, 120.0), ll(31.0, 121.0)), "polylineColor", "#FF0000",
            "polylineStrokeWidth", 4.0, "polylineZIndex", 3.0)
        set(m, v, "polylineColor", "#00FF00")
        set(m, v, "polylineCoordinates", JavaOnlyArray.of(ll(1.0, 2.0), ll(3.0, 4.0)))
        // single() fails if the line drawn for the earlier coordinates were still on the map.
        val p = v.map.polylines.single()
        assertEquals(listOf(LatLng(1.0, 2.0), LatLng(3.0, 4.0)), p.points)
        assertEquals(Color.GREEN, p.color)
        assertEquals(px(4.0).toFloat(), p.width)
        assertEquals(3f, p.zIndex)
    }

    /**
     * historyPath draws the path plus a marker that walks from the first to the last point in
     * about 3 s. A later path replaces the earlier one, and clearOverlays removes both the line
     * and the marker.
     */
    @Test
    fun historyPathIsWalkedIn3sAndCleared() {
        val m = AMapViewManager()
        val v = map(m)
        set(m, v, "historyPath", JavaOnlyArray.of(ll(10.0, 10.0), ll(11.0, 11.0)))
        val path = listOf(LatLng(30.0, 120.0), LatLng(30.0, 121.0), LatLng(31.0, 121.0))
        set(m, v, "historyPath", JavaOnlyArray.of(*path.map { ll(it.latitude, it.longitude) }.toTypedArray()),
            "historyPathColor", "#0000FF", "historyPathWidth", 6.0)
        val p = v.map.polylines.single()
        assertEquals(path, p.points)
        assertEquals(Color.BLUE to px(6.0).toFloat(), p.color to p.width)
        val mk = v.map.mapScreenMarkers.single()
        assertEquals(path[0], mk.position)
        // At 1.5 s the marker is still on its way; after 3.02 s in total it must stand on the last
        // point.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertTrue(mk.position != path[2])
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1520))
        assertEquals(path[2], mk.position)
        cmd(m, v, "clearOverlays")
        assertTrue(v.map.polylines.isEmpty() && v.map.mapScreenMarkers.isEmpty())
    }

    /**
     * A GPS fix is sent to JS, centres the camera and draws a pulsing circle. After a command
     * moves the map, fixes stop recentring until followUser is set, and dropping the view stops
     * the pulse.
     */
    @Test
    fun userLocationFixesReachJsAndPulseUntilDropped() {
        val lm = gps()
        val m = AMapViewManager()
        val v = map(m, "locationEnabled", true)
        fix(lm, 31.2, 121.4)
        assertEquals(listOf(JavaOnlyMap.of("location", ll(31.2, 121.4))), js.events("onUserLocationChange"))
        assertEquals(LatLng(31.2, 121.4), target(v))
        val c = v.map.circles.single()
        assertEquals(LatLng(31.2, 121.4), c.center)
        // scalePerPixel × 24 converts a 24 px radius to metres. The 10% upper bound allows for the
        // pulse having already begun to grow.
        val r = v.map.scalePerPixel * 24.0
        assertTrue(c.radius in r..r * 1.1)
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500))
        // The pulse must grow past twice the start radius, and waitFor keeps idling and sleeping
        // until it does.
        waitFor { c.radius > 2 * r }

        // A command move away from the user position stops camera following, so the next two fixes
        // update only the circle.
        cmd(m, v, "moveToLatLng", ll(30.0, 120.0), false)
        fix(lm, 31.3, 121.5)
        fix(lm, 31.4, 121.6)
        assertEquals(3, js.events("onUserLocationChange").size)
        assertEquals(LatLng(31.4, 121.6), v.map.circles.single().center)
        assertEquals(LatLng(30.0, 120.0), target(v))
        set(m, v, "followUser", true)
        idle()
        assertEquals(LatLng(31.4, 121.6), target(v))
        // The radius is read after onDropViewInstance, time is advanced, and the radius must stay
        // the same, showing that the pulse no longer runs.
        m.onDropViewInstance(v)
        Thread.sleep(50)
        val left = v.map.circles.single().radius
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000))
        Thread.sleep(100)
        assertEquals(left, v.map.circles.single().radius, 0.0)
    }

    /**
     * Fixes are ignored while fine-location permission is denied or while the GPS provider is off,
     * even when the fix comes from the network provider. Once GPS is enabled again, a network fix
     * is accepted and centres the map.
     */
    @Test
    fun fixesWithoutPermissionOrGpsAreDropped() {
        val lm = gps()
        val v = map(AMapViewManager(), "locationEnabled", true)
        shadowOf(getApplication()).denyPermissions(ACCESS_FINE_LOCATION)
        fix(lm, 31.2, 121.4)
        shadowOf(getApplication()).grantPermissions(ACCESS_FINE_LOCATION)
        lm.setProviderEnabled(GPS_PROVIDER, false)
        fix(lm, 31.2, 121.4, NETWORK_PROVIDER)
        assertTrue(js.events("onUserLocationChange").isEmpty() && v.map.circles.isEmpty())
        lm.setProviderEnabled(GPS_PROVIDER, true)
        fix(lm, 32.0, 122.0, NETWORK_PROVIDER)
        assertEquals(1, js.events("onUserLocationChange").size)
        assertEquals(LatLng(32.0, 122.0), target(v))
    }

    /**
     * A resource id as userLocationImage becomes the location icon. A remote uri the test expects
     * to fail leaves the default dot layout, 16 dp wide.
     */
    @Test
    fun userLocationImageFromResourceElseDefaultLayout() {
        val m = AMapViewManager()
        val v = map(m, "userLocationImage", JavaOnlyMap.of("uri", R.mipmap.compass.toString()))
        set(m, v, "locationEnabled", true)
        val icon = { v.map.myLocationStyle.myLocationIcon.bitmap }
        assertEquals(compass, centre(icon()))
        set(m, v, "userLocationImage", JavaOnlyMap.of("uri", "http://127.0.0.1:9/none.png"))
        waitFor { centre(icon()) == dot && icon().width == px(16.0) }
    }

    /**
     * The geo-fence circle and marker take their radius, colours, dp stroke, title, dp size and
     * image from props, and both follow the camera target. updateRadius resizes the circle, and a
     * failing remote image leaves the named placeholder.
     */
    @Test
    fun geoFenceFollowsCameraWithItsProps() {
        val m = GeoFenceMapViewManager()
        val v = map(m, "geoFenceRadius", 500.0, "geoFenceColor", "#33FF0000", "geoFenceStrokeColor", "#FF0000", "geoFenceStrokeWidth", 2.0,
            "toastTitle", "Fence", "geoFenceSize", JavaOnlyMap.of("width", 30.0, "height", 50.0),
            "geoFenceImage", JavaOnlyMap.of("uri", R.mipmap.compass.toString())) as GeoFenceMapView
        set(m, v, "geoFenceCenterOffset", JavaOnlyMap.of("x", 0.0, "y", -25.0))
        val c = v.map.circles.single()
        val mk = v.map.mapScreenMarkers.single()
        assertEquals(listOf(500.0, Color.parseColor("#33FF0000"), Color.RED, px(2.0).toFloat()), listOf(c.radius, c.fillColor, c.strokeColor, c.strokeWidth))
        assertEquals("Fence", mk.title)
        assertEquals(px(30.0) to px(50.0), mk.icon.bitmap.width to mk.icon.bitmap.height)
        assertEquals(compass, centre(mk.icon.bitmap))
        // The expected anchor matches 0.5 − offset/size on each axis: 0.5 − 0/30 = 0.5 across and
        // 0.5 − (−25/50) = 1 down.
        assertEquals(0.5f to 1f, mk.anchorU to mk.anchorV)

        cmd(m, v, "moveToLatLng", ll(30.0, 120.0), false)
        assertEquals(LatLng(30.0, 120.0) to LatLng(30.0, 120.0), c.center to mk.position)
        cmd(m, v, "updateRadius", 800.0)
        assertEquals(800.0, c.radius, 0.0)

        set(m, v, "geoFenceImagePlaceholder", JavaOnlyMap.of("uri", "user_location_dot"), "geoFenceImage", JavaOnlyMap.of("uri", "http://127.0.0.1:9/x.png"))
        waitFor { centre(mk.icon.bitmap) == dot }
    }

    /**
     * The UGC map shows one marker whose info window carries toastTitle while isShowToast is true.
     * The placeholder shows until geoFenceImage is set, the marker follows the camera, and a tap
     * reports ugcId as markerID.
     */
    @Test
    fun ugcMarkerFollowsCameraCarriesUgcIdAndShowsToast() {
        val m = UgcMapViewManager()
        val v = map(m, "ugcId", "u1", "toastTitle", "Cafe", "geoFenceImagePlaceholder", JavaOnlyMap.of("uri", "user_location_dot")) as UgcMapView
        set(m, v, "isShowToast", true)
        val mk = v.map.mapScreenMarkers.single()
        assertEquals("Cafe", title(mk))
        assertEquals(dot, centre(mk.icon.bitmap))
        set(m, v, "geoFenceImage", JavaOnlyMap.of("uri", R.mipmap.compass.toString()))
        assertEquals(compass, centre(mk.icon.bitmap))
        cmd(m, v, "moveToLatLng", ll(30.0, 120.0), false)
        assertEquals(LatLng(30.0, 120.0), mk.position)
        val (x, y) = xy(v, mk.position)
        // Taps 2 px above the marker's projected position, which the test expects to hit the
        // marker.
        touch(v, x to y - 2, x to y - 2)
        assertEquals("u1", js.events("onMarkerClicked").single().getString("markerID"))
        set(m, v, "isShowToast", false)
        assertNull(mk.infoWindow)
    }
}
