/*
 * Drives phone binding against the test backend: a logged-in member opens account security, taps
 * the bind-phone entry and follows whichever screen it leads to. The shared bind helper types a
 * number, asks for a code, reads that code back from the backend's SMS log and confirms, then
 * waits for the screen to finish. The change test first proves the old number on
 * ChangeBindActivity, including one refused wrong code, before reusing bind. Both tests check that
 * the new number, prefixed with 86, reaches both the backend user and AuthSession.
 */
package com.belraren.xcy.account

import android.view.View
import android.widget.EditText
import com.belraren.xcy.AppRun
import com.belraren.xcy.R
import com.belraren.xcy.click
import com.belraren.xcy.member
import com.belraren.xcy.type
import com.belraren.xcy.usercenter.AccountSafetyActivity
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.AppUnderTest.await
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_voice_ui.Screens
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** A6 bind a phone (#17 type 2, #23) and A7 change the bound one (#17 type 4, #22) from account security. */
class PhoneBindTest : AppTest() {

    private fun bind(screen: PhoneBindActivity, number: String) {
        screen.type(R.id.ed_phone_code, number)
        screen.click(R.id.tv_code_send)
        // The backend keys codes by the number with "86" in front, so "13800000801" is looked up
        // as "8613800000801". The wait comes first because the code arrives asynchronously, and
        // the `!!` below would throw without it.
        await("SMS code") { backend.lastSmsCode("86$number") != null }
        screen.type(R.id.ed_verify_code, backend.lastSmsCode("86$number")!!)
        screen.click(R.id.btn_verify_done)
        // Completion is detected by the screen finishing, so callers can assert on the stored
        // number right after bind returns.
        await("bound") { screen.isFinishing }
    }

    @Test
    fun phoneIsBoundAndTheSessionShowsIt() {
        val user = backend.member("No phone").also { AppUnderTest.login(it) }
        AppUnderTest.launch(AccountSafetyActivity::class.java).click(R.id.mbBindPhone)
        bind(AppRun.goTo(PhoneBindActivity::class.java), "13800000801")
        assertEquals("8613800000801", user.mobile)
        assertEquals("8613800000801", AuthSession.authUser.mobileNumber)
    }

    @Test
    fun boundPhoneIsChangedOnceTheOldOneIsProved() {
        // The mobile is set before login, so the same bind-phone tap leads to ChangeBindActivity
        // here instead of PhoneBindActivity.
        val user = backend.member("Has phone").apply { mobile = "8613800000802" }.also { AppUnderTest.login(it) }
        AppUnderTest.launch(AccountSafetyActivity::class.java).click(R.id.mbBindPhone)
        val change = AppRun.goTo(ChangeBindActivity::class.java)
        change.click(R.id.tv_modify_bind)
        await("SMS code to the bound phone") { backend.lastSmsCode("8613800000802") != null }
        val code = backend.lastSmsCode("8613800000802")!!
        // The code entry is a custom view holding one EditText; single() fails if it holds none or
        // several.
        val boxes = Screens.find<EditText>(change.findViewById<View>(R.id.vv_login_code)).single()
        // A wrong code is refused (#22) and the boxes are emptied for another try.
        boxes.setText(if (code == "0000") "1111" else "0000")
        // The wrong code set above always differs from the real one (a real "0000" gives "1111"),
        // so the refusal cannot be skipped by chance.
        await("refusal") { ShadowToast.getTextOfLatestToast() == "wrong or expired verification code" }
        assertEquals("", boxes.text.toString())
        // The right code is entered with no button tap; the flow then moves on to
        // PhoneBindActivity.
        boxes.setText(code)
        bind(AppRun.goTo(PhoneBindActivity::class.java), "13800000803")
        assertEquals("8613800000803", user.mobile)
        assertEquals("8613800000803", AuthSession.authUser.mobileNumber)
    }
}
