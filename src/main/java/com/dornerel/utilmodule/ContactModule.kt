/*
 * Lets JavaScript pick a phone contact and get back its name and number. openContact stores the
 * caller's promise and launches the system picker for phone entries with request code 999. The
 * module registers itself as an activity listener when built, so the picker's result comes back
 * through onActivityResult, which reads the chosen row and settles that stored promise. Only one
 * promise is held, so a call made before the previous picker returns replaces it.
 */
package com.dornerel.utilmodule

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class ContactModule(reactContext: ReactApplicationContext) :
        ReactContextBaseJavaModule(reactContext), ActivityEventListener {

    var reactContext = reactContext
    /**
     * Set by openContact and read by onActivityResult; while it is null, a matching result is
     * ignored.
     */
    var contactPromise: Promise? = null
    val REQUEST_CODE: Int = 999

    init {
        this.reactContext.addActivityEventListener(this)
    }

    override fun getName() = "ContactUIModules"
    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) {
            return
        }
        // Inside run, reject and resolve act on the stored promise, and each bare return leaves
        // onActivityResult itself.
        contactPromise?.run {
            if (resultCode == Activity.RESULT_CANCELED) {
                reject("0", "action cancel")
                return
            }
            // Any result other than OK or cancel returns without settling the promise.
            if (resultCode != Activity.RESULT_OK) return
            if (data == null) {
                reject("0", "data is null")
                return
            }
            val uri = data.data
            val resolver = reactContext.contentResolver
            if (uri != null) {
                // Only the first row is read, and only the display_name and data1 columns are
                // requested.
                val cursor = resolver.query(uri, arrayOf("display_name", "data1"), null, null, null)
                var name = ""
                var tel = ""
                // No row, or a null column, leaves the field empty.
                if (cursor?.moveToNext() == true) {
                    name = cursor.getString(cursor.getColumnIndex("display_name")) ?: ""
                    tel = cursor.getString(cursor.getColumnIndex("data1")) ?: ""
                }
                cursor?.close()
                // Either field alone is enough to resolve; the promise is rejected only when both
                // are empty.
                if (!(tel.isEmpty() && name.isEmpty())) {
                    // strip separators from the phone number
                    tel = tel.replace("-", " ").replace(" ", "")
                    // By here tel has lost its dashes and spaces, e.g. "555-123 4567" becomes
                    // "5551234567".
                    val result = Arguments.createMap()
                    result.putString("phone", tel)
                    result.putString("name", name)
                    resolve(result)
                    return
                }
                reject("0", "data is null")
                return
            } else {
                reject("0", "data is null")
                return
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {}

    @ReactMethod
    fun openContact(promise: Promise) {
        contactPromise = promise
        val intent = Intent()
        intent.action = Intent.ACTION_PICK
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.type = "vnd.android.cursor.dir/phone_v2"
        // The result returns through the listener registered in init, which filters on
        // REQUEST_CODE.
        reactApplicationContext.startActivityForResult(intent, REQUEST_CODE, Bundle())
    }
}
