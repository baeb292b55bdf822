package com.zaldanex.allclass.lib_common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.google.gson.Gson
import com.leon.channel.helper.ChannelReaderUtil
import com.zaldanex.allclass.lib_common.beans.AuthUserEntity
import com.zaldanex.allclass.lib_common.callback2.AnalyticsTracker
import com.zaldanex.allclass.lib_common.download.ResourceManager
import com.zaldanex.allclass.lib_common.net.DomainManager
import com.zaldanex.allclass.lib_common.route.AbstractRouteParser
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.upload.UploadImpl
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.BackendServer
import stubs.server.UserStore
import java.util.regex.Pattern

/**
 * The app's start as VoiceApplication.onCreate/initSdks joins lib_common (channel,
 * AppBootstrap.init, route parser, upload handle), pointed at the backend replacement through
 * xcy.public_domain. The app's ActionParser and PassportSDK are not in the build: the route
 * parser is lib_common's AbstractRouteParser with the app's deeplink scheme (it also notes each
 * action asked for, as the app's routes beyond the base ones are not here), the tracker does
 * nothing.
 */
object AppUnderTest {

    class RouteParser : AbstractRouteParser() {
        /** Every action asked for, oldest first. */
        val asked = mutableListOf<ActionEntity>()

        override fun getSchemePattern(): Pattern =
            Pattern.compile("^((xcy)|(http)|(https))://com\\.lang\\.xcy\\?action=.*$")

        override fun parserRouteAction(context: Context, action: ActionEntity?): Boolean {
            action?.let { asked.add(it) }
            return super.parserRouteAction(context, action)
        }
    }

    private object Tracker : AnalyticsTracker {
        override fun generateCustomLog(throwable: Throwable, tag: String) {}
        override fun generateCustomLog(log: String, tag: String) {}
        override fun handleUMLinkURI(context: Context, intent: Intent?) {}
        override fun onEvent(eventId: String) {}
        override fun enterRoomFrom(from: String) {}
    }

    private val launched = mutableListOf<ActivityController<*>>()

    /** The actions the code asked the route parser for since start. */
    val routed: List<ActionEntity> get() = (AppLifecycleTracker.routeParser as RouteParser).asked

    /**
     * Starts the app against the server and waits for its host config. publicDomain is the start
     * host (xcy.public_domain), the server's own unless a test names it otherwise.
     */
    fun start(backend: BackendServer, publicDomain: String = backend.httpUrl()): Application {
        val app = RuntimeEnvironment.getApplication()
        System.setProperty("xcy.public_domain", publicDomain)
        // Robolectric keeps the app's objects from one test to the next, where each launch would
        // be a new process: DomainManager read its start host at its first use, ResourceManager
        // holds the last server's list.
        AppLifecycleTracker.context = app
        DomainManager.publicDomain = publicDomain
        ResourceManager.resourceList.clear()

        AppBootstrap.appChannel = ChannelReaderUtil.getChannel(app)?.takeIf { it.isNotEmpty() } ?: "xcy_as"
        AppBootstrap.instance.init(app, 111, "1.1.1", "murmurcn", "prod", Tracker)
        AppLifecycleTracker.instance.routeParser = RouteParser()
        AppLifecycleTracker.instance.uploadHandle = UploadImpl.instance
        await("host config") { DomainManager.getDomainByType("API") == backend.httpUrl() }
        return app
    }

    /** Logs the server's user in as a login answer does (AuthSession.login). */
    fun login(user: UserStore.User) {
        val answer = mapOf(
            "pfid" to user.pfid, "nickname" to user.nickname, "access_token" to user.accessToken,
            "refresh_token" to user.refreshToken, "u_secret_key" to user.secretKey,
            "expires_in" to user.expiresInSeconds()
        )
        val gson = Gson()
        AuthSession.login(gson.fromJson(gson.toJson(answer), AuthUserEntity::class.java))
    }

    /** Starts an activity; stop() ends it, so none stays the current activity or on the bus. */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { launched.add(it) }.get()

    /**
     * Ends the activities of launch and the session. (Not AppBootstrap.releaseResources: that is
     * the app's end, and ResourceManager would take no download again in this test process.)
     */
    fun stop() {
        launched.forEach { it.pause().stop().destroy() }
        launched.clear()
        AuthSession.logout()
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    fun await(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }
}
