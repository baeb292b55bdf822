/*
 * Dialog for editing a room's welcome message, with a live preview and a character counter. State
 * lives in a RoomHostViewModel taken from the module view's ViewModelStore. onViewCreated wires
 * the views and registers observers, then calls loadWelcomeWords so the stored words arrive
 * through getWelcomeWords and fill the input. Every text change rebuilds the preview through
 * buildWelcomeMessage and refreshes the counter. Confirming sends non-empty text to
 * updateWelcomeWords, and getWelcomeSaved closes the dialog once the save is reported.
 */
package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.room.component.RoomHostModuleView
import com.zaldanex.allclass.lib_voice_ui.room.viewmodel.RoomHostViewModel

class WelcomeMsgDialog(moduleView: RoomHostModuleView? = null) : BaseDialogFragment() {

    /**
     * Created on first use in onViewCreated; moduleView must be non-null by then, or the !!
     * throws.
     */
    private val viewModel by lazy {
        val provider = ViewModelProvider(moduleView!!.getModelStore() as ViewModelStore, moduleView)
        provider.get(RoomHostViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_welcomemsg_setting, container, false)
    }

    override fun onStart() {
        super.onStart()
        setBottomPopupAttr(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Before any input, the preview shows the default message string.
        requireView().findViewById<TextView>(R.id.WelcomeMsgPreviewContent).text = buildWelcomeMessage(AppLifecycleTracker.context.getString(R.string.voice_match_ate_fault_msg))
        requireView().findViewById<TextView>(R.id.WelcomeMsgPreviewContent).setBackgroundResource(R.drawable.bg_voice_match_preview)
        // These padding values are raw pixels, not dp.
        requireView().findViewById<TextView>(R.id.WelcomeMsgPreviewContent).setPadding(15,15,15,15)
        requireView().findViewById<TextView>(R.id.WelcomeMsgBtnCancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.WelcomeMsgBtnOk).setOnClickListener {
            val content = requireView().findViewById<EditText>(R.id.WelcomeMsgEdit).text.toString()
            // Empty input only shows a toast; nothing is sent to the view model.
            if (content.isEmpty()) {
                ToastUtil.showToastRes(R.string.content_warning_empty)
            } else {
                viewModel.updateWelcomeWords(content)
            }
        }
        requireView().findViewById<EditText>(R.id.WelcomeMsgEdit).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Clearing the field makes the preview fall back to the default message.
                var msg = if (TextUtils.isEmpty(s)) AppLifecycleTracker.context.getString(R.string.voice_match_ate_fault_msg) else s.toString()
                requireView().findViewById<TextView>(R.id.WelcomeMsgPreviewContent).text = buildWelcomeMessage(msg)
                // The counter counts every character in the field; for example, 4 characters show
                // "4/10".
                requireView().findViewById<TextView>(R.id.WelcomeMsgInputNum).text =
                    String.format("%d/10", s.toString().length)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }

        })
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            requireView().findViewById<EditText>(R.id.WelcomeMsgEdit).setOnEditorActionListener(EnterKeyListener.instance)
        }
        // Replaces any filters declared in the layout with NoSpaceLengthFilter.
        limitInputLength(requireView().findViewById<EditText>(R.id.WelcomeMsgEdit))
        // Sets the counter once for whatever text the layout starts with, since the watcher fires
        // only on later changes.
        requireView().findViewById<TextView>(R.id.WelcomeMsgInputNum).text =
                        String.format("%d/10", requireView().findViewById<EditText>(R.id.WelcomeMsgEdit).text.length)
        viewModel.getWelcomeSaved().observe(this, Observer<Boolean> {
            // Skips dismissal when the dialog is not visible.
            if (isVisible) {
                dismissAllowingStateLoss()
            }
        })
        viewModel.getWelcomeWords().observe(this, Observer<String> {
            // setText fires the text watcher, so the preview and counter follow the loaded words;
            // the cursor then moves to the end.
            requireView().findViewById<EditText>(R.id.WelcomeMsgEdit).setText(it)
            requireView().findViewById<EditText>(R.id.WelcomeMsgEdit).run { setSelection(text.length) }
        })
        viewModel.loadWelcomeWords()
    }

    // Consumes Enter key presses from the input field
    private class EnterKeyListener : TextView.OnEditorActionListener {
        companion object {
            /**
             * A single shared instance is used; the listener holds no state.
             */
            val instance = EnterKeyListener()
        }

        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // Returns true, consuming the event, only for Enter key events; editor actions
            // delivered without a KeyEvent pass through.
            return event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
        }
    }

    private fun limitInputLength(editText: EditText) {
        editText.filters = arrayOf(NoSpaceLengthFilter(requireView().findViewById<EditText>(R.id.WelcomeMsgEdit)))
    }

    private fun buildWelcomeMessage(message: String) : String {
        // The result has the form "<welcome> @<nickname> <message>", built from the two string
        // resources.
        return String.format("%s @%s %s",
            AppLifecycleTracker.context.getString(R.string.txt_welcome),
            AppLifecycleTracker.context.getString(R.string.user_nickname),
            message
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
