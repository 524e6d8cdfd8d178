/*
 * Checks each marker and overlay manager by creating its view, applying props, adding it to one
 * shared AMapView, and reading the resulting map Marker or Circle. Most checks inspect icons as
 * rendered bitmaps. Icons can arrive later than the prop update, so the icon accessor polls until
 * one exists, and pixels are compared against exact ARGB colours declared at the top. Prop changes
 * go through the same manager, so each test sees how an update redraws the icon. The map is
 * measured and laid out only when a test needs screen projection.
 */
package com.dornerel.map

import android.graphics.Bitmap
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.dornerel.Js
import com.dornerel.R
import com.dornerel.idle
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.touch.JSResponderHandler
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ViewManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Exact ARGB colours the tests look for in rendered icons. A check passes only on an exact pixel
 * match, so blended edge pixels do not count.
 */
private val PH = 0xFF28D2FF.toInt()
private val BLUE = 0xFF1E88E5.toInt()
private val GREEN = 0xFF50E388.toInt()
private val GREY = 0xFFBBBBBB.toInt()
private val OK = 0xFF43A047.toInt()
private val OFF = 0xFF9E9E9E.toInt()
private val LOW = 0xFFE53935.toInt()
private val RING = 0xFFF44336.toInt()
private val FILL = 0xFF4CAF50.toInt()
private val BADGE = 0xFFD32F2F.toInt()
private val TEXT = 0xFF333333.toInt()
private val COMPASS = 0xFF607D8B.toInt()

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MarkersTest {
    @get:Rule
    val js = Js()
    // One manager and one map per test instance. The map is created lazily on first use inside a
    // test, with the rule's themed context.
    private val maps = AMapViewManager()
    private val map by lazy { maps.createView(js.themed, null, null, JSResponderHandler()) as AMapView }
    // Resource id given as a decimal-string uri.
    private val avatar = JavaOnlyMap.of("uri", "${R.mipmap.ic_launcher}")
    private val placeholder = JavaOnlyMap.of("uri", "history_marker_outer")

    // Applies props before attaching, appends the view as the map's last child, and for markers
    // checks that the map registered the view under its native marker's id.
    private fun <V : View> put(m: ViewManager<V, *>, vararg p: Any?): V {
        val v = m.createView(js.themed, null, null, JSResponderHandler())
        set(m, v, *p)
        maps.addView(map, v, maps.getChildCount(map))
        if (v is AMapMarker) assertSame(v, map.markers[v.marker!!.id])
        return v
    }

    // The unchecked cast lets callers hand a view held as View back to its own manager.
    private fun <V : View> set(m: ViewManager<V, *>, v: View, vararg p: Any?) {
        @Suppress("UNCHECKED_CAST")
        m.updateProperties(v as V, ReactStylesDiffMap(JavaOnlyMap.of(*p)))
    }

    // Polls up to 100 times, running idle() before each check and sleeping 50 ms after a miss,
    // about 5 s in total. It returns the outcome instead of asserting, so callers decide whether
    // to assert.
    private fun waitFor(c: () -> Boolean): Boolean {
        repeat(100) { idle(); if (c()) return true; Thread.sleep(50) }
        return false
    }

    private val AMapMarker.m: Marker get() = marker!!
    // The wait result is ignored; if no icon appears in time, m.icon.bitmap throws instead.
    private val AMapMarker.icon: Bitmap get() = waitFor { m.icon != null }.let { m.icon.bitmap }

    // True if any pixel in the half-open box [x0,x1)×[y0,y1) exactly equals c. The defaults scan
    // the whole bitmap.
    private fun Bitmap.has(c: Int, x0: Int = 0, y0: Int = 0, x1: Int = width, y1: Int = height) =
        (x0 until x1).any { x -> (y0 until y1).any { getPixel(x, it) == c } }

    // One boolean per colour, in argument order, so assertions read as presence patterns.
    private fun Bitmap.shows(vararg c: Int) = c.map { has(it) }

    private fun ll(lat: Double, lng: Double) = JavaOnlyMap.of("latitude", lat, "longitude", lng)
    private fun size(w: Double, h: Double) = JavaOnlyMap.of("width", w, "height", h)

    // A tap as down then up at the same point. Hits only resolve once a test has laid the map out.
    private fun tap(x: Float, y: Float) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
        map.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), it, x, y, 0))
    }

    // The anchor follows 0.5 − centerOffset/size: 0.5 − 10/40 = 0.25 across and 0.5 − (−5/20) =
    // 0.75 down. A tap at the offset point opens a TextView info window showing the title.
    @Test
    fun mapMarkerShowsItsPropsResourceImageAndInfoWindow() {
        val v = put(AMapMarkerManager(), "markerPosition", ll(39.9, 116.4), "zIndex", 3.0, "title", "Home",
            "description", "Near", "draggable", true, "infoWindowEnabled", true, "size", size(40.0, 20.0), "radius", 4.0,
            "strokeWidth", 2.0, "strokeColor", "#ff0000", "color", "#00ff00", "centerOffset", JavaOnlyMap.of("x", 10.0, "y", -5.0),
            "image", JavaOnlyMap.of("uri", "notify_panel_notification_icon_bg"))
        val m = v.m
        assertEquals(listOf(m), map.map.mapScreenMarkers)
        assertEquals(LatLng(39.9, 116.4), m.position)
        assertEquals(listOf(0.25f, 0.75f, 3f), listOf(m.anchorU, m.anchorV, m.zIndex))
        assertEquals(listOf("Home", "Near", true, true), listOf(m.title, m.snippet, m.isDraggable, m.isInfoWindowEnable))
        val icon = v.icon
        // The icon is exactly the requested 40×20 and has a fully transparent pixel at (0,0).
        assertEquals(listOf(40, 20, 0), listOf(icon.width, icon.height, icon.getPixel(0, 0)))
        for (c in listOf(0xFF111111, 0xFFFF0000, 0xFF00FF00)) assertTrue(icon.has(c.toInt()))
        map.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        map.layout(0, 0, 400, 400)
        val p = map.map.toScreen(m.position)
        // Taps at the projected position shifted by the centerOffset values.
        tap(p[0] + 10, p[1] - 5)
        assertEquals("Home", (m.infoWindow as TextView).text.toString())
    }

    // A remote image shows the placeholder while it loads and replaces it once it arrives. A later
    // failed load falls back to the placeholder again.
    @Test
    fun mapMarkerShowsPlaceholderWhileRemoteImageLoadsAndOnFailure() {
        // A solid single-colour 40×40 PNG, so its arrival can be detected by pixel.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFFFF00FF.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val gate = CountDownLatch(1)
        val server = MockWebServer()
        // /a.png is held until the latch opens, for at most 5 s, which keeps the load in flight
        // while the placeholder is checked. Every other path gets a 404.
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(r: RecordedRequest): MockResponse =
                if (r.path == "/a.png") MockResponse().setBody(Buffer().write(png)).also { gate.await(5, TimeUnit.SECONDS) }
                else MockResponse().setResponseCode(404)
        })
        server.start()
        try {
            val manager = AMapMarkerManager()
            val v = put(manager, "size", size(40.0, 40.0), "imagePlaceholder", placeholder, "image", JavaOnlyMap.of("uri", server.url("/a.png").toString()))
            assertTrue(v.icon.has(PH))
            gate.countDown()
            assertTrue(waitFor { v.icon.has(0xFFFF00FF.toInt()) })
            assertFalse(v.icon.has(PH))
            set(manager, v, "image", JavaOnlyMap.of("uri", server.url("/missing.png").toString()))
            // The icon set right after the uri change is the placeholder. Waiting for a different
            // icon instance catches the redraw after the 404.
            val started = v.m.icon
            assertTrue(started.bitmap.has(PH))
            assertTrue(waitFor { v.m.icon !== started })
            assertTrue(v.icon.has(PH) && !v.icon.has(0xFFFF00FF.toInt()))
            assertTrue(server.requestCount >= 2)
        } finally {
            // Counting down again in finally releases the dispatcher if the test failed before
            // doing so, so shutdown does not wait on the latch.
            gate.countDown()
            server.shutdown()
        }
    }

    // Base markers anchor at bottom centre, and the image's width and height size the icon.
    @Test
    fun baseMarkerStandsAtItsPositionWithItsImage() {
        val v = put(BaseMarkerManager(), "markerPosition", ll(31.0, 121.0), "zIndex", 2.0,
            "image", JavaOnlyMap.of("uri", "${R.mipmap.ic_launcher}", "width", 30.0, "height", 30.0))
        assertEquals(listOf(LatLng(31.0, 121.0), 0.5f, 1f, 2f), listOf(v.m.position, v.m.anchorU, v.m.anchorV, v.m.zIndex))
        assertEquals(listOf(30, 30, true), listOf(v.icon.width, v.icon.height, v.icon.has(BLUE)))
    }

    @Test
    fun ugcMarkerShowsImageAndQuantityBadge() {
        val v = put(AUgcMarkerManager(), "markerPosition", ll(30.0, 120.0), "zIndex", 4.0, "title", "Spot",
            "image", avatar, "quantity", 5)
        assertEquals(listOf(LatLng(30.0, 120.0), 4f, "Spot"), listOf(v.m.position, v.m.zIndex, v.m.title))
        assertTrue(v.icon.has(BLUE) && v.icon.has(BADGE))
    }

    // Badge width depends on quantity: none at or below 1, the short corner image for 2..10, the
    // long one from 11 upward. Quantities of 100 or more all render the same capped badge.
    @Test
    fun ugcBadgeIsHiddenShortLongAndCappedByQuantity() {
        val manager = AUgcMarkerManager()
        val v = put(manager, "image", avatar)
        fun badge(q: Int): Bitmap = v.also { set(manager, it, "quantity", q) }.icon
        // Counts columns holding any BADGE pixel, and compares the count with the intrinsic widths
        // of the two corner drawables.
        fun width(q: Int) = badge(q).let { b -> (0 until b.width).count { x -> (0 until b.height).any { b.getPixel(x, it) == BADGE } } }
        fun drawn(id: Int) = ContextCompat.getDrawable(v.context, id)!!.intrinsicWidth
        val short = drawn(R.mipmap.number_corner_short)
        val long = drawn(R.mipmap.number_corner_long)
        assertEquals(listOf(0, 0, short, short, long, long), listOf(-3, 1, 2, 10, 11, 99).map(::width))
        // 100 and 250 render identical bitmaps while 99 differs, so the cap starts at 100.
        assertTrue(badge(100).sameAs(badge(250)))
        assertFalse(badge(99).sameAs(badge(100)))
    }

    @Test
    fun friendLocationMarkerIsGreenOnlineAndGreyOffline() {
        val manager = FriendLocationMarkerManager()
        val v = put(manager, "markerPosition", ll(30.0, 120.0), "zIndex", 5.0, "avatar", avatar, "online", true)
        assertEquals(listOf(LatLng(30.0, 120.0), 5f), listOf(v.m.position, v.m.zIndex))
        assertEquals(listOf(true, true, false), v.icon.shows(BLUE, GREEN, GREY))
        set(manager, v, "online", false)
        assertEquals(listOf(true, false, true), v.icon.shows(BLUE, GREEN, GREY))
    }

    // A nickname and then an update time each widen the icon, and going offline swaps the green
    // for grey.
    @Test
    fun friendInfoMarkerShowsNameTimeAndOnline() {
        val manager = FriendInfoMarkerManager()
        val v = put(manager, "markerPosition", ll(30.0, 120.0), "avatar", avatar, "online", true)
        assertEquals(listOf(LatLng(30.0, 120.0), 0.2137931f, 1f), listOf(v.m.position, v.m.anchorU, v.m.anchorV))
        val bare = v.icon
        assertEquals(listOf(true, true, false), bare.shows(BLUE, GREEN, GREY))
        set(manager, v, "nickName", "Bob")
        val named = v.icon
        assertTrue(named.width > bare.width && named.has(0xFF212121.toInt()))
        set(manager, v, "updateTime", "2021-05-01 10:00")
        assertTrue(v.icon.width > named.width)
        set(manager, v, "online", false)
        assertEquals(listOf(false, true), v.icon.shows(GREEN, GREY))
    }

    @Test
    fun friendProfileMarkerShowsBatteryCard() {
        val v = put(FriendProfileMarkerManager(), "markerPosition", ll(30.0, 120.0), "avatar", avatar, "battery", 50, "online", true)
        assertEquals(LatLng(30.0, 120.0), v.m.position)
        assertEquals(listOf(true, true, true, true, false), v.icon.shows(BLUE, GREEN, OK, FILL, LOW))
    }

    // Both managers share one battery rule: hidden below 0 or above 100, low from 0 to 20, normal
    // from 21 to 100, and hidden whenever offline.
    @Test
    fun batteryCardIsLowNormalOrHiddenByLevelAndOnline() {
        for (manager in listOf(FriendProfileMarkerManager(), DeviceLocationMarkerManager())) {
            val v = put(manager, "avatar", avatar)
            fun card(battery: Int, online: Boolean = true) = v.also { set(manager, it, "battery", battery, "online", online) }.icon
                .let { if (it.has(LOW)) "low" else if (it.has(OK)) "normal" else "hidden" }
            assertEquals(listOf("hidden", "low", "low", "normal", "normal", "hidden", "hidden"),
                listOf(-1, 0, 20, 21, 100, 101).map { card(it) } + card(50, false))
        }
    }

    @Test
    fun deviceMarkerBorderAndCornerFollowOnline() {
        val manager = ADeviceMarkerManager()
        val v = put(manager, "markerPosition", ll(30.0, 120.0), "zIndex", 6.0, "title", "Watch", "image", avatar, "online", true)
        assertEquals(listOf(LatLng(30.0, 120.0), 6f, "Watch"), listOf(v.m.position, v.m.zIndex, v.m.title))
        assertEquals(listOf(true, true, true, false, false), v.icon.shows(BLUE, GREEN, OK, GREY, OFF))
        set(manager, v, "online", false)
        assertEquals(listOf(false, false, true, true), v.icon.shows(GREEN, OK, GREY, OFF))
        set(manager, v, "avatar", JavaOnlyMap.of("uri", "${R.mipmap.compass}"))
        assertTrue(waitFor { v.m.icon.bitmap.has(COMPASS) })
    }

    @Test
    fun deviceLocationMarkerShowsDangerCallButtonAndOnline() {
        val manager = DeviceLocationMarkerManager()
        val v = put(manager, "markerPosition", ll(30.0, 120.0), "zIndex", 7.0, "avatar", avatar, "battery", 50, "isDanger", true, "iPhone", "", "online", true)
        assertEquals(listOf(LatLng(30.0, 120.0), 7f), listOf(v.m.position, v.m.zIndex))
        // Looks only in the top-right 20×20 corner. OFF there is expected with an empty or null
        // phone, OK with a number.
        fun call(b: Bitmap) = listOf(OFF, OK).map { b.has(it, b.width - 20, 0, b.width, 20) }
        assertEquals(listOf(true, true, true, true, false), v.icon.shows(BLUE, GREEN, RING, FILL, GREY))
        assertEquals(listOf(true, false), call(v.icon))
        set(manager, v, "isDanger", false, "iPhone", "13800000000", "online", false)
        assertEquals(listOf(false, false, false, true), v.icon.shows(RING, FILL, GREEN, GREY))
        assertEquals(listOf(false, true), call(v.icon))
        set(manager, v, "iPhone", null, "imagePlaceholder", null)
        assertEquals(listOf(true, false), call(v.icon))
    }

    // A borderColor ring around a markerColor disc: pixel (1,10) lies in the 3 px border and
    // (10,10) is the centre.
    @Test
    fun historyMarkerIsADiscInARing() {
        val v = put(AHistoryMarkerMannager(), "markerPosition", ll(30.0, 120.0), "zIndex", 8.0, "markerSize", 20.0,
            "borderSize", 3.0, "markerColor", "#ff0000", "borderColor", "#0000ff")
        assertEquals(listOf(LatLng(30.0, 120.0), 0.5f, 0.5f, 8f), listOf(v.m.position, v.m.anchorU, v.m.anchorV, v.m.zIndex))
        val i = v.icon
        assertEquals(listOf(20, 20, 0xFF0000FF.toInt(), 0xFFFF0000.toInt()), listOf(i.width, i.height, i.getPixel(1, 10), i.getPixel(10, 10)))
    }

    // A longer range string widens the icon, and its text colour is drawn into the bitmap.
    @Test
    fun historyTimeInfoShowsItsRange() {
        val manager = HistoryTimeInfoManager()
        val v = put(manager, "markerPosition", ll(30.0, 120.0), "zIndex", 9.0, "range", "10:00")
        assertEquals(listOf(LatLng(30.0, 120.0), 0.5f, 1.1f, 9f), listOf(v.m.position, v.m.anchorU, v.m.anchorV, v.m.zIndex))
        val short = v.icon
        set(manager, v, "range", "10:00-11:00")
        assertTrue(short.has(TEXT) && v.icon.width > short.width)
    }

    // The title is drawn into the icon, so the info window stays disabled, and a longer title
    // widens it.
    @Test
    fun geoFenceMarkerDrawsItsTitle() {
        val manager = GeoFenceMarkerManger()
        val v = put(manager, "markerPosition", ll(30.0, 120.0), "zIndex", 1.0, "title", "Home")
        assertEquals(listOf(LatLng(30.0, 120.0), 1f, "Home", false), listOf(v.m.position, v.m.zIndex, v.m.title, v.m.isInfoWindowEnable))
        val short = v.icon
        set(manager, v, "title", "Home and school")
        assertTrue(short.has(TEXT) && v.icon.width > short.width)
    }

    // The corner and danger ring appear only while isDevice is true, and online selects the corner
    // colour.
    @Test
    fun locationMarkerShowsDeviceCornerAndDangerRingOnlyForDevices() {
        val manager = LocationMarkerManager()
        val v = put(manager, "markerPosition", ll(30.0, 120.0), "zIndex", 2.0, "image", avatar, "isDevice", true, "isDanger", true, "online", true)
        assertEquals(listOf(LatLng(30.0, 120.0), 2f), listOf(v.m.position, v.m.zIndex))
        assertEquals(listOf(true, true, true, false), v.icon.shows(BLUE, RING, OK, OFF))
        set(manager, v, "online", false)
        assertEquals(listOf(false, true), v.icon.shows(OK, OFF))
        set(manager, v, "isDevice", false)
        assertEquals(listOf(true, false, false, false), v.icon.shows(BLUE, RING, OK, OFF))
    }

    // The icon comes out 64×64 even though no size prop is given.
    @Test
    fun activityInfoMarkerShowsItsImage() {
        val v = put(ActivityInfoMarkerManager(), "markerPosition", ll(30.0, 120.0), "zIndex", 3.0, "image", avatar)
        assertEquals(listOf(LatLng(30.0, 120.0), 3f), listOf(v.m.position, v.m.zIndex))
        assertEquals(listOf(64, 64, true), listOf(v.icon.width, v.icon.height, v.icon.has(BLUE)))
    }

    // Circles register under overlayID, and updates change the same Circle in place. "#ffffff"
    // without alpha is opaque white, which is −1 as an Int.
    @Test
    fun circleOverlayFollowsItsProps() {
        val manager = AMapCircleManager()
        val v = put(manager, "overlayID", "c1", "overlayPosition", ll(30.0, 120.0), "radius", 100.0, "color", "#3300ff00",
            "strokeColor", "#ff0000", "strokeWidth", 2.0, "zIndex", 5.0)
        assertSame(v, map.circles["c1"])
        val c = map.map.circles.single()
        assertEquals(listOf(LatLng(30.0, 120.0), 100.0, 0x3300FF00, 0xFFFF0000.toInt(), 2f, 5f),
            listOf(c.center, c.radius, c.fillColor, c.strokeColor, c.strokeWidth, c.zIndex))
        set(manager, v, "overlayPosition", ll(31.0, 121.0), "radius", 250.0, "color", "#ffffff", "strokeWidth", 4.0)
        assertEquals(listOf(LatLng(31.0, 121.0), 250.0, -1, 4f), listOf(c.center, c.radius, c.fillColor, c.strokeWidth))
    }
}
