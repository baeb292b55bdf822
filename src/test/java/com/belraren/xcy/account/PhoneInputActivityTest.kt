/*
 * Exercises phone login from the login screen, entered through phoneLogin, which taps the phone
 * button and takes the PhoneInputActivity that this starts. The SMS path sends a code to a number
 * the backend does not know. It checks that a wrong code leaves no session and starts nothing,
 * then logs in with the real code and expects the password-setting screen. The password path seeds
 * a user with a mobile, avatar, gender and password, switches the screen to password mode and
 * expects Main. Both paths share ed_phone_code and ed_verify_code, and in password mode the second
 * field takes the password.
 */
package com.belraren.xcy.account

import android.view.View
import android.widget.TextView
import com.belraren.xcy.AppRun
import com.belraren.xcy.R
import com.belraren.xcy.home.MainActivity
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.AuthSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A3: phone login (route 17 from the login screen) by SMS code (#17, #18) or password (#19). */
class PhoneInputActivityTest : AppTest() {
    private fun phoneLogin(): PhoneInputActivity {
        AppUnderTest.launch(LoginActivity::class.java).findViewById<View>(R.id.btn_login_phone).performClick()
        return AppRun.goTo(PhoneInputActivity::class.java)
    }

    /**
     * Takes a view id, so one helper fills both the phone field and the code-or-password field.
     */
    private fun PhoneInputActivity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    @Test
    fun smsCodeLogsANewNumberInAndAsksForAPassword() {
        val screen = phoneLogin()
        screen.type(R.id.ed_phone_code, "13800000123")
        screen.findViewById<View>(R.id.tv_code_send).performClick()
        AppUnderTest.await("SMS code sent") { ShadowToast.getTextOfLatestToast() != null }
        val code = backend.lastSmsCode("8613800000123")
        // The toast after sending only signals that the request returned. Clearing it here keeps
        // the refusal wait below from passing on this old toast.
        ShadowToast.reset()

        // A wrong code is refused: the server's message, no session, the field emptied for another try.
        screen.type(R.id.ed_verify_code, if (code == "000000") "111111" else "000000")
        // The wrong code is "000000" unless that is the real code, in which case it is "111111".
        screen.findViewById<View>(R.id.btn_login_next).performClick()
        AppUnderTest.await("refusal") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("wrong or expired verification code", ShadowToast.getTextOfLatestToast())
        assertFalse(AuthSession.isLoggedIn)
        assertEquals("", screen.findViewById<TextView>(R.id.ed_verify_code).text.toString())
        // peekNextStartedActivity being null shows that the refusal started no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())

        // `code!!` fails the test here if the backend recorded no code for the number.
        screen.type(R.id.ed_verify_code, code!!)
        screen.findViewById<View>(R.id.btn_login_next).performClick()
        // A new account has no password yet: it is asked for one.
        AppRun.goTo(PasswordSettingActivity::class.java)
        assertTrue(AuthSession.isLoggedIn)
        // The session's user id equals the pfid the backend gave the new number, showing that SMS
        // login created the account.
        assertEquals(backend.users().findByMobile("8613800000123").pfid, AuthSession.userId)
        // The phone screen finishes itself once it hands over to password setting.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun passwordLogsAnAccountWithAProfileIntoMain() {
        val user = backend.users().createUser("Has password")
        user.mobile = "8613800000456"
        // The avatar and gender are filled in along with the password, and with them the login
        // lands on Main.
        user.headimg = backend.httpUrl() + "/files/res/splash.png"
        user.sex = 1
        user.setPassword("secret12")

        val screen = phoneLogin()
        // Switches the screen to password mode; the verify-code field then takes the password.
        screen.findViewById<View>(R.id.tv_password_login).performClick()
        screen.type(R.id.ed_phone_code, "13800000456")
        screen.type(R.id.ed_verify_code, "secret12")
        screen.findViewById<View>(R.id.btn_login_next).performClick()
        AppRun.goTo(MainActivity::class.java)
        assertEquals(user.pfid, AuthSession.userId)
    }
}
