/*
 * Exercises the base routes of the app's route parser, taken from a bare FragmentActivity. Each
 * test sends an ActionEntity of a route id and its map param to AppLifecycleTracker.routeParser,
 * runs the main looper so the posted dialog or toast appears, then inspects it. Ids 11 (toast),
 * 1001 (web bottom sheet), 1002 (alert) and 1010 (shut-down notice) are covered. Dialog buttons
 * carry nested actions in the same id/param map form, and clicking one must both route that action
 * and dismiss the dialog. AppTest starts the app against the backend before each test, so the web
 * route resolves relative URLs against that backend's host.
 */
package com.zaldanex.allclass.lib_common.route

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.zaldanex.allclass.lib_basecore.utils.ScreenUtils
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import com.zaldanex.allclass.lib_common.views.ShutDownAlertDialog
import com.zaldanex.allclass.lib_common.web.WebDialog
import com.zaldanex.allclass.lib_common.web.view.LangWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The base routes of lib_common's parser, taken as the app takes them: from a screen. */
class AbstractRouteParserTest : AppTest() {
    private lateinit var screen: FragmentActivity

    @Before
    fun setUp() {
        screen = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    private fun route(id: Int, param: Any): Boolean {
        // The parser's return value says whether it handled the id; the double bang fails the test
        // if the app's start set no parser.
        val handled = AppLifecycleTracker.routeParser!!.parserRouteAction(screen, ActionEntity(id, param))
        // Dialogs and toasts are shown through the main looper, so without this idle shown() would
        // find no fragment yet.
        shadowOf(Looper.getMainLooper()).idle()
        return handled
    }

    /**
     * single() fails when there are zero or several dialogs of the type, so each test expects
     * exactly one.
     */
    private inline fun <reified T : DialogFragment> shown(): T =
        screen.supportFragmentManager.fragments.filterIsInstance<T>().single().also {
            assertTrue(it.dialog!!.isShowing)
        }

    private fun toastAction(text: String) = mapOf("id" to 11, "param" to mapOf("toast" to text))

    @Test
    fun toastRouteShowsItsText() {
        assertTrue(route(11, mapOf("toast" to "Saved")))
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun webDialogRouteShowsThePageInABottomSheet() {
        assertTrue(route(1001, mapOf("url" to "/h5/exchange/index.html", "height_ratio" to 0.6)))

        val sheet = shown<WebDialog>()
        val webView = sheet.requireView().findViewById<LangWebView>(R.id.id_content_webview)
        // The relative url is resolved against the backend host and gets a CLIENT_STAMP query;
        // only the part up to that parameter name is checked.
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith(backend.httpUrl() + "/h5/exchange/index.html?CLIENT_STAMP="))
        val screenHeight = ScreenUtils.getScreenHeight(screen).toFloat()
        // The height is the screen height times the ratio, truncated: a 2000 px screen gives 1200.
        assertEquals((screenHeight * 0.6f).toInt(), sheet.dialog!!.window!!.attributes.height)
    }

    @Test
    fun alertRouteShowsTheButtonsAndTheConfirmButtonRoutes() {
        val alert = mapOf(
            "title" to "Upgrade", "content" to "A new version is out",
            "btn_list" to listOf(mapOf("title" to "Later"), mapOf("title" to "Go", "action" to toastAction("going")))
        )
        assertTrue(route(1002, alert))

        val view = shown<CommonAlertDialog>().requireView()
        assertEquals("Upgrade", view.findViewById<TextView>(R.id.alert_dialog_title).text.toString())
        assertEquals("A new version is out", view.findViewById<TextView>(R.id.alert_dialog_content).text.toString())
        assertEquals("Later", view.findViewById<TextView>(R.id.alert_dialog_cancel).text.toString())
        view.findViewById<TextView>(R.id.alert_dialog_confirm).apply { assertEquals("Go", text.toString()) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("going", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.supportFragmentManager.fragments.none { it is CommonAlertDialog })
    }

    @Test
    fun shutDownRouteShowsTheHtmlNoticeWithItsOneButton() {
        val notice = mapOf(
            "title" to "Notice", "content" to "Service <b>paused</b> tonight",
            "btn_list" to listOf(mapOf("title" to "OK", "action" to toastAction("bye")))
        )
        assertTrue(route(1010, notice))

        val view = shown<ShutDownAlertDialog>().requireView()
        // The HTML content is rendered as styled text, so toString drops the b tags.
        assertEquals("Service paused tonight", view.findViewById<TextView>(R.id.alert_dialog_content).text.toString())
        assertEquals(View.GONE, view.findViewById<TextView>(R.id.alert_dialog_cancel).visibility)
        view.findViewById<TextView>(R.id.alert_dialog_confirm).apply { assertEquals("OK", text.toString()) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("bye", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.supportFragmentManager.fragments.any { it is ShutDownAlertDialog })
    }
}
