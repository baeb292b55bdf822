/*
 * Checks youth mode through route 38. It is turned on with a four-digit code entered twice and
 * turned off only by entering the same code again, with the state checked in YouthMgr and at the
 * backend. Each phase opens a fresh settings screen. That screen's status text shows the current
 * state, and its button starts code entry. The code is typed into the single EditText inside
 * VerificationCodeInputView, and setting the full code moves the screen on without any further
 * tap.
 */
package com.zaldanex.allclass.lib_voice_ui.youth

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zaldanex.allclass.lib_basecore.view.VerificationCodeInputView
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.Screens
import com.zaldanex.allclass.lib_voice_ui.youth.beans.YouthSettingIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class YouthSettingTest : AppTest() {
    /**
     * Each call launches a new settings activity, so the status text reflects YouthMgr's state at
     * launch.
     */
    private fun openSettings(): YouthSettingActivity = AppUnderTest.launch(YouthSettingActivity::class.java,
        Screens.route(Screens.host(), ActionCodes.actionCode38, mapOf("action" to YouthSettingIntent.ACTION_OPEN)))

    private fun type(screen: YouthSettingActivity, code: String) {
        val input = screen.findViewById<VerificationCodeInputView>(R.id.id_youth_config_pwd)
        // single() fails the test if the code view holds no EditText or more than one.
        Screens.find<EditText>(input).single().setText(code)
    }

    /**
     * Route 38 opens youth mode with a code typed twice (#127 turns it on for the user); it then
     * closes only with that same code: a wrong one leaves it on.
     */
    @Test
    fun youthModeOpensWithACodeAndClosesOnlyWithTheSameCode() {
        val teen = backend.users().createUser("teen")
        AppUnderTest.login(teen)

        val opening = openSettings()
        assertEquals(opening.getString(R.string.youth_closed),
            opening.findViewById<TextView>(R.id.id_youth_status_text).text.toString())
        opening.findViewById<View>(R.id.id_youth_status_btn).performClick()
        type(opening, "1234")
        // After the first entry the title switches to the confirm prompt; the second entry must
        // match it.
        assertEquals(opening.getString(R.string.youth_pwd_confirm),
            opening.findViewById<TextView>(R.id.id_youth_config_pwd_title).text.toString())
        type(opening, "1234")
        // A matching confirmation finishes the screen.
        assertTrue(opening.isFinishing)
        assertTrue(YouthMgr.instance.isYouthOpen())
        // YouthMgr switches at once, but the server call is asynchronous, so the backend is
        // polled.
        AppUnderTest.await("youth mode on at the server") { backend.youth().isOpen(teen.pfid) }

        val closing = openSettings()
        assertEquals(closing.getString(R.string.youth_opened),
            closing.findViewById<TextView>(R.id.id_youth_status_text).text.toString())
        closing.findViewById<View>(R.id.id_youth_status_btn).performClick()
        type(closing, "4321")
        // A wrong closing code only shows the error toast. The screen stays open and youth mode
        // stays on, so the right code can still be entered on the same screen.
        assertEquals(closing.getString(R.string.youth_pwd_error), ShadowToast.getTextOfLatestToast())
        assertFalse(closing.isFinishing)
        assertTrue(YouthMgr.instance.isYouthOpen())
        type(closing, "1234")
        assertTrue(closing.isFinishing)
        // With the matching code, the screen finishes and youth mode is off locally right away;
        // the server is polled next.
        assertFalse(YouthMgr.instance.isYouthOpen())
        AppUnderTest.await("youth mode off at the server") { !backend.youth().isOpen(teen.pfid) }
    }
}
