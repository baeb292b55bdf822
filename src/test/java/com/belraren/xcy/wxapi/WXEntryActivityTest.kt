/*
 * Checks WeChat login from the moment WeChat's answer arrives. `weChatAnswer` builds the intent
 * WeChat would send, with a SendAuth response holding the given code plus the message fields and
 * checksum the WeChat SDK checks. The test launches the login screen, delivers that intent to
 * `WXEntryActivity`, and then expects a logged-in session, a phone-binding screen for the new
 * account and both activities finishing.
 */
package com.belraren.xcy.wxapi

import android.content.Intent
import android.os.Bundle
import com.belraren.xcy.AppRun
import com.belraren.xcy.account.LoginActivity
import com.belraren.xcy.account.PhoneBindActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.views.CommonWebAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** A2: WeChat login: WeChat's SendAuth answer reaches WXEntryActivity, the login screen logs in (#20). */
class WXEntryActivityTest : AppTest() {
    /** The intent the WeChat app sends back to <package>.wxapi.WXEntryActivity after the user agreed. */
    private fun weChatAnswer(code: String): Intent {
        // The SendAuth response is written into a bundle as a successful answer carrying the auth
        // code and the login state.
        val extras = Bundle()
        SendAuth.Resp().apply {
            errCode = BaseResp.ErrCode.ERR_OK
            this.code = code
            state = "xcy_wechat_login"
        }.toBundle(extras)
        val content = "weixin://sendresp"
        // The same content and version go into both the extras and the checksum, so the two stay
        // consistent when the SDK checks the message.
        val sdkVersion = 0x27000D00
        return Intent(RuntimeEnvironment.getApplication(), WXEntryActivity::class.java).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH)
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", sdkVersion)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            // The SDK's own checksum of the message, as WeChat signs it.
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"))
    }

    @Test
    fun weChatsAnswerLogsInAndAsksANewAccountToBindAPhone() {
        val login = AppUnderTest.launch(LoginActivity::class.java)
        // The login screen shows its web alert dialog on launch.
        assertNotNull(login.supportFragmentManager.findFragmentByTag(CommonWebAlertDialog::class.java.name))

        val entry = AppUnderTest.launch(WXEntryActivity::class.java, weChatAnswer("wx-code-1"))
        // The entry activity hands the code on and finishes at once.
        assertTrue(entry.isFinishing)

        // #20 answers a new account without a phone: sign-up goes on with binding one (route 6).
        val bind = AppRun.nextScreen()
        assertEquals(PhoneBindActivity::class.java.name, bind.component?.className)
        // The bind screen gets its parameters as JSON, and `isSignUpBind` marks the binding as
        // part of signing up.
        assertTrue(bind.getStringExtra("intentJsonParam")!!.contains("\"isSignUpBind\":true"))
        assertTrue(AuthSession.isLoggedIn)
        // The backend holds exactly one user with a WeChat openid, the one this login created, and
        // the session belongs to that user.
        assertEquals(backend.users().all().single { it.wechatOpenid.isNotEmpty() }.pfid, AuthSession.userId)
        assertTrue(login.isFinishing)
    }
}
