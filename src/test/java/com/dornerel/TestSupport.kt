/*
 * Test scaffolding shared by the Robolectric tests. It provides an application subclass that puts
 * React's native loader in test mode, and a JUnit rule that builds a React context on a mocked
 * bridge whose JS modules record what they are sent. The rule's before and after bracket each
 * test, mocking Arguments statically for that test's duration. The top-level idle runs the main
 * looper for tests that wait on posted work.
 */
package com.dornerel

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.queue.MessageQueueThread
import com.facebook.react.bridge.queue.ReactQueueConfiguration
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.facebook.soloader.SoLoader
import org.junit.rules.ExternalResource
import org.mockito.MockedStatic
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockStatic
import org.mockito.Mockito.`when`
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** Robolectric creates this in place of MainApplication: React Native's native loader runs in test mode. */
class TestMainApplication : MainApplication() {
    override fun onCreate() {
        // Set before super.onCreate, so the app's own start-up already runs with the loader in
        // test mode.
        SoLoader.setInTestMode()
        super.onCreate()
    }
}

/**
 * Stands in for the JavaScript side: a React context whose JS modules record what native code sends,
 * and Arguments' native maps and arrays replaced by JavaOnly ones.
 */
class Js : ExternalResource() {
    /**
     * View events as target tag, event name and payload, in the order they were sent.
     */
    val viewEvents = mutableListOf<Triple<Int, String, WritableMap?>>()
    /**
     * Device events as name and payload, in order. Tests compare this list as a whole.
     */
    val deviceEvents = mutableListOf<Pair<String, Any?>>()
    lateinit var context: ReactApplicationContext
    private lateinit var arguments: MockedStatic<Arguments>

    /**
     * Each access creates a new ThemedReactContext over the same context.
     */
    val themed get() = ThemedReactContext(context, context)

    override fun before() {
        // Mockito's static mock covers only the thread that created it, so Arguments calls made on
        // other threads are not replaced.
        arguments = mockStatic(Arguments::class.java)
        arguments.`when`<WritableMap> { Arguments.createMap() }.thenAnswer { JavaOnlyMap() }
        arguments.`when`<WritableArray> { Arguments.createArray() }.thenAnswer { JavaOnlyArray() }
        context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        // The context is attached to the mocked bridge built below, so its getJSModule calls reach
        // the recorders.
        context.initializeWithInstance(catalyst())
    }

    /**
     * Closing releases the static mock. Without this, the next test's mockStatic of Arguments on
     * this thread would fail.
     */
    override fun after() = arguments.close()

    fun catalyst(): CatalystInstance {
        // The queue threads are plain mocks, so work posted to them never runs.
        val queues = mock(ReactQueueConfiguration::class.java)
        `when`(queues.uiQueueThread).thenReturn(mock(MessageQueueThread::class.java))
        `when`(queues.nativeModulesQueueThread).thenReturn(mock(MessageQueueThread::class.java))
        `when`(queues.jsQueueThread).thenReturn(mock(MessageQueueThread::class.java))
        val catalyst = mock(CatalystInstance::class.java)
        `when`(catalyst.reactQueueConfiguration).thenReturn(queues)
        `when`(catalyst.getJSModule(RCTEventEmitter::class.java)).thenReturn(object : RCTEventEmitter {
            override fun receiveEvent(targetTag: Int, eventName: String, event: WritableMap?) {
                viewEvents.add(Triple(targetTag, eventName, event))
            }

            // Touch events are dropped.
            override fun receiveTouches(eventName: String, touches: WritableArray, changedIndices: WritableArray) {}
        })
        `when`(catalyst.getJSModule(RCTDeviceEventEmitter::class.java)).thenReturn(object : RCTDeviceEventEmitter {
            override fun emit(eventName: String, data: Any?) {
                deviceEvents.add(eventName to data)
            }
        })
        return catalyst
    }

    /**
     * Returns the payloads of view events with this name. A null payload fails the cast.
     */
    fun events(name: String) = viewEvents.filter { it.second == name }.map { it.third as JavaOnlyMap }
}

/**
 * Runs every task already due on the paused main looper without moving its clock.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()
