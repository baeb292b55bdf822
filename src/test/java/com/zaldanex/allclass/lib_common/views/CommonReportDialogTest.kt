/*
 * Runs the report flow against the in-process backend. One user logs in, and the repository
 * fetches the report options. The test waits until the options sit in the stored settings before
 * it shows the dialog for a second user. It then clicks one row and checks three results: the
 * report the server recorded, the toast, and that the dialog has removed itself.
 */
package com.zaldanex.allclass.lib_common.views

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.api.CommonRepository
import com.zaldanex.allclass.lib_common.util.VoiceSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class CommonReportDialogTest : AppTest() {
    /**
     * The room fetches the report options; the report dialog lists them and the chosen one is
     * filed with the server.
     */
    @Test
    fun reportDialogListsTheServersOptionsAndFilesTheChosenOne() {
        val me = backend.users().createUser("me")
        val rude = backend.users().createUser("rude")
        AppUnderTest.login(me)
        CommonRepository.fetchReportList()
        // The fetch is not waited on where it is called, so the test polls until the stored key
        // holds a non-empty value.
        AppUnderTest.await("report options") {
            VoiceSettings.getString(AppLifecycleTracker.context, "key_report_list_info").isNotEmpty()
        }

        val room = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = CommonReportDialog(rude.pfid, "live-7")
        dialog.show(room.supportFragmentManager, "report")
        // Idling the main looper runs the pending fragment transaction, so the dialog's view
        // exists before requireView is called.
        shadowOf(Looper.getMainLooper()).idle()

        val list = dialog.requireView().findViewById<RecyclerView>(R.id.action_sheet_list)
        // Robolectric lays nothing out on its own. Measuring and laying the list out in a fixed
        // 1080 by 2000 box binds its rows, so the view holder lookup below can find one.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 2000)
        assertEquals(6, list.adapter!!.itemCount)
        // Adapter position 2 is the third option. Its label "Fraud" is filed as the content, and
        // the report id below is "3".
        val fraud = list.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals("Fraud", fraud.findViewById<TextView>(R.id.action_sheet_item).text.toString())
        fraud.performClick()

        AppUnderTest.await("report filed") { backend.common().reports().isNotEmpty() }
        // single() also fails if the click filed more than one report.
        val report = backend.common().reports().single()
        assertEquals(me.pfid, report.from)
        assertEquals(rude.pfid, report.toPfid)
        assertEquals("3", report.reportId)
        assertEquals("live-7", report.liveId)
        assertEquals("Fraud", report.content)
        AppUnderTest.await("answer shown") { ShadowToast.getTextOfLatestToast() == "Report received, thank you" }
        // After filing, the dialog is no longer among the host's fragments.
        assertTrue(room.supportFragmentManager.fragments.none { it is CommonReportDialog })
    }
}
