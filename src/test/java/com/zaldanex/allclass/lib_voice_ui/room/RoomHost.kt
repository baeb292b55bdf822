package com.zaldanex.allclass.lib_voice_ui.room

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_common.AppUnderTest.await
import com.zaldanex.allclass.lib_voice_ui.LiveRoomActivity
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.room.component.view.SetupOptionDialog
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

/** A room's anchor hosting it in the app (on the host seat), with the host's setup panel and its dialogs. */
object RoomHost {

    /** The anchor of liveId enters the room and takes the host seat (#73 type 5): the room's setup is theirs. */
    fun enter(backend: BackendServer, liveId: String): LiveRoomActivity {
        val anchor = backend.users().get(backend.rooms().get(liveId).anchorPfid)
        val activity = RoomUnderTest.enter(backend, anchor, liveId)
        val seated = RoomUnderTest.call(backend, anchor, "voiceapp/lm/user_manager", mapOf("live_id" to liveId, "type" to "5"))
        assertEquals(seated.toString(), 0, seated.getInt("ret_code"))
        await("the host's setup") { activity.findViewById<View>(R.id.room_bottom_setup).isShown }
        return activity
    }

    /** Opens the host's setup panel. */
    fun openSetup(activity: LiveRoomActivity): SetupOptionDialog {
        activity.findViewById<View>(R.id.room_bottom_setup).performClick()
        return dialog(RoomUnderTest.fragment(activity).childFragmentManager)
    }

    /** Taps the option named name of the setup panel. */
    fun pickSetup(activity: LiveRoomActivity, panel: SetupOptionDialog, name: Int) =
        tapRow(panel, R.id.setup_option_list) { it.findViewById<TextView>(R.id.setup_option_name).text == activity.getString(name) }

    /** Opens the setup panel and taps its option named name. */
    fun setupOption(activity: LiveRoomActivity, name: Int) = pickSetup(activity, openSetup(activity), name)

    inline fun <reified T : DialogFragment> dialog(manager: FragmentManager): T {
        await("${T::class.simpleName} shown") { (manager.findFragmentByTag(T::class.java.name) as? T)?.view != null }
        return manager.findFragmentByTag(T::class.java.name) as T
    }

    /** Taps (part of) the first row of the dialog's list that matches. */
    fun tapRow(dialog: DialogFragment, list: Int, part: Int = View.NO_ID, match: (View) -> Boolean) {
        val rows = dialog.requireView().findViewById<RecyclerView>(list)
        await("the row in ${dialog::class.simpleName}") { (0 until rows.childCount).any { match(rows.getChildAt(it)) } }
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }.first(match)
        (if (part == View.NO_ID) row else row.findViewById(part)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
