package com.zaldanex.allclass.lib_voice_ui.zima

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.belraren.xcy.AppRoutes
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.Screens
import org.junit.Assert.assertFalse
import org.junit.Test

/**
 * U11: route 41's real-name verification asks the server for a verification (identity), which the
 * Alipay app would open (here none is installed: the page offers it); back through
 * ZhimaVerifyEmptyActivity the page asks for the result (notify) and shows it done, as account
 * security does.
 */
class AuthenticateTest : AppTest() {

    @Test
    fun verificationReturnsThroughAlipayAndShowsDone() {
        val user = backend.users().createUser("verifier")
        AppUnderTest.login(user)
        val page = AppRoutes.open(Screens.host(), AuthenticateActivity::class.java, ActionCodes.actionCode41)
        page.findViewById<EditText>(R.id.name).setText("Li Lei")
        page.findViewById<EditText>(R.id.number).setText("11010519491231002X")
        page.findViewById<CheckBox>(R.id.cb).isChecked = true
        page.findViewById<View>(R.id.btn_login_next).performClick()
        AppUnderTest.await("the offer to install Alipay") {
            page.supportFragmentManager.fragments.any { it is CommonAlertDialog }
        }
        assertFalse(backend.zima().isCertified(user.pfid))

        backend.zima().confirmCertification(user.pfid)
        AppUnderTest.launch(ZhimaVerifyEmptyActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://verify.example/return?passed=true")))
        AppUnderTest.await("verification done") { page.findViewById<View>(R.id.authen_id) != null }
        // Account security (#26) now says verified.
        val safety = AppUnderTest.launch(com.belraren.xcy.usercenter.AccountSafetyActivity::class.java)
        AppUnderTest.await("verified in account security") {
            safety.findViewById<View>(R.id.mbVerified).findViewById<android.widget.TextView>(R.id.tvRightText).text.toString() == "认证成功"
        }
    }
}
