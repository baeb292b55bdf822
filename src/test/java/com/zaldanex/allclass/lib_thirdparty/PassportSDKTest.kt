/*
 * Drives PassportSDK's three third-party flows through the app. The first is a WeChat login
 * request sent to an installed WeChat, with its answer relayed over RxBus. The second is a WeChat
 * share from the share sheet, recorded by the backend. The third is an Alipay payment whose
 * failure reaches web listeners through WebMessageHub. installWeChat has to run before any WeChat
 * call, because the SDK checks for a package carrying the signature it expects. Each test attaches
 * its listener before starting the flow and detaches it afterwards, idling the main looper so that
 * posted work runs before the assertions.
 */
package com.zaldanex.allclass.lib_thirdparty

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper.getMainLooper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.beans.PluginEntity
import com.zaldanex.allclass.lib_common.beans.ShareEntity
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.views.CommonShareDialog
import com.zaldanex.allclass.lib_common.web.WebMessageHub
import com.zaldanex.allclass.lib_common.web.callback.WebBridgeCallback
import com.zaldanex.allclass.lib_common.web.callback2.PluginInfo
import com.zaldanex.allclass.lib_thirdparty.beans.PassportActionResult
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PassportSDKTest : AppTest() {

    private lateinit var app: Application

    @Before
    fun setUp() {
        // The application is fetched again for each test. Its shadow records started activities,
        // and its package manager receives the WeChat install.
        app = RuntimeEnvironment.getApplication()
    }

    @Test
    fun wechatLoginAsksWeChatForTheUserInfoAndItsCodeReachesTheLoginScreen() {
        // Installing WeChat first lets the SDK see WeChat as present, so the request goes out
        // instead of stopping at the install check.
        installWeChat()
        // Collects every PassportActionResult posted while the subscription is open. The test
        // expects exactly one.
        val results = mutableListOf<PassportActionResult>()
        // LoginActivity's listener
        val subscription = RxBus.subscribe(PassportActionResult::class) { results.add(it) }
        // A plain Activity, built through setup (create, start, resume), plays the login screen
        // that starts the request.
        val loginScreen = Robolectric.buildActivity(Activity::class.java).setup().get()

        PassportSDK.instance.wechatLogin(loginScreen)

        // The WeChat SDK accepted the request and sent it to the WeChat app.
        val sent = shadowOf(app).nextStartedActivity
        assertNotNull(sent)
        assertEquals(ComponentName("com.tencent.mm", "com.tencent.mm.plugin.base.stub.WXEntryActivity"), sent.component)
        // The request is rebuilt from the intent extras, so scope and state are read as the WeChat
        // app would receive them.
        val request = SendAuth.Req(sent.extras)
        assertEquals("snsapi_userinfo", request.scope)

        // WeChat answers with a code; the app's WeChat callback hands it to PassportSDK as WXEntryActivity does.
        val answer = SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-auth-code"; state = request.state }
        // Copies the answer into a PassportActionResult the way the test models the WeChat
        // callback. Action 2 is asserted again on the received result below.
        PassportSDK.getInstance().onPassportActionResult(PassportActionResult().apply {
            code = answer.errCode
            channel = 5
            action = 2
            token = answer.code
        })
        // Runs everything queued on the main looper, so a delivery posted there reaches results
        // before the subscription is disposed.
        shadowOf(getMainLooper()).idle()
        subscription.dispose()

        // Exactly one result must arrive. A duplicate post, or none, fails here.
        assertEquals(1, results.size)
        assertEquals(2, results[0].action)
        assertEquals(0, results[0].code)
        assertEquals("wx-auth-code", results[0].token)
    }

    @Test
    fun aWeChatShareFromTheShareSheetReportsItsResult() {
        installWeChat()
        // A fresh backend user is logged in, so the share report is made on behalf of that user.
        AppUnderTest.login(backend.users().createUser("Sharer"))
        val room = AppUnderTest.launch(FragmentActivity::class.java)
        // The room's share (route 1003) opens the share sheet; its WeChat row shares through PassportSDK.
        AppLifecycleTracker.routeParser!!.parserRouteAction(room, ActionEntity().apply {
            // Id 1003 selects the share route. The ShareEntity's liveId is the value the backend
            // must record as live_id.
            id = ActionCodes.actionCode1003
            param = ShareEntity().apply { liveId = "200001"; title = "Room"; desc = "Come in"; url = "https://example.com/room" }
        })
        // Idling lets the dialog fragment commit. single() then fails if no share sheet, or more
        // than one, is showing.
        shadowOf(getMainLooper()).idle()
        room.supportFragmentManager.fragments.single { it is CommonShareDialog }.requireView()
            .findViewById<View>(com.zaldanex.allclass.lib_common.R.id.shareToWechat)!!.performClick()
        // The report is sent asynchronously, so the test polls the backend until a share appears.
        AppUnderTest.await("share reported") { backend.common().shares().isNotEmpty() }
        // Exactly one share must be recorded, with channel_id "wechat" and live_id "200001", both
        // read from the backend's record maps.
        assertEquals(listOf("wechat" to "200001"), backend.common().shares().map { it["channel_id"] to it["live_id"] })
    }

    @Test
    fun alipayPayEndsUnpaidAndThePayPageGetsTheFailure() {
        // Every payload that WebMessageHub hands to PayPageListener lands here.
        val payloads = mutableListOf<String>()
        val payPage = PayPageListener(payloads)
        WebMessageHub.addListener(payPage)
        // The finally block removes the listener even if the pay call throws. Otherwise it would
        // stay on the hub and keep receiving messages.
        try {
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

            // As the recharge result consumer starts it, from a web page action.
            PassportSDK.getInstance().alipayPay(activity, "app_id=placeholder&biz_content=%7B%7D", true)

            // The result may come later or off the main thread. The loop idles the main looper
            // every 10 ms for up to 5000 ms and stops at the first payload.
            val deadline = System.currentTimeMillis() + 5000
            while (payloads.isEmpty() && System.currentTimeMillis() < deadline) {
                shadowOf(getMainLooper()).idle()
                Thread.sleep(10)
            }
        } finally {
            WebMessageHub.removeListener(payPage)
        }
        // If the deadline passed with no message, payloads is empty and this check fails.
        assertEquals(1, payloads.size)
        val message = JSONObject(payloads[0])
        // msg_type "105" is the value PayPageListener's isValidUrl accepts. A ret_code of -1 in
        // content is the unpaid result the test name describes.
        assertEquals("105", message.getString("msg_type"))
        assertEquals(-1, message.getJSONObject("content").getInt("ret_code"))
    }

    /** WeChat as installed on a phone: its package, signed with WeChat's certificate that the SDK checks. */
    private fun installWeChat() {
        // Reads the SDK's private static WX_APP_SIGNATURE by reflection, so the installed package
        // carries exactly the signature the SDK compares against. Class.forName throws if that SDK
        // class is absent.
        val certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
            .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        // After this call, the shadow package manager reports com.tencent.mm as installed with
        // that signature.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
            // The suppression covers only the deprecated signatures field.
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(certificate))
        })
    }

    /**
     * Only onInfoReceived does anything; it keeps each payload. The other callbacks are empty,
     * isValidCode rejects every code, and isValidUrl accepts only "105".
     */
    private class PayPageListener(private val payloads: MutableList<String>) : WebBridgeCallback {
        override fun onInfoReceived(pluginInfo: PluginInfo) {
            payloads.add(pluginInfo.payload)
        }

        override fun onCallbackResult(callbackName: String?, status: Boolean, message: String?) {}
        override fun onPluginsLoaded(beans: List<PluginEntity>) {}
        override fun isValidCode(code: Int) = false
        override fun isValidUrl(url: String) = url == "105"
        override fun logout() {}
    }
}
