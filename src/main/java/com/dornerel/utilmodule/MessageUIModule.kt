/*
 * Passes a list of recipients and a message text from JavaScript to PhoneUtils.sendSms; nothing is
 * returned to the caller.
 */
package com.dornerel.utilmodule

import com.blankj.utilcode.util.PhoneUtils
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray

class MessageUIModule(reactContext: ReactApplicationContext) :
        ReactContextBaseJavaModule(reactContext) {

    var reactContext = reactContext

    override fun getName() = "MessageUIModule"

    @ReactMethod
    fun sendMessage(contacts: ReadableArray, content: String) {
        val contactArray = contacts.toArrayList()
        // Recipients are joined by semicolons, e.g. ["111", "222"] becomes "111;222".
        val contact = contactArray.joinToString(";")
        PhoneUtils.sendSms(contact, content)
    }

}
