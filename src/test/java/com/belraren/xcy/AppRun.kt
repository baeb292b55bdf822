package com.belraren.xcy

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.download.ResourceManager
import com.zaldanex.allclass.lib_common.net.DomainManager
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.BackendServer

/**
 * The app run as a user goes: VoiceApplication (Robolectric's application for each test) against
 * the backend replacement, each screen the app starts (through its ActionParser) opened in turn.
 */
object AppRun {

    private val opened = mutableListOf<ActivityController<*>>()

    /** In @BeforeClass: the server, made the start host before the class's first application. */
    fun startBackend(): BackendServer {
        val backend = BackendServer.start(0, 0)
        System.setProperty("xcy.public_domain", backend.httpUrl())
        // A DomainManager an earlier test class's start made keeps the host it read then.
        if (appStartedBefore()) DomainManager.publicDomain = backend.httpUrl()
        return backend
    }

    private fun appStartedBefore(): Boolean = try {
        AppLifecycleTracker.context
        true
    } catch (e: UninitializedPropertyAccessException) {
        false
    }

    /** The app's start has the server's host config (#1). */
    fun started(backend: BackendServer) {
        ResourceManager.resourceList.clear()
        AppUnderTest.await("host config") { DomainManager.getDomainByType("API") == backend.httpUrl() }
    }

    /** Opens a screen as the system does, shown and resumed. */
    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { opened.add(it) }.get()

    /** Waits for the app to start the next screen and returns its intent. */
    fun nextScreen(timeoutMs: Long = 10_000): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var next: Intent? = null
        AppUnderTest.await("a started screen", timeoutMs) { next = app.nextStartedActivity; next != null }
        return next!!
    }

    /** Waits for the next screen, checks it is of type and opens it. */
    fun <T : Activity> goTo(type: Class<T>, timeoutMs: Long = 10_000): T {
        val intent = nextScreen(timeoutMs)
        assertEquals(type.name, intent.component?.className)
        return open(type, intent)
    }

    /** Ends the opened screens (newest first) and the session. */
    fun stop() {
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
        shadowOf(Looper.getMainLooper()).idle()
        AppUnderTest.stop()
    }
}
