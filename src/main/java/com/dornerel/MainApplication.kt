/*
 * Sets up the whole process for the React Native app: it installs MultiDex, configures the
 * ReactNativeHost and its package list, and in onCreate initialises native loading, networking,
 * push, the WeChat share API and analytics. onCreate fixes the order of these steps: the static
 * instance is stored first, wechatKey is read from resources before initWxApi uses it, and
 * SoLoader and the OkHttp factory are set before React Native starts. The IWXAPI is kept in api
 * and is registered again whenever the refresh broadcast arrives.
 */
package com.dornerel

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager

import androidx.multidex.MultiDex

import cn.jiguang.plugins.push.JPushModule

import com.blankj.utilcode.util.Utils
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.soloader.SoLoader
import com.growingio.android.plugin.rn.GrowingIOPackage
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.collection.Configuration
import com.growingio.android.sdk.collection.GrowingIO
import com.dornerel.map.AMap3DPackage
import com.dornerel.util.CustomClientFactory
import com.dornerel.utilmodule.UtilPackage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

open class MainApplication : Application(), ReactApplication {
    override fun attachBaseContext(base:Context) {
        // MultiDex is installed here, after the base context is attached and before onCreate, so
        // that classes in secondary dex files can be loaded during startup.
        super.attachBaseContext(base);
        /**
        *   启用分包（MultiDex）
        **/
        MultiDex.install(this);
    }
    private val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport(): Boolean {
             //是否打开调试模式，本地测试用true ，打包的时候改为false才能真机调试
            return false
        }

        override fun getPackages(): List<ReactPackage> {
            // Starts from the autolinked packages and appends the three added by hand.
            // AMap3DPackage supplies the map views and the location and search modules.
            val packages = PackageList(this).packages
            packages.add(AMap3DPackage())
            // 添加工具类
            packages.add(UtilPackage())
            packages.add(GrowingIOPackage())
            return packages
        }

        override fun getJSMainModuleName(): String {
            return "index"
        }
    }

    private fun getChannel(): String {
        // Reads the APP_CHANNEL meta-data entry from the manifest. If that key is absent, the
        // channel falls back to "aws".
        val metaData = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        val channel = metaData.getString("APP_CHANNEL")
        return channel ?: "aws"
    }

    private fun initGrowingIO() {
        GrowingIO.startWithConfiguration(this, Configuration() // 输入：圈选，埋点事件管理
                .trackAllFragments()
                .setChannel(getChannel()))
    }

    lateinit var wechatKey: String
    lateinit var api: IWXAPI //分享功能

    private fun initWxApi () {
        // wechatKey is lateinit and is assigned in onCreate just before initWxApi runs. Calling
        // initWxApi earlier throws UninitializedPropertyAccessException.
        api = WXAPIFactory.createWXAPI(this, wechatKey, true)
        api.registerApp(wechatKey)

        val refreshReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                VdsAgent.onBroadcastReceiver(this, context, intent)
                // 将该app注册到微信
                api.registerApp(wechatKey)
            }
        }
        // Each time this broadcast arrives, the receiver registers the app again using the same
        // api instance and key.
        registerReceiver(refreshReceiver, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
    }

    override fun getReactNativeHost(): ReactNativeHost {
        return reactNativeHost
    }

    override fun onCreate() {
        super.onCreate()
        MainApplication.instance = this
        Utils.init(this)
        this.wechatKey = resources.getString(R.string.wechat_key)
        SoLoader.init(this,  /* native exopackage */false)
        OkHttpClientProvider.setOkHttpClientFactory(CustomClientFactory())
        JPushModule.registerActivityLifecycle(this)
        // 微信分享之类
        initWxApi()

        // 初始化GrowingIO
        initGrowingIO()
    }

    companion object {
        /**
         * This is assigned at the start of onCreate. Reading it through getApplication before then
         * throws UninitializedPropertyAccessException.
         */
        lateinit var instance: MainApplication
        fun getApplication(): MainApplication {
            return instance
        }
    }
}
