/*
 * Registers this package's six native modules with React Native, each built on the same
 * application context, and supplies no view managers. JavaScript reaches each module by the string
 * its getName returns, such as "PermissionsModule" or "ScreenUtilModule".
 */
package com.dornerel.utilmodule

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import java.util.Collections

class UtilPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = listOf(
            CustomPermissionModule(reactContext),
            ContactModule(reactContext),
            WeChatModule(reactContext),
            MessageUIModule(reactContext),
            QrcodeModule(reactContext),
            ScreenUtilModule(reactContext)
    )

    override fun createViewManagers(
            reactContext: ReactApplicationContext
    ): List<ViewManager<*, *>> = Collections.emptyList()
}
