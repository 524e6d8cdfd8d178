/*
 * Connects JavaScript calls to the WeChat SDK for checking that the app is installed, starting a
 * login, and sharing images or web pages, settling each call's promise from the SDK's send result.
 * Share calls first resolve an image reference into a path, load it as a Bitmap through Glide or
 * from app resources, and then build a SendMessageToWX request. Live module instances are kept in
 * a shared companion list. Incoming intents are handed to the SDK once per listed instance, so
 * login responses reach onResp and go to JavaScript as a "wxLogin" event.
 */
package com.dornerel.utilmodule

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import com.blankj.utilcode.util.ImageUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper
import com.dornerel.MainApplication
import com.dornerel.R
import com.dornerel.util.getRealMap
import com.dornerel.util.getRealString
import com.dornerel.util.sendEventToJs
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

@Suppress("DEPRECATION")
class WeChatModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext), IWXAPIEventHandler {

    // RN上下文context
    var reactContext: ReactApplicationContext = reactContext

    companion object {
        /**
         * Shared registry of live instances: an instance is added in initialize and removed in
         * onCatalystInstanceDestroy, so only those in between receive SDK callbacks.
         */
        private val modules: ArrayList<WeChatModule> = ArrayList()

        fun getModules(): ArrayList<WeChatModule> {
            return modules
        }

        /**
         * Passes the same intent to the SDK once per registered module, so each one gets its own
         * onResp or onReq call; with an empty registry the intent is not handled here.
         */
        fun dispatchIntent(intent: Intent?) {
            for (module in getModules()) {
                MainApplication.instance.api.handleIntent(intent, module)
            }
        }
    }

    override fun getName(): String = "WechatModule"

    override fun initialize() {
        super.initialize()
        // Registering here is what lets dispatchIntent route WeChat callbacks to this instance.
        modules.add(this)
    }

    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
        modules.remove(this)
    }

    //传输过程，可用随机字符串
    private fun buildTransaction(prefix: String?): String {
        // Prefix plus the current milliseconds, e.g. "img" and 123456 give "img123456"; a null
        // prefix leaves just the milliseconds.
        return if (prefix == null) System.currentTimeMillis().toString() else "$prefix${System.currentTimeMillis()}"
    }

    private fun checkSendResult(request: SendMessageToWX.Req, promise: Promise) {
        // sendReq only reports whether the request was handed off, so the promise resolves true or
        // rejects with code "-1".
        if (MainApplication.instance.api.sendReq(request)) {
            promise.resolve(true)
        } else {
            promise.reject("-1", "")
        }
    }

    private fun getImagePath(image: String): String {
        var path = image
        // Values starting with "http" or "file" pass through unchanged; any other value, such as a
        // resource name "logo", is looked up as a drawable resource and replaced by that URI's
        // path.
        if (!path.startsWith("http") && !path.startsWith("file")) {
            val drawableUri = ResourceDrawableIdHelper.getInstance().getResourceDrawableUri(MainApplication.instance, path)
            path = drawableUri.path!!
        }
        return path
    }

    private fun getWXScene(scene: String): Int {
        // Any scene string other than the two known names falls back to a chat session share.
        return when (scene) {
            "WXSceneSession" -> SendMessageToWX.Req.WXSceneSession
            "WXSceneTimeline" -> SendMessageToWX.Req.WXSceneTimeline
            else -> SendMessageToWX.Req.WXSceneSession
        }
    }

    private fun handleImage(image: String, function: (bitmap: Bitmap?) -> Unit) {
        // A leading "/" is read as a resource id, e.g. "/123" decodes resource 123; a non-numeric
        // rest makes parseInt throw.
        if (image.startsWith("/")) {
            val resourceId = Integer.parseInt(image.substring(1))
            function(BitmapFactory.decodeResource(reactContext.resources, resourceId))
        } else {
            // Glide loads asynchronously, so the callback runs after this method returns; a failed
            // load passes null, which the callers turn into a rejection or the default icon.
            Glide.with(reactContext)
                    .asBitmap()
                    .load(image)
                    .into(object: CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) { function(resource) }
                        override fun onLoadCleared(placeholder: Drawable?) { }
                        override fun onLoadStarted(placeholder: Drawable?) { }
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            function(null)
                        }
                    })
        }
    }

    private fun sendImageShareRequest(imageData: Bitmap?, scene: String, promise: Promise) {
        // A failed image load rejects instead of sending an empty share.
        if (imageData == null) {
            promise.reject("-1", "")
            return
        }

        val wxScene = getWXScene(scene)
        val imgObj = WXImageObject(imageData)
        val msg = WXMediaMessage()
        msg.mediaObject = imgObj

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("img")
        req.message = msg
        req.scene = wxScene
        checkSendResult(req, promise)
    }

    private fun sendShareWebPageRequest(iconImageData: Bitmap?,
                                        scene: String,
                                        msg: WXMediaMessage,
                                        promise: Promise) {
        val wxScene = getWXScene(scene)
        // The launcher icon is encoded as JPEG at quality 100 up front as the fallback thumbnail.
        val defaultImageData = ImageUtils.bitmap2Bytes(
                BitmapFactory.decodeResource(reactContext.resources, R.mipmap.ic_launcher),
                Bitmap.CompressFormat.JPEG,
                100
        )
        if (iconImageData == null) msg.thumbData = defaultImageData
        else {
            val thumbData = ImageUtils.bitmap2Bytes(iconImageData, Bitmap.CompressFormat.JPEG, 100)
            // Thumbnails over 32768 bytes are replaced by the fallback, e.g. a 40000-byte JPEG is
            // dropped in favour of the launcher icon.
            msg.thumbData = if (thumbData.size <= 32768) thumbData
            else defaultImageData
        }
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = wxScene
        checkSendResult(req, promise)
    }

    /**
     * 判断是否安装微信客户端
     */
    @ReactMethod
    fun isWXAppInstalled(promise: Promise) {
        // Not installed is reported as a rejection with "-1", not as a false result.
        if (MainApplication.instance.api.isWXAppInstalled) promise.resolve(true)
        else promise.reject("-1", "")
    }

    /**
     * 拉起微信授权登录
     */
    @ReactMethod
    fun wxAppLogin(promise: Promise) {
        try {
            // Only a thrown exception settles the promise here; the login code comes back later
            // through onResp as a "wxLogin" event.
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wxlogin"
            MainApplication.instance.api.sendReq(req)
        } catch (e: Exception) {
            e.printStackTrace()
            promise.reject("-1", e.message)
        }
    }

    /**
     * 分享图片
     */
    @ReactMethod
    fun shareImage(readableMap: ReadableMap, scene: String, promise: Promise) {
        try {
            // A map without "uri" rejects and returns at once.
            val image = readableMap.getRealString("uri") ?: return promise.reject("-1", "")
            val realImage = getImagePath(image)
            // The promise is settled inside this callback, which may run after the try block has
            // already exited.
            handleImage(realImage) {
                sendImageShareRequest(it, scene, promise)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            promise.reject("-1", e.message)
        }
    }

    /**
     * 分享网址
     */
    @ReactMethod
    fun shareWebPage(readableMap: ReadableMap, scene: String, promise: Promise) {
        try {
            val jumpUrl = readableMap.getRealString("jumpUrl") ?: return promise.reject("-1", "")
            val title = readableMap.getRealString("title") ?: ""
            val description = readableMap.getRealString("description") ?: ""
            val webPage = WXWebpageObject()
            webPage.webpageUrl = jumpUrl
            val msg = WXMediaMessage(webPage)
            msg.title = title
            msg.description = description
            val thumbMap = readableMap.getRealMap("thumbUrl")
            // A missing thumbUrl map or uri gives an empty string, and the share then goes out
            // with the launcher icon.
            val thumb = thumbMap?.getRealString("uri")?.let { getImagePath(it) } ?: ""
            if (thumb.isNotEmpty()) {
                handleImage(thumb) {
                    sendShareWebPageRequest(it, scene, msg, promise)
                }
            } else {
                sendShareWebPageRequest(null, scene, msg, promise)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Unlike the other methods, this rejection carries no exception message.
            promise.reject("-1", "")
        }
    }

    /**
     * 微信各种Resp回传
     */
    override fun onResp(resp: BaseResp) {
        // Only auth responses are forwarded; share responses reach this method and produce no
        // event.
        if (resp.type == ConstantsAPI.COMMAND_SENDAUTH) {
            // A null code (a cancelled or denied login) becomes the text "null", so the event always
            // carries a string.
            val wxCode = "${(resp as SendAuth.Resp).code}"
            val wxDataMap = Arguments.createMap()
            wxDataMap.putString("code", wxCode)
            reactContext.sendEventToJs("wxLogin", wxDataMap)
        }
    }

    /**
     * 微信各种Req回传
     */
    override fun onReq(req: BaseReq?) {

    }

}
