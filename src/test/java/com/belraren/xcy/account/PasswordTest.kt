/*
 * Drives the password flows through the app's own screens against the backend replacement. In the
 * first test, a forgotten password is reset by SMS code and then used to log in. In the second, a
 * logged-in user sets a first password from account security and then changes it. Each step waits
 * with await for a result that comes later. The test then checks the server's stored user with
 * passwordMatches, so it confirms what the server kept and not only what the screens show.
 */
package com.belraren.xcy.account

import android.view.View
import android.widget.TextView
import com.belraren.xcy.AppRun
import com.belraren.xcy.R
import com.belraren.xcy.click
import com.belraren.xcy.home.MainActivity
import com.belraren.xcy.member
import com.belraren.xcy.type
import com.belraren.xcy.usercenter.AccountSafetyActivity
import com.belraren.xcy.usercenter.ModifyPasswordActivity
import com.belraren.xcy.usercenter.SettingActivity
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.AppUnderTest.await
import com.zaldanex.allclass.lib_common.AuthSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.shadows.ShadowToast

/** A4 reset, A5 set and U6 change the password (#21 types 3, 2, 1) from the account screens. */
class PasswordTest : AppTest() {

    @Test
    fun forgottenPasswordIsResetByAnSmsCodeAndThenLogsIn() {
        // The stored mobile carries the 86 prefix while the form is typed without it. The SMS code
        // is then found under the prefixed number.
        val user = backend.member("Forgetful").apply { mobile = "8613800000701"; setPassword("oldpass1") }
        AppUnderTest.launch(LoginActivity::class.java).click(R.id.btn_login_phone)
        val login = AppRun.goTo(PhoneInputActivity::class.java)
        login.click(R.id.tvForgetPassword)
        val reset = AppRun.goTo(ForgetPasswordActivity::class.java)
        reset.type(R.id.ed_phone_code, "13800000701")
        reset.click(R.id.tv_code_send)
        // The code arrives asynchronously, so the test polls the backend until it has recorded one
        // for this number.
        await("SMS code") { backend.lastSmsCode("8613800000701") != null }
        reset.type(R.id.ed_verify_code, backend.lastSmsCode("8613800000701")!!)
        reset.type(R.id.ed_password, "newpass1")
        reset.click(R.id.btn_login_next)
        await("password reset") { reset.isFinishing }
        assertTrue(user.passwordMatches("newpass1"))

        // login is the PhoneInputActivity still under the finished reset screen. After switching
        // to password login, the password goes into the verify-code field.
        login.click(R.id.tv_password_login)
        login.type(R.id.ed_phone_code, "13800000701")
        login.type(R.id.ed_verify_code, "newpass1")
        login.click(R.id.btn_login_next)
        AppRun.goTo(MainActivity::class.java)
        assertEquals(user.pfid, AuthSession.userId)
    }

    @Test
    fun accountSecuritySetsAPasswordThenChangesIt() {
        val user = backend.member("Secure").apply { mobile = "8613800000702" }
        AppUnderTest.login(user)
        AppUnderTest.launch(SettingActivity::class.java).click(R.id.mbAccountSecurity)
        val safety = AppRun.goTo(AccountSafetyActivity::class.java)
        val passwordRow = safety.findViewById<View>(R.id.mbPassword).findViewById<TextView>(R.id.tv_title)
        // The row's title waits on the security info request. Without a password it reads
        // setting_password, and a tap leads to PasswordSettingActivity.
        await("security info (#26)") { passwordRow.text == safety.getString(R.string.setting_password) }
        safety.click(R.id.mbPassword)
        val first = AppRun.goTo(PasswordSettingActivity::class.java)
        first.type(R.id.edPassword, "first123")
        first.click(R.id.btn_login_next)
        await("password set") { first.isFinishing }
        assertTrue(user.passwordMatches("first123"))

        // Back on account security, the page reloads (#26): the row now changes the password.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(safety)
        await("password row") { passwordRow.text == safety.getString(R.string.modify_password) }
        safety.click(R.id.mbPassword)
        val change = AppRun.goTo(ModifyPasswordActivity::class.java)
        // The current password is checked by the server: a wrong one changes nothing.
        change.type(R.id.oldPassword, "wrong123")
        change.type(R.id.newPassword, "second12")
        change.type(R.id.newSure, "second12")
        change.click(R.id.btn_login_next)
        // The server's refusal shows only as this toast text.
        await("refusal") { ShadowToast.getTextOfLatestToast() == "wrong current password" }
        assertFalse(change.isFinishing)
        // Only the current password is retyped; both new-password fields still hold second12 from
        // the refused try.
        change.type(R.id.oldPassword, "first123")
        change.click(R.id.btn_login_next)
        await("password changed") { change.isFinishing }
        assertTrue(user.passwordMatches("second12"))
    }
}
