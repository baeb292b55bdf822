package com.zaldanex.allclass.lib_common

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.google.gson.Gson
import com.leon.channel.helper.ChannelReaderUtil
import com.zaldanex.allclass.lib_common.beans.AuthUserEntity
import com.zaldanex.allclass.lib_common.callback2.AnalyticsTracker
import com.zaldanex.allclass.lib_common.net.DomainManager
import com.zaldanex.allclass.lib_common.route.AbstractRouteParser
import com.zaldanex.allclass.lib_common.upload.UploadImpl
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import stubs.server.UserStore
import java.util.regex.Pattern

/**
 * The app's start as VoiceApplication.onCreate/initSdks joins lib_common (channel,
 * AppBootstrap.init, route parser, upload handle), pointed at the backend replacement through
 * xcy.public_domain. The app's ActionParser and PassportSDK are not in the build: the route
 * parser is lib_common's AbstractRouteParser with the app's deeplink scheme, the tracker does
 * nothing.
 */
object AppUnderTest {

    class RouteParser : AbstractRouteParser() {
        override fun getSchemePattern(): Pattern =
            Pattern.compile("^((xcy)|(http)|(https))://com\\.lang\\.xcy\\?action=.*$")
    }

    private object Tracker : AnalyticsTracker {
        override fun generateCustomLog(throwable: Throwable, tag: String) {}
        override fun generateCustomLog(log: String, tag: String) {}
        override fun handleUMLinkURI(context: Context, intent: Intent?) {}
        override fun onEvent(eventId: String) {}
        override fun enterRoomFrom(from: String) {}
    }

    /** Starts the app against the server and waits for its host config. */
    fun start(backend: BackendServer): Application {
        val app = RuntimeEnvironment.getApplication()
        System.setProperty("xcy.public_domain", backend.httpUrl())
        // Robolectric keeps the app's objects from one test to the next, where each launch would
        // be a new process: DomainManager read its start host at its first use.
        AppLifecycleTracker.context = app
        DomainManager.publicDomain = backend.httpUrl()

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

    fun stop() {
        AuthSession.logout()
        AppBootstrap.releaseResources()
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
