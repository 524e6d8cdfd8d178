/*
 * A timer task that repeatedly expands a map circle from its radius at construction time,
 * restarting the growth cycle once each period elapses.
 */
package com.dornerel.util

import android.os.SystemClock
import android.view.animation.LinearInterpolator
import com.amap.api.maps.model.Circle
import java.util.TimerTask

class CircleTask(private val circle: Circle, duration: Long) : TimerTask() {

    private var startTime: Long = 0

    private var duration: Long = 1000

    private val interpolator = LinearInterpolator()

    private var radius: Double = 0.0

    init {
        this.radius = circle.radius
        this.startTime = SystemClock.uptimeMillis()
        // Zero or negative durations keep the 1000 ms default.
        if (duration > 0) {
            this.duration = duration
        }
    }

    override fun run() {
        try {

            val elapsed = (SystemClock.uptimeMillis() - startTime).toFloat()

            val t = interpolator.getInterpolation(elapsed / duration)

            // LinearInterpolator returns its input, so the radius scales from 1x to 4x over one
            // period; halfway, t = 0.5 gives 2.5x.
            val newRadius = radius * (t * 3 + 1)

            circle.radius = newRadius

            // The restart happens on the first tick after the period ends, so that tick's radius
            // is slightly above 4x.
            if (t > 1) {
                startTime = SystemClock.uptimeMillis()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }
}
