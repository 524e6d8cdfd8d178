/*
 * Hosts the React Native UI and forwards any URI the activity was launched with to JavaScript as a
 * "urlLink" event whose "code" field holds the URI string. onCreate applies the loaded theme and
 * shows the splash screen before React starts. onResume first tries the React context held by
 * JPushModule. If reading or sending through it throws, it waits for the ReactInstanceManager to
 * report an initialized context and sends the same params then.
 */
package com.dornerel

import android.os.Bundle

import cn.jiguang.plugins.push.JPushModule

import com.facebook.react.ReactActivity
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.dornerel.util.sendEventToJs

import org.devio.rn.splashscreen.SplashScreen

class MainActivity : ReactActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it is already in effect when the window
        // and its views are created.
        setTheme(R.style.AppThemeLoaded)
        SplashScreen.show(this, R.style.SplashScreenTheme)//这里注意要放在super.onCreate之前
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        val intent = getIntent()
        if (intent != null) {
            val data = intent.data
            if (data != null) {
                val params = Arguments.createMap()
                params.putString("code", data.toString())
                try {
                    // 触发安卓消息
                    val context: ReactContext = JPushModule.reactContext
                    sendEventToJs(context, "urlLink", params)
                } catch (error: Exception) {
                    // React 上下文尚未就绪，等初始化完成后再发送
                    val reactInstanceManager = getReactInstanceManager()
                    // The listener captures params, so the event delivered later carries the URI
                    // read on this resume.
                    reactInstanceManager.addReactInstanceEventListener(object : ReactInstanceManager.ReactInstanceEventListener {
                        override fun onReactContextInitialized(context: ReactContext) {
                            try {
                                sendEventToJs(context, "urlLink", params)
                            } catch (error: Exception) {
                                //发生错误
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    override fun getMainComponentName(): String? {
        return "safeway"
    }

}
