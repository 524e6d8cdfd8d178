// Stand-in for the Anko library (not available here): the few helpers the app uses -- background
// tasks with a hop back to the main thread, a write-only backgroundResource, and locationManager.
package org.jetbrains.anko

import android.content.Context
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.view.View
import java.lang.ref.WeakReference
import java.util.concurrent.Executors

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val executor = Executors.newCachedThreadPool { r -> Thread(r, "anko-async").apply { isDaemon = true } }

/** Runs [task] on a background thread. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit) {
    val context = AnkoAsyncContext(WeakReference(this))
    executor.execute { context.task() }
}

/** Runs [f] on the main thread with the receiver, unless it has been garbage-collected. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit) {
    val ref = weakRef.get() ?: return
    Handler(Looper.getMainLooper()).post { f(ref) }
}

var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("backgroundResource is write-only")
    set(value) = setBackgroundResource(value)

val Context.locationManager: LocationManager
    get() = getSystemService(Context.LOCATION_SERVICE) as LocationManager
