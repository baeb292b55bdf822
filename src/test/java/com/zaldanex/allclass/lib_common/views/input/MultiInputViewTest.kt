package com.zaldanex.allclass.lib_common.views.input

import android.app.Application
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.AppUnderTest.await
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.beans.ChatAtInfo
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import com.zaldanex.allclass.lib_common.views.input.emoji.EmojiFragment
import com.zaldanex.allclass.lib_common.views.input.face.InputFaceFragment
import com.zaldanex.allclass.lib_common.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * C6, the room's chat input (MultiInputView as RoomChatModuleView creates it): text goes out
 * through onOutputText, a sticker of the sticker tab (#3) through onTextInput, and only for a VIP.
 */
class MultiInputViewTest : AppTest() {
    private lateinit var app: Application
    private val sent = mutableListOf<String>()
    private var mentioned = listOf<String>()

    private val callback = object : MultiInputView.InputCallback {
        override fun onShow() {}
        override fun onPageChanged(page: Int) {}
        override fun onTextInput(text: String) { sent.add("sticker $text") }
        override fun onOutputText(text: String, atUserList: List<ChatAtInfo>) { sent.add("text $text"); mentioned = atUserList.map { it.nickname } }
        override fun onClose() {}
        override fun onClear() {}
    }

    @Before
    fun setUp() {
        app = AppUnderTest.started(backend)
    }

    @Test
    fun sendsTextAndStickersOnlyForVip() {
        val user = backend.users().createUser("me").also { AppUnderTest.login(it) }
        val sticker = backend.common().addSticker(user.pfid, "${backend.httpUrl()}/files/res/template_1.png", "1.0")["res_id"] as String
        val activity = AppUnderTest.launch(AppCompatActivity::class.java)
        val view = LayoutInflater.from(activity).inflate(R.layout.view_multi_input, null)
        activity.setContentView(view)
        val input = MultiInputView.create(view).apply { setCallback(callback) }
        input.show()

        view.findViewById<EditText>(R.id.multi_input_edit).setText("  hello  ")
        view.findViewById<View>(R.id.multi_input_send).performClick()
        assertEquals(listOf("text hello"), sent)
        assertEquals("", view.findViewById<EditText>(R.id.multi_input_edit).text.toString())

        // the keyboard comes up, then the board replaces it, on the sticker tab
        fun openStickerBoard() {
            keyboard(activity, 300)
            await("board") { view.findViewById<View>(R.id.multi_board_layout).isShown }
            view.findViewById<View>(R.id.multi_input_mode).performClick()
        }
        openStickerBoard()
        val faces = activity.supportFragmentManager.fragments.filterIsInstance<InputFaceFragment>().single()
        val list = faces.requireView().findViewById<RecyclerView>(R.id.input_face_list)
        fun tapSticker() = list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.input_face_icon).performClick()
        await("stickers") { list.adapter!!.itemCount == 4 && list.findViewHolderForAdapterPosition(2) != null }

        // not a VIP: the sticker is locked, a tap offers the VIP page of the server's action
        assertTrue(list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.input_face_locked).isShown)
        tapSticker()
        val offer = awaitDialog(faces)
        assertEquals(listOf("text hello"), sent)
        offer.requireView().findViewById<View>(R.id.alert_dialog_confirm).performClick()
        assertEquals(WebActivity::class.java.name, AppUnderTest.lastStarted()!!.component!!.className)

        // a VIP: opening the input again reloads the stickers, unlocked, and a tap sends one
        input.dismiss()
        keyboard(activity, 0)
        user.vipState = 1
        input.show()
        openStickerBoard()
        await("VIP stickers") { AuthSession.isVip && list.findViewHolderForAdapterPosition(2)?.itemView?.findViewById<View>(R.id.input_face_locked)?.isShown == false }
        Thread.sleep(500) // taps on stickers are debounced 500 ms
        tapSticker()
        assertEquals(listOf("text hello", "sticker $sticker"), sent)

        // Rotated with the board open, the board's two pages are rebuilt.
        assertEquals(2, AppUnderTest.recreate(activity).supportFragmentManager.fragments.count { it is EmojiFragment || it is InputFaceFragment })
    }

    /** A mention put in before an earlier one: both are sent, in the text's order. */
    @Test
    fun mentionBeforeAnEarlierOneIsKept() {
        AppUnderTest.login(backend.users().createUser("me"))
        val activity = AppUnderTest.launch(AppCompatActivity::class.java)
        val view = LayoutInflater.from(activity).inflate(R.layout.view_multi_input, null)
        activity.setContentView(view)
        val input = MultiInputView.create(view).apply { setCallback(callback) }
        input.show()

        input.insertAtInfo(ChatAtInfo("1", "Ann"))
        view.findViewById<EditText>(R.id.multi_input_edit).setSelection(0)
        input.insertAtInfo(ChatAtInfo("2", "Bob"))
        view.findViewById<View>(R.id.multi_input_send).performClick()
        assertEquals(listOf("text @Bob @Ann"), sent)
        assertEquals(listOf("Bob", "Ann"), mentioned)
    }

    /**
     * The soft keyboard: the host has none, so its height is played on the input's keyboard height
     * detector (the popup window that the keyboard would shrink).
     */
    private fun keyboard(activity: AppCompatActivity, height: Int) {
        await("keyboard height detector") { shadowOf(app).latestPopupWindow?.isShowing == true }
        shadowOf(app).latestPopupWindow.update(0, activity.window.decorView.height - height)
    }

    private fun awaitDialog(host: Fragment): CommonAlertDialog {
        await("VIP offer") { host.childFragmentManager.findFragmentByTag(CommonAlertDialog::class.java.name)?.view != null }
        return host.childFragmentManager.findFragmentByTag(CommonAlertDialog::class.java.name) as CommonAlertDialog
    }
}
