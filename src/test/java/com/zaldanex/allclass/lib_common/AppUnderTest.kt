package com.zaldanex.allclass.lib_common

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.core.content.FileProvider
import com.google.gson.Gson
import com.zaldanex.allclass.lib_common.beans.AuthUserEntity
import com.zaldanex.allclass.lib_common.download.ResourceManager
import com.zaldanex.allclass.lib_common.net.DomainManager
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.BackendServer
import stubs.server.UserStore
import java.time.Duration

/**
 * The app as it runs for a test: Robolectric creates the manifest's application, VoiceApplication,
 * before each test, and its onCreate is the app's whole start (AppBootstrap.init, the app's
 * ActionParser, PassportSDK, PushControl …). This helper does only what the app can't: it starts
 * the backend replacement in-process and points the app at it through xcy.public_domain, which
 * DomainManager reads when the app's start first uses it. So the property is set in a test class's
 * @BeforeClass (startBackend), which runs before Robolectric creates the class's first application;
 * the class's tests share that server.
 */
object AppUnderTest {

    private val launched = mutableListOf<ActivityController<*>>()

    /**
     * Starts the backend replacement and makes it the app's start host. publicDomain is the start
     * host (xcy.public_domain), the server's own unless a test names it otherwise.
     */
    fun startBackend(publicDomain: (BackendServer) -> String = { it.httpUrl() }): BackendServer {
        val backend = BackendServer.start(0, 0)
        val host = publicDomain(backend)
        System.setProperty("xcy.public_domain", host)
        // Robolectric keeps the app's classes loaded from one test class to the next, where each
        // start would be a new process: a DomainManager that an earlier start made keeps the host it
        // read then.
        if (appStartedBefore()) DomainManager.publicDomain = host
        return backend
    }

    fun stopBackend(backend: BackendServer) {
        backend.stop()
        System.clearProperty("xcy.public_domain")
    }

    /** AppBootstrap.init sets the context first, then makes DomainManager read its start host. */
    private fun appStartedBefore(): Boolean = try {
        AppLifecycleTracker.context
        true
    } catch (e: UninitializedPropertyAccessException) {
        false
    }

    /**
     * The application Robolectric started for this test, once its start has the host config (#1)
     * from the backend.
     */
    fun started(backend: BackendServer): Application {
        // A new process reads ResourceManager's list from the settings, which Robolectric gives each
        // test empty; the list the last test fetched is still held (its answer to this start's
        // host config comes on the main looper, not yet run).
        ResourceManager.resourceList.clear()
        // androidx's FileProvider keeps each authority's roots, the data folders of the start that
        // first used it, in a static cache: each start has its own.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        await("host config") { DomainManager.getDomainByType("API") == backend.httpUrl() }
        return RuntimeEnvironment.getApplication()
    }

    /** Logs the server's user in as a login answer does (AuthSession.login). */
    fun login(user: UserStore.User) {
        val answer = mapOf(
            "pfid" to user.pfid, "nickname" to user.nickname, "access_token" to user.accessToken,
            "refresh_token" to user.refreshToken, "u_secret_key" to user.secretKey,
            "expires_in" to user.expiresInSeconds(), "mobile" to user.mobile, "tmp_auth_code" to user.tmpAuthCode
        )
        val gson = Gson()
        AuthSession.login(gson.fromJson(gson.toJson(answer), AuthUserEntity::class.java))
    }

    /** Starts an activity; stop() ends it, so none stays the current activity or on the bus. */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { launched.add(it) }.get()

    /** Re-creates a launched activity as a rotation does (saved state, new instance); returns the new one. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> recreate(activity: T): T = launched.first { it.get() === activity }.recreate().get() as T

    /** The last activity the app started (the routes start theirs), taking all started so far. */
    fun lastStarted(): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        return generateSequence { app.nextStartedActivity }.lastOrNull()
    }

    /**
     * Ends the activities of launch as a user leaves them (finish: a room screen releases its room)
     * and the session. Robolectric ends the application (onTerminate) and drops what is still queued
     * on the main looper, where an Rx hop to the main thread that loses its queued drain never
     * delivers again: what other threads still hand to it lands first.
     */
    fun stop() {
        launched.forEach { it.get().finish(); it.pause().stop().destroy() }
        launched.clear()
        AuthSession.logout()
        repeat(5) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Runs the main looper until the condition holds (network answers come from other threads).
     * frames: for a screen whose animation never ends, where idling would never end, with
     * Robolectric's frames paused (ShadowChoreographer): the looper's clock moves a frame at a time.
     */
    fun await(what: String, timeoutMs: Long = 10_000, frames: Boolean = false, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            if (frames) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) else shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }
}
