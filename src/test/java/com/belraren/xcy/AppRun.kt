package com.belraren.xcy

import android.app.Activity
import android.content.Intent
import com.zaldanex.allclass.lib_common.AppBootstrap
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_voice_ui.Screens
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app run as a user goes (AppUnderTest's start against the backend replacement): each screen
 * the app starts through its ActionParser is opened in turn.
 */
object AppRun {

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
        return AppUnderTest.launch(type, intent)
    }

    /** Logs user in and opens Main by route 9 on its home tab, once the config has the home tabs. */
    fun home(user: stubs.server.UserStore.User): com.belraren.xcy.home.MainActivity {
        AppUnderTest.login(user)
        AppUnderTest.await("home tabs") { !AppBootstrap.instance.globalConfig.homeTabList.isNullOrEmpty() }
        return AppUnderTest.launch(com.belraren.xcy.home.MainActivity::class.java,
            Screens.route(Screens.host(), ActionCodes.actionCode9))
    }

    /** Logs user in and opens Main on its mine tab. */
    fun mineTab(user: stubs.server.UserStore.User): com.belraren.xcy.home.MainActivity {
        AppUnderTest.login(user)
        val main = AppUnderTest.launch(com.belraren.xcy.home.MainActivity::class.java)
        main.findViewById<android.view.View>(R.id.rl_bottom_mine).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return main
    }
}

/** A server user past sign-up (avatar and sex set), logged in on the server. */
fun stubs.server.BackendServer.member(nickname: String): stubs.server.UserStore.User =
    users().createUser(nickname).also {
        it.headimg = httpUrl() + "/files/res/splash.png"
        it.sex = 1
    }
