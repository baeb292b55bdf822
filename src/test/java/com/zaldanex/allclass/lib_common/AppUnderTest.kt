package com.zaldanex.allclass.lib_common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_common.beans.AuthUserEntity
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_common.callback2.AnalyticsTracker
import com.zaldanex.allclass.lib_common.download.ResourceManager
import com.zaldanex.allclass.lib_common.net.DomainManager
import com.zaldanex.allclass.lib_common.route.RouteHandler
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.upload.UploadImpl
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.BackendServer
import stubs.server.UserStore
import java.time.Duration
import java.util.regex.Pattern

/**
 * The app's start for lib_common's job tests, as com.belraren.xcy.VoiceApplication does it (channel,
 * AppBootstrap.init, route parser, upload handle), against the backend replacement started
 * in-process. The app's ActionParser is not in the build: its stand-in here records the actions
 * the code asks for.
 */
class AppUnderTest private constructor(val server: BackendServer, val app: Application) {

    /** Every action the code asked the route parser for, oldest first. */
    val routed = mutableListOf<ActionEntity>()

    private val routeParser = object : RouteHandler {
        override fun getSchemePattern(): Pattern = Pattern.compile("^(xcy|http|https)://com\\.lang\\.xcy\\?action=.*")

        override fun parserRouteAction(context: Context, actionEntity: ActionEntity?): Boolean {
            actionEntity?.let { routed.add(it) }
            return actionEntity != null
        }

        override fun showNextMainPagePopDialogAction(action: String) {}
    }

    /**
     * Logs a user in as the login screen does: an SMS code (#17), the SMS login (#18) on the
     * passport domain, and the answer handed to AuthSession.login.
     */
    fun login(cell: String = "8613800000001"): UserStore.User {
        val passport = DomainManager.getDomainByType("PASSPORT")!!
        post("$passport/voiceapp/sms/send_code", "type" to "1", "cell" to cell)
        val answer = post("$passport/voiceapp/login/sms", "cell" to cell, "code" to server.lastSmsCode(cell)!!)
        val result: HttpResult<AuthUserEntity> =
            Gson().fromJson(answer, object : TypeToken<HttpResult<AuthUserEntity>>() {}.type)
        AuthSession.login(result.data!!)
        return server.users().get(AuthSession.userId)
    }

    private val launched = mutableListOf<ActivityController<*>>()

    /** Starts an activity; stop() ends it, so none stays the current activity or on the bus. */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { launched.add(it) }.get()

    fun stop() {
        launched.forEach { it.pause().stop().destroy() }
        AuthSession.cancelRefreshTimer()
        server.stop()
    }

    private fun post(url: String, vararg fields: Pair<String, String>): String {
        val form = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        OkHttpClient().newCall(Request.Builder().url(url).post(form).build()).execute().use {
            return it.body()!!.string()
        }
    }

    companion object {
        /**
         * Starts the server and the app. publicHost names the start host (xcy.public_domain) as
         * "localhost" to tell it apart from the 127.0.0.1 hosts of the host config.
         */
        fun start(publicHost: String = "127.0.0.1"): AppUnderTest {
            val server = BackendServer.start(0, 0)
            val app = RuntimeEnvironment.getApplication()
            val publicDomain = server.httpUrl().replace("127.0.0.1", publicHost)
            System.setProperty("xcy.public_domain", publicDomain)
            val under = AppUnderTest(server, app)
            // VoiceApplication.onCreate
            AppBootstrap.appChannel = "xcy_as"
            // lib_common's objects live as long as the test sandbox, longer than one test's app
            // and server: point them at this ones before the start reads them.
            AppLifecycleTracker.context = app
            DomainManager.publicDomain = publicDomain
            if (AuthSession.isLoggedIn) AuthSession.logout()
            ResourceManager.resourceList.clear()
            // VoiceApplication.initSdks
            AppBootstrap.init(app, 111, "1.1.1", "murmurcn", "prod", NoTracking)
            AppLifecycleTracker.routeParser = under.routeParser
            AppLifecycleTracker.uploadHandle = UploadImpl.instance
            // the start fetches the host config (#1), then the system config (#2) and the
            // resource list (#15)
            awaitMain("host config and resource list") {
                DomainManager.getDomainByType("USER") == server.httpUrl() && ResourceManager.resourceList.isNotEmpty()
            }
            return under
        }

        /**
         * Runs the main looper, a frame at a time, until condition holds (network answers come
         * from other threads).
         */
        fun awaitMain(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
            val deadline = System.currentTimeMillis() + timeoutMs
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
                if (condition()) return
                if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
                Thread.sleep(10)
            }
        }
    }

    /** The analytics handle of AppBootstrap.init (lib_thirdparty's, not in the build): records nothing. */
    private object NoTracking : AnalyticsTracker {
        override fun generateCustomLog(throwable: Throwable, tag: String) {}
        override fun generateCustomLog(log: String, tag: String) {}
        override fun handleUMLinkURI(context: Context, intent: Intent?) {}
        override fun onEvent(eventId: String) {}
        override fun enterRoomFrom(from: String) {}
    }
}
