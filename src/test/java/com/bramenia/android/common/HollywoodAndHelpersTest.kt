/*
 * Groups small helper checks. The Hollywood API provider returns the API its interceptor holds,
 * and the actor configs pair the debug flag with their test hosts. Initializers build new objects
 * on each call, and rootDirFallback yields folders in a fixed order. ObserverList dispatches until
 * a listener handles the event, and StateResultAdapter forwards each state.
 */
package com.bramenia.android.common

import com.bramenia.android.common.helper.AndroidxWatcherInitializer
import com.bramenia.android.common.helper.rootDirFallback
import com.bramenia.android.common.hollywood.ActorConfig
import com.bramenia.android.common.hollywood.LiveActorConfigProvider
import com.bramenia.android.common.hollywood.TutorActorConfigProvider
import com.bramenia.android.common.util.MainLooperPrinterSetInitializer
import com.bramenia.android.module.hollywood_actor.processor.interceptor.HollywoodApiProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.AppConfig
import unnamed.AppContextHolder
import unnamed.HollywoodApiImpl
import unnamed.HollywoodApiInterceptor
import unnamed.ObserverList
import unnamed.StateResultAdapter

@RunWith(RobolectricTestRunner::class)
class HollywoodAndHelpersTest {
    /**
     * JUnit builds a new instance for each test, so AppContextHolder.init runs before every test.
     */
    private val app = RuntimeEnvironment.getApplication().also { AppContextHolder.init(it) }

    @Test
    fun hollywoodApiProviderGivesTheApiItsInterceptorHolds() {
        val api = HollywoodApiImpl()
        assertSame(api, HollywoodApiProvider(HollywoodApiInterceptor(api))())
        // An interceptor holding a null API makes the provider return null rather than fail.
        assertNull(HollywoodApiProvider(HollywoodApiInterceptor(null))())
    }

    @Test
    fun actorConfigsTakeTheDebugModeAndTheirHosts() {
        assertEquals(ActorConfig(AppConfig.isDebug(), "live-test.example"), LiveActorConfigProvider())
        assertEquals(ActorConfig(AppConfig.isDebug(), "mock-test.example", 80, 80), TutorActorConfigProvider())
    }

    @Test
    fun initializersGiveANewInstanceEachCall() {
        assertNotSame(AndroidxWatcherInitializer(), AndroidxWatcherInitializer())
        val loggers = MainLooperPrinterSetInitializer()
        assertTrue(loggers().isEmpty())
        assertNotSame(loggers(), loggers())
    }

    @Test
    fun rootDirFallbackGivesTheRootThenTheStorageFoldersThenFilesDir() {
        val root = File("/root-dir")
        // rootDirFallback yields into the sequence builder, and toList collects each folder in
        // order.
        val dirs = sequence { rootDirFallback(root) }.toList()
        assertEquals(root, dirs.first())
        assertEquals(app.filesDir, dirs.last())
        // Between the root and filesDir come exactly the external files dirs, in their own order.
        assertEquals(app.getExternalFilesDirs(null).toList(), dirs.subList(1, dirs.size - 1))
    }

    @Test
    fun observerListStopsAtTheFirstListenerThatHandlesAnEvent() {
        val calls = mutableListOf<String>()
        fun listener(name: String, handles: Boolean) = object : ObserverList.Listener<Int> {
            override fun onAttach(list: ObserverList<Int>) { calls += "attach $name" }
            override fun onEvent(eventName: String, data: Int?) = handles.also { calls += "$name $eventName $data" }
        }
        val first = listener("a", false)
        // first is added twice, but it is attached once and gets the event once.
        val list = ObserverList<Int>().addListener(first).addListener(listener("b", true)).addListener(listener("c", true)).addListener(first)
        assertTrue(list.dispatch("tap", 1))
        // a returns false, so dispatch goes on to b. b returns true, so c never sees the event.
        assertEquals(listOf("attach a", "attach b", "attach c", "a tap 1", "b tap 1"), calls)
    }

    @Test
    fun progressListenerAdapterForwardsStateChanges() {
        val results = mutableListOf<Boolean>()
        // The lambda receives each onStateChanged value in call order.
        StateResultAdapter { results += it }.apply { onStateChanged(true); onStateChanged(false) }
        assertEquals(listOf(true, false), results)
    }
}
