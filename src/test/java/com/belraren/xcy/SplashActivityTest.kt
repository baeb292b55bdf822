package com.belraren.xcy

import android.view.View
import com.belraren.xcy.account.LoginActivity
import com.belraren.xcy.account.RegEditActivity
import com.belraren.xcy.home.MainActivity
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** A1: the app's start, from the launcher, routes by the session (Login 10, RegEdit 7, Main 9). */
class SplashActivityTest : AppTest() {
    @Test
    fun newInstallSeesTheSplashAdThenLogin() {
        val splash = AppUnderTest.launch(SplashActivity::class.java)
        // The server's config has an opening ad: its image loads and the skip button shows.
        AppUnderTest.await("splash ad") { splash.findViewById<View>(R.id.ll_timer).visibility == View.VISIBLE }
        assertTrue(splash.findViewById<SimpleDraweeView>(R.id.sd_ad_img).hasController())

        // No tap: the countdown ends in the login screen.
        AppRun.goTo(LoginActivity::class.java)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun aSessionGoesToMainOrToTheNewUsersProfile() {
        val user = backend.users().createUser("Old hand")
        AppUnderTest.login(user)
        val splash = AppUnderTest.launch(SplashActivity::class.java)
        AppUnderTest.await("splash ad") { splash.findViewById<View>(R.id.ll_timer).visibility == View.VISIBLE }
        splash.findViewById<View>(R.id.sd_ad_img).performClick()
        // The ad's tap opens its page after Main (the latest started screen comes first).
        assertEquals(WebActivity::class.java.name, AppRun.nextScreen().component?.className)
        assertEquals(MainActivity::class.java.name, AppRun.nextScreen().component?.className)

        AuthSession.authUser.is_new_user = 1
        AppUnderTest.launch(SplashActivity::class.java).findViewById<View>(R.id.ll_timer).performClick()
        assertEquals(RegEditActivity::class.java.name, AppRun.nextScreen().component?.className)
    }
}
