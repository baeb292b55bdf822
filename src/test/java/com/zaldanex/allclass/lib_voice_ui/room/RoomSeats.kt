package com.zaldanex.allclass.lib_voice_ui.room

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belraren.xcy.AppRoutes
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest.await
import com.zaldanex.allclass.lib_common.views.ActionSheetDialog
import com.zaldanex.allclass.lib_common.views.OptionSelectDialog
import com.zaldanex.allclass.lib_voice_ui.LiveRoomActivity
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.Screens
import com.zaldanex.allclass.lib_voice_ui.room.component.view.UserManageDialog
import com.zaldanex.allclass.lib_voice_ui.room.component.view.UserManageView
import com.zaldanex.allclass.lib_voice_ui.room.component.view.rtcseat.SimpleSeatView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.RoomStore
import stubs.server.UserStore

/** The room screen's seats, sheets and manage dialog, tapped as a user taps them. */
object RoomSeats {
    /** A fresh live seat room (template 8) of the anchor. */
    fun newRoom(anchor: UserStore.User): RoomStore.Room =
        AppTest.backend.rooms().open(anchor, "", "", "1", RoomStore.TEMPLATE_SEATS)

    /** The seat view at position of the room's seat layout, once shown. */
    fun seat(activity: LiveRoomActivity, position: Int): SimpleSeatView {
        var seat: SimpleSeatView? = null
        await("seat $position") {
            seat = Screens.find<SimpleSeatView>(activity.findViewById(R.id.room_seat_layout)).firstOrNull { it.getPosInfo()?.position == position }
            seat != null
        }
        return seat!!
    }

    /** The row of the shown manage dialog's page (apply, user) with the user, once listed. */
    fun manageRow(activity: LiveRoomActivity, page: String, user: UserStore.User): View {
        var row: View? = null
        await("${user.nickname} in $page") {
            val view = Screens.shown<UserManageDialog>(activity)?.view ?: return@await false
            val list = Screens.find<RecyclerView>(Screens.find<UserManageView>(view).first { it.viewTpe == page }).single()
            row = (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.user_name).text.toString() == user.nickname }
            row != null
        }
        return row!!
    }

    /** Taps the item named text (its nearest clickable parent) in the dialog of type shown. */
    fun tapText(activity: LiveRoomActivity, type: Class<*>, text: String) {
        var item: View? = null
        await("$text shown") {
            val dialog = Screens.fragments(activity).firstOrNull { type.isInstance(it) }?.view
            item = dialog?.let { Screens.find<TextView>(it).firstOrNull { view -> view.text.toString() == text } }
            item != null
        }
        while (!item!!.hasOnClickListeners()) item = item!!.parent as View
        item!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun sheetItem(activity: LiveRoomActivity, text: String) = tapText(activity, ActionSheetDialog::class.java, text)

    /** Picks the entry of the option sheet (hug mic) a row's tap opened. */
    fun pick(activity: LiveRoomActivity, title: Int) {
        await("option sheet") { Screens.shown<OptionSelectDialog>(activity) != null }
        AppRoutes.pickOption(activity, activity.getString(title))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The anchor takes the host seat (99), and with it the room's host tools. */
    fun takeHostSeat(activity: LiveRoomActivity, anchor: UserStore.User) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        seat(activity, 99).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        RoomUnderTest.confirmAlert(activity)
        await("anchor hosts") { seat(activity, 99).getPosInfo()?.userInfo?.userId == anchor.pfid }
    }
}
