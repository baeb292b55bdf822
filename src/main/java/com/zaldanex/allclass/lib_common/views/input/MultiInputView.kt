/*
 * Declares the contract for a chat input panel wrapped around an Android View: callers get one
 * from create, register an InputCallback for show, page, text, output, close and clear events, and
 * drive it through show, showMode, clear, insertAtInfo and dismiss.
 */
package com.zaldanex.allclass.lib_common.views.input

import android.view.View
import com.zaldanex.allclass.lib_common.beans.ChatAtInfo

interface MultiInputView {

    companion object {
        fun create(view: View): MultiInputView {
            return MultiInputViewImpl(view)
        }
    }

    interface InputCallback {

        fun onShow()

        fun onPageChanged(page: Int)

        fun onTextInput(text: String)

        fun onOutputText(text: String, atUserList: List<ChatAtInfo> = emptyList())

        fun onClose()

        fun onClear()
    }

    val view: View

    fun dismiss()

    fun clear()

    fun showMode(mode: Int)

    fun show()

    fun setCallback(callback: InputCallback)

    fun insertAtInfo(user: ChatAtInfo)

    fun setInputMode(inputMode: Int)
}
