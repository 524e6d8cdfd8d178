/*
 * Runs the app's start sequence under Robolectric and prints each stage: the application created
 * from the manifest, the launcher activity's view tree, the activity it hands over to, the splash
 * dialog's view tree, and the React root view with its packages. It asserts nothing, and all
 * output goes to standard out.
 */
package com.dornerel

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.react.ReactRootView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app as Android does and prints what it shows: `mvn -q test -Dtest=StartApp`.
 * Not part of the test suite (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        println("Application ${MainApplication::class.java.name} created from the manifest")
        val launch = Robolectric.buildActivity(LanchActity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        println("Launcher activity ${launch.javaClass.simpleName} shows:")
        dump(launch.findViewById(android.R.id.content), "  ")
        // The intent the launcher activity started is the one used below to build MainActivity.
        val next = shadowOf(launch).nextStartedActivity
        println("It starts ${next.component!!.className} and finishes: ${launch.isFinishing}")
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        println("MainActivity shows the splash screen (showing: ${ShadowDialog.getLatestDialog().isShowing}):")
        dump(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), "  ")
        // The React root view is expected as the first child of the content view, and any other
        // view there fails the cast.
        val root = (main.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0) as ReactRootView
        println("under it, the React root view of component \"${root.jsModuleName}\" with the packages:")
        app.reactNativeHost.reactInstanceManager.packages.forEach { println("  ${it.javaClass.name}") }
        println("(React Native's JavaScript engine is native and does not load on the JVM, so the JS screens stop here.)")
    }

    private fun dump(view: View, indent: String) {
        // Views without an id (View.NO_ID is -1) print no name, while positive ids are looked up
        // as resource entry names.
        val id = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        val text = if (view is TextView) " \"${view.text}\"" else ""
        println("$indent${view.javaClass.simpleName} $id${text}")
        // Recurses depth first into each child, indenting two more spaces per level.
        if (view is ViewGroup) (0 until view.childCount).forEach { dump(view.getChildAt(it), "$indent  ") }
    }
}
