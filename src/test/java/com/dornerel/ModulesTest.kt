/*
 * Robolectric tests of the native modules that JS calls: location, search, permissions, contacts,
 * WeChat login and sharing, SMS, QR reading, screen sizes and the TLS trust of the shared HTTP
 * client. Each test gets fresh modules by their exported names and calls them with mocked
 * Promises. It then reads either the first call on each Promise or the device events recorded by
 * the Js rule. Activities a module starts are taken from the application's shadow queue, and
 * asynchronous work is driven by running or advancing the main looper.
 */
package com.dornerel

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.view.WindowManager
import com.dornerel.wxapi.WXEntryActivity
import com.dornerel.map.AMap3DPackage
import com.dornerel.map.AMapLocationModule
import com.dornerel.map.SearchModule
import com.dornerel.utilmodule.*
import cn.jiguang.plugins.push.JPushModule
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.modules.network.OkHttpClientProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockingDetails
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.time.Duration
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLException
import kotlin.random.Random

/**
 * Native graphics mode gives real pixel data for compressing, decoding and rotating bitmaps, which
 * the thumbnail and QR tests compare or decode.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ModulesTest {
    @get:Rule
    val js = Js()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Each call builds every module of both packages again and returns the first one with the
     * given name, so two calls give two separate instances. An unknown name throws
     * NoSuchElementException.
     */
    private inline fun <reified T : NativeModule> module(name: String) =
        (UtilPackage().createNativeModules(js.context) + AMap3DPackage().createNativeModules(js.context)).first { it.name == name } as T

    private fun promise() = mock(Promise::class.java)
    /**
     * Renders the first call on the mock as its method name followed by its argument list, with
     * any Throwable replaced by its message. For example, reject with -1 and an empty string
     * becomes reject[-1, ], and resolve(null) becomes resolve[null].
     */
    private fun outcome(p: Promise) = mockingDetails(p).invocations.first().let { i -> i.method.name + i.arguments.map { (it as? Throwable)?.message ?: it } }
    /**
     * Returns the argument of the first resolve call, and throws if the promise was never
     * resolved.
     */
    private fun resolved(p: Promise) = mockingDetails(p).invocations.first { it.method.name == "resolve" }.arguments[0]
    /**
     * Moves the paused main looper's clock forward and runs every task that falls due in that
     * time.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private val locations get() = shadowOf(app.getSystemService(LocationManager::class.java))
    private fun jpeg(b: Bitmap) = ByteArrayOutputStream().also { b.compress(Bitmap.CompressFormat.JPEG, 100, it) }.toByteArray()
    /**
     * Takes the next started activity intent off the application shadow's queue, so successive
     * calls return successive intents.
     */
    private fun sent() = shadowOf(app).nextStartedActivity

    class Picked : ContentProvider() {
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("display_name", "data1")).apply { addRow(u.pathSegments + List(2 - u.pathSegments.size) { "" }) }
        override fun onCreate() = true
        override fun getType(u: Uri): String? = null
        override fun insert(u: Uri, v: ContentValues?): Uri? = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun locationModuleSendsEachFixWithoutNearUntilStopped() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val m = module<AMapLocationModule>("LocationModule")
        m.startUpdatingLocation()
        idle()
        // idle() first runs whatever the start call queued on the main looper, then a GPS fix is
        // fed through the shadow LocationManager.
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 39.9031; longitude = 116.3977; time = 1 })
        later(2000)
        m.stopUpdatingLocation()
        // Advancing 6000 ms after stopping lets any further scheduled work run. The exact list
        // below shows that no event follows the stop.
        later(6000)
        val fix = JavaOnlyMap.of("latitude", 39.9031, "longitude", 116.3977, "address", "北京市东城区东长安街天安门广场", "poiName", "天安门广场",
            "country", "中国", "province", "北京市", "city", "北京市", "cityCode", "010")
        // Two events are expected in order: an empty map first, then the simulated position with
        // the address fields the module adds for it.
        assertEquals(listOf("uploadLocationInfo" to JavaOnlyMap(), "uploadLocationInfo" to fix), js.deviceEvents)
    }

    @Test
    fun searchAddressResolvesNearestAddressOrRejects() {
        val s = module<SearchModule>("SearchModule")
        val (near, far) = List(2) { promise() }
        s.searchAddress(JavaOnlyMap.of("latitude", 39.9160, "longitude", 116.3972), near)
        s.searchAddress(JavaOnlyMap.of("latitude", 0.0, "longitude", 0.0), far)
        idle()
        assertEquals(listOf("resolve[{address=北京市东城区景山前街4号}]", "reject[get address failed]"), listOf(near, far).map(::outcome))
    }

    @Test
    fun searchPoiResolvesTheRequestedPageOrRejects() {
        val s = module<SearchModule>("SearchModule")
        val (page, bad) = List(2) { promise() }
        // Page 2 with pageSize 2 must give exactly two results. The second is checked field by
        // field, including an empty tel and a distance of 0.0.
        s.searchPoi(JavaOnlyMap.of("keyword", "交通设施", "page", 2, "pageSize", 2), page)
        s.searchPoi(JavaOnlyMap.of("keyword", ""), bad)
        idle()
        val pois = resolved(page) as JavaOnlyArray
        assertEquals(2, pois.size())
        assertEquals("北京市顺义区", pois.getMap(0).getString("formattedDescription"))
        assertEquals(JavaOnlyMap.of("uid", "P0014", "name", "上海站", "type", "交通设施服务;火车站;火车站", "latitude", 31.2497, "longitude", 121.4558,
            "address", "上海市静安区秣陵路303号", "formattedDescription", "上海市静安区不夜城", "tel", "", "distance", 0.0), pois.getMap(1))
        assertEquals("reject[get poi failed]", outcome(bad))
    }

    @Test
    fun permissionsModuleChecksProvidersAndOpensGpsSettings() {
        JPushModule(js.context)
        val m = module<CustomPermissionModule>("PermissionsModule")
        val p = List(4) { promise() }
        // Round i = 0 enables only the network provider and round i = 1 only GPS. Each round
        // checks both providers, filling p[0] and p[1], then p[2] and p[3].
        listOf(true, false).forEachIndexed { i, network ->
            locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, network)
            locations.setProviderEnabled(LocationManager.GPS_PROVIDER, !network)
            m.locationNetworkPermissionForAndroid(p[2 * i])
            m.systemGpsPermission(p[2 * i + 1])
        }
        // Traced: network on resolves p[0], GPS off rejects p[1], network off rejects p[2], and
        // GPS on resolves p[3]. Each rejection carries code -1 and an empty message.
        assertEquals(listOf("resolve[null]", "reject[-1, ]", "reject[-1, ]", "resolve[null]"), p.map(::outcome))
        m.toSystemGpsSettingForAndroid()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, sent().action)
    }

    @Test
    fun contactModuleResolvesPickedPhoneAndRejectsCancelAndNoData() {
        Robolectric.setupContentProvider(Picked::class.java, "picked")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        js.context.onHostResume(activity)
        val m = module<ContactModule>("ContactUIModules")
        // Each pick opens the picker, then delivers a result for request code 999 straight through
        // the React context, as the system would after a choice.
        fun pick(result: Int, data: Intent?) = promise().also { m.openContact(it); js.context.onActivityResult(activity, 999, result, data) }
        val ok = pick(Activity.RESULT_OK, Intent().setData(Uri.parse("content://picked/Ann/138-0013 8000")))
        // Read after the first pick: the picker must be an ACTION_PICK for phone items, started
        // for result with code 999.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(listOf(Intent.ACTION_PICK, "vnd.android.cursor.dir/phone_v2", 999), listOf(picker.intent.action, picker.intent.type, picker.requestCode))
        assertEquals(JavaOnlyMap.of("phone", "13800138000", "name", "Ann"), resolved(ok))
        // A cancelled result, a result with no intent and a row with empty fields are all rejected
        // with code 0.
        assertEquals(listOf("reject[0, action cancel]", "reject[0, data is null]", "reject[0, data is null]"), listOf(
            pick(Activity.RESULT_CANCELED, null), pick(Activity.RESULT_OK, null), pick(Activity.RESULT_OK, Intent().setData(Uri.parse("content://picked/")))
        ).map(::outcome))
    }

    private fun installWeChat() {
        // Reads the SDK's expected signature by reflection and installs a package under WeChat's
        // name signed with it, so the SDK treats WeChat as installed.
        val sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm"; signatures = arrayOf(Signature(sig)) })
    }

    @Test
    fun wechatLoginAnswerReachesJsAsWxLogin() {
        val wx = module<WeChatModule>("WechatModule")
        val absent = promise().also(wx::isWXAppInstalled)
        installWeChat()
        assertEquals(listOf("reject[-1, ]", "resolve[true]"), listOf(absent, promise().also(wx::isWXAppInstalled)).map(::outcome))
        val login = promise().also(wx::wxAppLogin)
        val req = sent()
        // Login goes out as an intent to WeChat's stub entry activity with the user-info scope,
        // and the promise is left untouched.
        assertEquals("com.tencent.mm/com.tencent.mm.plugin.base.stub.WXEntryActivity", req.component!!.flattenToString())
        assertEquals("snsapi_userinfo", SendAuth.Req(req.extras).scope)
        assertTrue(mockingDetails(login).invocations.isEmpty())
        wx.initialize()
        // This context reports WeChat's package name, so messages built from it appear to come
        // from WeChat.
        val weChatApp = object : ContextWrapper(app) { override fun getPackageName() = "com.tencent.mm" }
        val granted = SendAuth.Resp().apply { code = "c0de"; state = "wxlogin" }
        val cancelled = SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL; state = "wxlogin" }
        // Each answer is sent to the app's WXEntryActivity with the response fields and a token
        // key in its bundle. The resulting intent then creates that activity.
        val entries = listOf(granted, cancelled).map { resp ->
            MMessageActV2.send(weChatApp, MMessageActV2.Args().apply {
                targetPkgName = app.packageName
                targetClassName = WXEntryActivity::class.java.name
                bundle = Bundle().also { resp.toBundle(it); it.putString("wx_token_key", "com.tencent.mm.openapi.token") }
            })
            Robolectric.buildActivity(WXEntryActivity::class.java, sent()).create().get()
        }
        wx.onCatalystInstanceDestroy()
        // The granted answer reaches JS with its code, and the cancelled one, having no code, with
        // the text null.
        assertEquals(listOf("wxLogin" to JavaOnlyMap.of("code", "c0de"), "wxLogin" to JavaOnlyMap.of("code", "null")), js.deviceEvents)
        assertTrue(entries.all { it.isFinishing })
    }

    @Test
    fun wechatSharesImageAndWebPageWithLauncherThumbForLargeThumbs() {
        installWeChat()
        val wx = module<WeChatModule>("WechatModule")
        val image = promise()
        wx.shareImage(JavaOnlyMap.of("uri", "${R.mipmap.compass}"), "WXSceneTimeline", image)
        val shared = SendMessageToWX.Req(sent().extras)
        assertEquals("resolve[true]", outcome(image))
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, shared.scene)
        assertTrue(shared.message.mediaObject is WXImageObject)
        // A 200 by 200 PNG of seeded random pixels; ORing with Color.BLACK sets every alpha to
        // 0xFF. Noise like this compresses poorly, which makes it the large-thumbnail case.
        val noise = File.createTempFile("thumb", ".png").apply {
            deleteOnExit()
            outputStream().use { Bitmap.createBitmap(Random(1).let { r -> IntArray(200 * 200) { r.nextInt() or Color.BLACK } }, 200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val thumbs = listOf("${R.mipmap.compass}", Uri.fromFile(noise).toString()).map { uri ->
            val p = promise()
            wx.shareWebPage(JavaOnlyMap.of("jumpUrl", "https://x.test/a", "title", "T", "thumbUrl", JavaOnlyMap.of("uri", uri)), "WXSceneSession", p)
            // Polls up to 500 times, running the looper and sleeping 10 ms between checks, so the
            // wait for the promise's first call lasts at most about 5 s.
            repeat(500) { if (mockingDetails(p).invocations.isEmpty()) { idle(); Thread.sleep(10) } }
            assertEquals("resolve[true]", outcome(p))
            SendMessageToWX.Req(sent().extras).message.thumbData.contentHashCode()
        }
        // The small resource is sent as its own JPEG at quality 100, while the noise image is
        // replaced by the launcher icon's JPEG.
        assertEquals(listOf(R.mipmap.compass, R.mipmap.ic_launcher).map { jpeg(BitmapFactory.decodeResource(app.resources, it)).contentHashCode() }, thumbs)
    }

    @Test
    fun messageModuleComposesSmsToAllRecipients() {
        module<MessageUIModule>("MessageUIModule").sendMessage(JavaOnlyArray.of("a", "b"), "hi")
        val sms = sent()
        // Recipients are joined with semicolons into one smsto URI, and the text travels in the
        // sms_body extra.
        assertEquals(listOf(Intent.ACTION_SENDTO, "smsto:a;b", "hi"), listOf(sms.action, sms.data!!.scheme + ":" + sms.data!!.schemeSpecificPart, sms.getStringExtra("sms_body")))
    }

    @Test
    fun qrcodeModuleReadsUprightAndTurnedCodesNullWithoutOneAndRejectsNonImages() {
        val m = module<QrcodeModule>("QrcodeModule")
        val code = QRCodeWriter().encode("safeway://qr", BarcodeFormat.QR_CODE, 200, 200)
        // Pixel index it maps to x = it % 200 and y = it / 200, so the bitmap shows the bit matrix
        // row by row.
        val upright = Bitmap.createBitmap(IntArray(200 * 200) { if (code[it % 200, it / 200]) Color.BLACK else Color.WHITE }, 200, 200, Bitmap.Config.ARGB_8888)
        val turned = Bitmap.createBitmap(upright, 0, 0, 200, 200, Matrix().apply { postRotate(90f) }, false)
        val blank = Bitmap.createBitmap(IntArray(200 * 200) { Color.WHITE }, 200, 200, Bitmap.Config.ARGB_8888)
        assertEquals(listOf("safeway://qr", "safeway://qr", null), listOf(upright, turned, blank).map { b ->
            val png = ByteArrayOutputStream().also { b.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
            resolved(promise().also { m.readQrcodeFromBase64EncodedImage(Base64.encodeToString(png, Base64.DEFAULT), it) })
        })
        val text = promise().also { m.readQrcodeFromBase64EncodedImage(Base64.encodeToString("text".toByteArray(), Base64.DEFAULT), it) }
        // Bytes that are not an image cause exactly one call on the promise, and it is a reject.
        assertEquals("reject", mockingDetails(text).invocations.single().method.name)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun screenUtilModuleGivesScreenRealAndNavigationBarHeights() {
        // 640 dp at xxhdpi density 3 gives 1920 px for the screen height, and the real height is
        // set to 2000 px.
        shadowOf(app.getSystemService(WindowManager::class.java).defaultDisplay).setRealHeight(2000)
        val m = module<ScreenUtilModule>("ScreenUtilModule")
        val p = List(3) { promise() }
        m.getScreenHeight(p[0]); m.getRealScreenHeight(p[1]); m.getVirtualBarHeight(p[2])
        // 144 px is 48 dp at density 3, not the 80 px gap between the real height and the screen
        // height.
        assertEquals(listOf(1920, 2000, 144), p.map(::resolved))
    }

    /**
     * Starts a local HTTPS server with the key from the named PKCS12 test resource and serves one
     * ok response. It fetches that response through the app's HTTP client, returns the body and
     * closes the server.
     */
    private fun fetch(p12: String) = MockWebServer().use { server ->
        val keys = KeyStore.getInstance("PKCS12").apply { load(ModulesTest::class.java.getResourceAsStream("/certs/$p12"), "changeit".toCharArray()) }
        val kmf = KeyManagerFactory.getInstance("PKIX").apply { init(keys, "changeit".toCharArray()) }
        server.useHttps(SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }.socketFactory, false)
        server.enqueue(MockResponse().setBody("ok"))
        server.start(InetAddress.getByName("localhost"), 0)
        OkHttpClientProvider.createClient().newCall(Request.Builder().url("https://localhost:${server.port}/").build()).execute().use { it.body()!!.string() }
    }

    @Test
    fun networkClientTrustsOnlyTheBundledCertificates() {
        // Servers presenting the old key and the new key are both accepted. A server with any
        // other key fails the TLS handshake.
        assertEquals(listOf("ok", "ok"), listOf("server_old.p12", "server_new.p12").map(::fetch))
        assertThrows(SSLException::class.java) { fetch("other.p12") }
    }
}
