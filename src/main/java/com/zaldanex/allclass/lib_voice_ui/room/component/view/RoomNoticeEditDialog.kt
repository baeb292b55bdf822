/*
 * Shows a dialog that displays the room notice read-only and lets the user switch to editing it.
 * The notice comes from RoomHostViewModel, which is fetched through the store and factory of the
 * RoomHostModuleView passed to the constructor. Save sends the trimmed text back through the view
 * model. Each value emitted by its getRoomNotice() LiveData is shown as a toast and closes the
 * dialog. The dismiss path and the dialog's cancel path both clear focus from the notice field and
 * hide the keyboard before closing.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.zaldanex.allclass.lib_basecore.utils.ScreenUtils
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.callback.KeyboardUtils
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomHostModuleView
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomHostViewModel

class RoomNoticeEditDialog(private val moduleView: RoomHostModuleView? = null) : BaseDialogFragment() {

    /**
     * Built on first access, which happens in onViewCreated. By then moduleView must be non-null
     * and its viewModelStoreHolder must be a ViewModelStore, and moduleView itself serves as the
     * ViewModelProvider factory.
     */
    private val viewModelLazy = lazy {
        ViewModelProvider(moduleView!!.viewModelStoreHolder as ViewModelStore, moduleView).get(RoomHostViewModel::class.java)
    }

    /**
     * Looks the field up through the fragment's view, so it does nothing before the view exists or
     * after it is gone.
     */
    private fun hideKeyboard() {
        getView()?.findViewById<EditText>(R.id.room_notice_content)?.run {
            clearFocus()
            KeyboardUtils.hideKeyboard(this)
        }
    }

    override fun dismissAllowingStateLoss() {
        hideKeyboard()
        super.dismissAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.base_style_dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            /**
             * A back press or an outside touch cancels the dialog without going through
             * dismissAllowingStateLoss, so the keyboard is hidden here as well.
             */
            override fun cancel() {
                hideKeyboard()
                super.cancel()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_room_notice, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The dialog is 85% of the screen width, so 1080 px becomes 918 px, and its height follows
        // the content.
        val dialogWidth = (ScreenUtils.getScreenWidth(context) * 0.85).toInt()
        setCenterPopupAttr(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val anchorInfo = viewModel.roomAnchorInfo
        // Falls back to an empty notice when anchor info, room info or the notice is null. Cancel
        // restores this same value.
        val notice = anchorInfo?.roomInfo?.roomNotice ?: ""
        // The text is set on a later pass of the view's message queue rather than at once.
        view.findViewById<EditText>(R.id.room_notice_content).post {
            view.findViewById<EditText>(R.id.room_notice_content).setText(notice)
        }
        // Starts in read-only mode: the field has no edit background and is disabled, and only the
        // edit button is visible.
        view.findViewById<EditText>(R.id.room_notice_content).setBackgroundColor(Color.TRANSPARENT)
        view.findViewById<EditText>(R.id.room_notice_content).isEnabled = false
        view.findViewById<TextView>(R.id.room_notice_tip).setVisible(false)
        view.findViewById<TextView>(R.id.room_notice_update).setVisible(false)
        view.findViewById<TextView>(R.id.room_notice_cancel).setVisible(false)
        view.findViewById<TextView>(R.id.room_notice_edit).setVisible(true)
        view.findViewById<TextView>(R.id.room_notice_edit).setOnClickListener {
            view.findViewById<TextView>(R.id.room_notice_edit).setVisible(false)
            view.findViewById<TextView>(R.id.room_notice_tip).setVisible(true)
            view.findViewById<TextView>(R.id.room_notice_update).setVisible(true)
            view.findViewById<TextView>(R.id.room_notice_cancel).setVisible(true)
            view.findViewById<EditText>(R.id.room_notice_content).isEnabled = true
            view.findViewById<EditText>(R.id.room_notice_content).setBackgroundResource(R.drawable.bg_room_notice_edit)
            // Focus, selection and keyboard are deferred to a later message-queue pass, after the
            // field has been enabled. The selection puts the cursor at the end, so a 12-character
            // notice gets the cursor at index 12.
            view.findViewById<EditText>(R.id.room_notice_content).post {
                view.findViewById<EditText>(R.id.room_notice_content).requestFocus()
                view.findViewById<EditText>(R.id.room_notice_content)
                    .setSelection(view.findViewById<EditText>(R.id.room_notice_content).text.toString().length)
                KeyboardUtils.showKeyboard(view.findViewById<EditText>(R.id.room_notice_content))
            }
        }
        view.findViewById<TextView>(R.id.room_notice_cancel).setOnClickListener {
            view.findViewById<TextView>(R.id.room_notice_tip).setVisible(false)
            view.findViewById<TextView>(R.id.room_notice_update).setVisible(false)
            view.findViewById<TextView>(R.id.room_notice_cancel).setVisible(false)
            view.findViewById<TextView>(R.id.room_notice_edit).setVisible(true)
            view.findViewById<EditText>(R.id.room_notice_content).isEnabled = false
            view.findViewById<EditText>(R.id.room_notice_content).setBackgroundColor(Color.TRANSPARENT)
            // Discards edits by restoring the notice as it was when the dialog opened, not the
            // last saved value.
            view.findViewById<EditText>(R.id.room_notice_content).setText(notice)
            hideKeyboard()
        }
        view.findViewById<TextView>(R.id.room_notice_update).setOnClickListener {
            val text = view.findViewById<EditText>(R.id.room_notice_content).text
            // Only sends the request; the dialog stays open until getRoomNotice() emits.
            viewModel.updateRoomNotice(text.toString().trim())
        }
        // Observed with the fragment as lifecycle owner. Any emission, whatever its text, is
        // toasted and closes the dialog.
        viewModel.getRoomNotice().observe(this) {
            ToastUtil.showToast(it)
            dismissAllowingStateLoss()
        }
    }

    private val viewModel by viewModelLazy
}
