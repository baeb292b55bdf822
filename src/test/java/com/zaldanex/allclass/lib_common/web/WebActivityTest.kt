/*
 * Runs the web page flow from a route action to the page's bridge calls, against the in-process
 * backend. The route parser turns a relative-url action into an intent, and that intent starts
 * WebActivity. The test fetches the loaded url over HTTP to confirm the backend serves it. It
 * fires page-finished by hand to get the init call. It then calls the JsBridge methods directly
 * and checks the init info, the clipboard, the toasts and the next started activity.
 */
package com.zaldanex.allclass.lib_common.web

import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.web.callback2.JsBridge
import com.zaldanex.allclass.lib_common.web.view.LangWebView
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class WebActivityTest : AppTest() {
    /**
     * Route 1 opens the page in WebActivity; the page's bridge answers init info, copies to the
     * clipboard and routes actions.
     */
    @Test
    fun routeOneLoadsThePageAndTheBridgeAnswersThePage() {
        val me = backend.users().createUser("me")
        AppUnderTest.login(me)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Action id 1 carries a url param relative to the h5 domain, with its own query.
        val action = ActionEntity(1, mapOf("url" to "/h5/rank/index.html?show_title=0"))
        // The parser returns true when it handled the action. The WebActivity intent it started is
        // then taken from the host's shadow.
        assertTrue(AppLifecycleTracker.routeParser!!.parserRouteAction(host, action))
        val started = shadowOf(host).nextStartedActivity
        val page = Robolectric.buildActivity(WebActivity::class.java, started).setup().get()

        // The relative path is joined to the served h5 domain and the page is there.
        val webView = page.findViewById<LangWebView>(R.id.id_content_webview)
        val web = shadowOf(webView)
        val loaded = web.lastLoadedUrl
        // The existing query is kept, and CLIENT_STAMP is appended after an ampersand.
        assertTrue(loaded, loaded.startsWith(backend.httpUrl() + "/h5/rank/index.html?show_title=0&CLIENT_STAMP="))
        // This is a real HTTP request to the backend, so it checks that the page is actually
        // served, not just that the url was formed.
        val connection = URL(loaded).openConnection() as HttpURLConnection
        assertEquals(200, connection.responseCode)
        assertTrue(connection.contentType.startsWith("text/html"))
        // show_title=0 hides the title bar.
        assertEquals(View.GONE, page.findViewById<View>(com.zaldanex.allclass.lib_basecore.R.id.id_base_com_title_bar).visibility)
        // When the page finishes it gets the init info.
        web.webViewClient.onPageFinished(webView, loaded)
        assertTrue(web.lastEvaluatedJavascript.startsWith("javascript:JSSetInitInfo('{"))

        val bridge = web.getJavascriptInterface(WebBridgeHelper.bridgeName) as JsBridge
        // JSQueryInitInfo returns a JSON string with a user object (pfid, access_token) and a
        // client object.
        val info = JSONObject(bridge.JSQueryInitInfo())
        assertEquals(me.pfid, info.getJSONObject("user").getString("pfid"))
        assertEquals(me.accessToken, info.getJSONObject("user").getString("access_token"))
        assertEquals("1.1.1", info.getJSONObject("client").getString("version"))
        assertEquals("murmurcn", info.getJSONObject("client").getString("from"))

        // Copying fills the clipboard's primary clip and shows the copy tip as a toast.
        bridge.JSCopyString("invite 8848")
        val clipboard = page.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("invite 8848", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(page.getString(R.string.copy_success_tip), ShadowToast.getTextOfLatestToast())

        // An ActionEntity as JSON, and the same as the app's deeplink.
        bridge.JSAction("{\"id\":11,\"param\":{\"toast\":\"from the page\"}}")
        // The action is handled through the main looper, so it is idled before the toast is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("from the page", ShadowToast.getTextOfLatestToast())
        // A deeplink carries the same ActionEntity JSON, URL-encoded, in its action query
        // parameter. Id 1 opens WebActivity again.
        bridge.JSAction("xcy://com.lang.xcy?action=" + Uri.encode("{\"id\":1,\"param\":{\"url\":\"/h5/guard/subscribe.html\"}}"))
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(page).nextStartedActivity
        assertEquals(WebActivity::class.java.name, next.component!!.className)
        // The started intent holds the action's param JSON under intentJsonParam.
        assertEquals("/h5/guard/subscribe.html", JSONObject(next.getStringExtra("intentJsonParam")!!).getString("url"))
    }
}
