/*
 * Exercises the settings screen and the pages it opens against the stub backend. It covers font
 * size and cache clearing on the device, logout, the about page's web links, server-side message
 * switches, and the update check with its download and install. Each test starts from settings(),
 * which logs in a fresh member and launches SettingActivity. Dialogs are found through the
 * activity's fragment manager and tapped directly. confirmAlert takes the last CommonAlertDialog
 * in the list, so it is called only after the wanted dialog has been added. The update test
 * restores the backend's advertised release in a finally block, so later tests see no update.
 */
package com.belraren.xcy.setting

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.belraren.xcy.AppRoutes
import com.belraren.xcy.AppRun
import com.belraren.xcy.R
import com.belraren.xcy.UpdateAlertDialog
import com.belraren.xcy.account.LoginActivity
import com.belraren.xcy.click
import com.belraren.xcy.member
import com.belraren.xcy.rowValue
import com.belraren.xcy.tap
import com.belraren.xcy.usercenter.AboutUsActivity
import com.belraren.xcy.usercenter.NewsManageActivity
import com.belraren.xcy.usercenter.SettingActivity
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.AppUnderTest.await
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.util.VoiceSettings
import com.zaldanex.allclass.lib_common.views.ActionSheetDialog
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import com.zaldanex.allclass.lib_common.web.WebActivity
import com.zaldanex.allclass.lib_voice_ui.Screens
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.UserApi
import java.io.File

/** U4 settings, U5 about, U7 message settings and A10 "check update" with the new version's download. */
class SettingActivityTest : AppTest() {

    private fun settings(): SettingActivity {
        AppUnderTest.login(backend.member("Settler"))
        return AppUnderTest.launch(SettingActivity::class.java)
    }

    /**
     * Taps the confirm button of the last CommonAlertDialog attached; last() throws if none is
     * there.
     */
    private fun confirmAlert(activity: FragmentActivity) = activity.supportFragmentManager.fragments
        .filterIsInstance<CommonAlertDialog>().last().requireView()
        .findViewById<View>(com.zaldanex.allclass.lib_common.R.id.alert_dialog_confirm).tap()

    @Test
    fun fontSizeCacheAndLogout() {
        // A 4096-byte file in the app's cache dir makes the cache row non-zero before clearing.
        File(org.robolectric.RuntimeEnvironment.getApplication().cacheDir, "old.bin").writeBytes(ByteArray(4096))
        val screen = settings()
        screen.click(R.id.mbChatFontSize)
        // single() asserts that exactly one action sheet is open.
        val sheet = screen.supportFragmentManager.fragments.filterIsInstance<ActionSheetDialog>().single()
        val list = sheet.requireView().findViewById<RecyclerView>(com.zaldanex.allclass.lib_common.R.id.action_sheet_list)
        // The sheet's list is measured and laid out by hand at 1080×2000 so its row views exist
        // for childCount and getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        // The large option is picked by its label, whatever its position in the sheet.
        val large = screen.getString(R.string.chat_font_size_large)
        (0 until list.childCount).map(list::getChildAt).first { row -> Screens.find<TextView>(row).any { it.text == large } }.tap()
        // The large choice is stored as 1 under key_room_chat_font_size.
        assertEquals(1, VoiceSettings.getInt(screen, "key_room_chat_font_size"))
        assertEquals(large, screen.rowValue(R.id.mbChatFontSize))

        assertTrue(screen.rowValue(R.id.mbClearCache) != "0KB")
        // Clearing deletes old.bin, and the row then reads 0KB.
        screen.click(R.id.mbClearCache)
        assertFalse(File(screen.cacheDir, "old.bin").exists())
        assertEquals("0KB", screen.rowValue(R.id.mbClearCache))

        screen.click(R.id.tvLoginOut)
        // Logout asks for confirmation first.
        confirmAlert(screen)
        assertFalse(AuthSession.isLoggedIn)
        // After confirming, the session is gone, LoginActivity is started and the settings screen
        // finishes.
        assertEquals(LoginActivity::class.java.name, AppRun.nextScreen().component?.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aboutOpensTheServiceAndRegulationsPages() {
        settings().click(R.id.mbAboutUs)
        val about = AppRun.goTo(AboutUsActivity::class.java)
        // Each about row maps to a type query value on the same FAQ page: tvService to service,
        // tvManage to regulations.
        for ((row, type) in listOf(R.id.tvService to "service", R.id.tvManage to "regulations")) {
            about.click(row)
            val page = AppRun.goTo(WebActivity::class.java)
            val loaded = shadowOf(page.findViewById<WebView>(com.zaldanex.allclass.lib_common.R.id.id_content_webview)).lastLoadedUrl
            // startsWith allows more query parameters after type. On failure, the assertion
            // message shows the URL that was loaded.
            assertTrue(loaded, loaded.startsWith("${backend.httpUrl()}/html/app/FAQ/index.html?type=$type"))
        }
    }

    @Test
    fun messageSettingsShowAndSaveTheServersSwitches() {
        val screen = settings()
        screen.click(R.id.mbNewsManage)
        val news = AppRun.goTo(NewsManageActivity::class.java)
        // The switch is searched within the row's view tree, and single() requires exactly one.
        val stranger = Screens.find<CompoundButton>(news.findViewById(R.id.switchStrangerMsg)).single()
        // The switch turns on only once the server's settings have loaded, so the test waits for
        // that.
        await("switches (#38)") { stranger.isChecked }
        stranger.performClick()
        // Turning it off is saved on the server as stranger_msg = 0 for the logged-in user.
        await("stranger messages off (#39)") { backend.userApi().setting(AuthSession.userId, "stranger_msg") == 0 }
        news.findViewById<View>(R.id.pushsetting).findViewById<View>(R.id.tvRightText).tap()
        // The followed-only push option is saved on the server as priv_msg_notify = 2.
        AppRoutes.pickOption(news, news.getString(R.string.push_setting_follow))
        await("push from followed only") { backend.userApi().setting(AuthSession.userId, "priv_msg_notify") == 2 }
        assertEquals(news.getString(R.string.push_setting_follow), news.rowValue(R.id.pushsetting))
    }

    @Test
    fun checkUpdateDownloadsTheNewVersionToInstall() {
        val screen = settings()
        screen.click(R.id.mbupdateCheck)
        // With no release on the backend, the check reports that the app is already on the latest
        // version.
        await("no update") { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.aboutus_already_latest_ver) }
        // 5000 patterned bytes, each three times its index as a byte, so the downloaded file can
        // be compared byte for byte.
        val apk = ByteArray(5000) { (it * 3).toByte() }
        val url = backend.common().addRelease("xcy_1.1.2.apk", apk)
        // The backend now advertises release 1.1.2 with its note and download URL until the
        // finally block clears it.
        backend.userApi().setAppUpdate(UserApi.AppUpdate(8, 112, 1, "1.1.2", "Faster rooms", url))
        try {
            screen.click(R.id.mbupdateCheck)
            // The prompt is looked up under the literal tag "javaClass"; the wait lasts until its
            // view exists.
            await("update prompt") { (screen.supportFragmentManager.findFragmentByTag("javaClass") as? UpdateAlertDialog)?.view != null }
            // The row's value becomes the latest_version text followed by "1.1.2".
            assertEquals(screen.getString(R.string.latest_version) + "1.1.2", screen.rowValue(R.id.mbupdateCheck))
            screen.supportFragmentManager.findFragmentByTag("javaClass")!!.requireView().findViewById<View>(R.id.ViewupdateDown).tap()
            // The download (#16) is installed once the user allows installs from this app.
            await("install permission asked") { screen.supportFragmentManager.fragments.any { it is CommonAlertDialog } }
            confirmAlert(screen)
            // The install permission is asked through an activity started for a result. The flow
            // resumes after installs are allowed in the package manager and RESULT_OK is returned.
            val ask = shadowOf(screen).nextStartedActivityForResult
            shadowOf(screen.packageManager).setCanRequestPackageInstalls(true)
            shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, null)
            shadowOf(Looper.getMainLooper()).idle()
            // The next started activity is the installer: an ACTION_VIEW of the APK MIME type
            // whose content URI reads back the same 5000 bytes.
            val install = AppRun.nextScreen()
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            assertArrayEquals(apk, screen.contentResolver.openInputStream(install.data!!)!!.use { it.readBytes() })
        } finally {
            // Clearing the advertised update keeps it from leaking into later tests.
            backend.userApi().setAppUpdate(null)
        }
    }
}
