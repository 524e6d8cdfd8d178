/*
 * Robolectric tests of app start: the application object and its network, analytics and WeChat
 * set-up, the launcher activity handing over to MainActivity, and a deep link in MainActivity's
 * intent reaching JS as a urlLink device event. The Js rule supplies the recording React context
 * that the assertions read.
 */
package com.dornerel

import android.content.Intent
import android.net.Uri
import cn.jiguang.plugins.push.JPushModule
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.modules.network.OkHttpClientProvider
import com.growingio.android.sdk.collection.GrowingIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val js = Js()

    @Test
    fun applicationStartsAndLaunchScreenOpensMainActivity() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        // The application also publishes itself through MainApplication.instance, and that must be
        // the very object Robolectric created.
        assertSame(app, MainApplication.instance)
        assertEquals(30000, OkHttpClientProvider.createClient().connectTimeoutMillis())
        assertEquals("aws", GrowingIO.getConfiguration().channel)
        assertTrue(shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP") })

        // Started with the intent the launcher would send for the app's own package, then run
        // through create, start and resume.
        val launch = Robolectric.buildActivity(LanchActity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(launch).nextStartedActivity.component!!.className)
        assertTrue(launch.isFinishing)
    }

    @Test
    fun mainActivitySendsItsLinkToJs() {
        val link = "safeway://open/page?id=7"
        // A JPushModule on the recording context exists before the activity starts. The third test
        // shows that when JPushModule.reactContext is null, the link is not sent at once.
        JPushModule(js.context)
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf("urlLink" to JavaOnlyMap.of("code", link)), js.deviceEvents)
    }

    @Test
    fun linkWaitsForReactWhenPushContextIsMissing() {
        JPushModule.reactContext = null
        // The activity starts while JPush has no React context, so nothing may be sent yet.
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("safeway://a"))).setup().get()
        assertTrue(js.deviceEvents.isEmpty())
        // React's own start can't run on the JVM: its listeners are told here, as React would tell them.
        val field = ReactInstanceManager::class.java.getDeclaredField("mReactInstanceEventListeners").apply { isAccessible = true }
        (field.get((activity.application as MainApplication).reactNativeHost.reactInstanceManager) as Collection<*>).toList().forEach {
            (it as ReactInstanceManager.ReactInstanceEventListener).onReactContextInitialized(js.context)
        }
        // toList copies the listeners first, so a listener that unregisters itself while being
        // told does not disturb the loop. Afterwards, exactly one urlLink event carries the held
        // link.
        assertEquals(listOf("urlLink" to JavaOnlyMap.of("code", "safeway://a")), js.deviceEvents)
    }
}
