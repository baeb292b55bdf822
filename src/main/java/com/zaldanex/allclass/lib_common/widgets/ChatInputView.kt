/*
 * Builds a chat input bar from either the default layout or the one set by the viewLayout
 * attribute, and hands trimmed text to a registered send callback. Each text change updates
 * whether the send button is enabled. When the textLength attribute is non-zero, text changes also
 * apply a weighted length cap. A keyboard height detector applies each new height as the bottom
 * margin of the container found by rootViewId, and passes the height to an optional listener. The
 * detector is released when the view detaches. The send button and the IME send action both go
 * through sendText.
 */
package com.zaldanex.allclass.lib_common.widgets

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.beans.ChatAtInfo
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.callback.KeyboardHeightDetector
import com.zaldanex.allclass.lib_common.callback.KeyboardHeightListener
import kotlinx.android.synthetic.main.view_chatinput.view.*

class ChatInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // 发送按钮点击回调
    private var sendListener: ((type: Int, content: String, atList: List<ChatAtInfo>) -> Unit)? =
        null

    // The context is cast to Activity, so creating this view with any other context throws
    // ClassCastException on first access, which happens in init.
    private val keyboardDetector by lazy { KeyboardHeightDetector(this.context as Activity) }

    // Receives the keyboard height clamped to zero or more, and only when it differs from the last
    // reported height.
    private var keyboardHeightListener: ((keyboardHeight: Int) -> Unit)? =
        null

    // Weighted length limit from XML; 0 turns the limit off in onTextChanged.
    private var textLength = 0

    // Id of the view, looked up from the hierarchy root, whose bottom margin follows the keyboard
    // height.
    var rootViewId = 0

    init {

        //上下文，attrs中定义的属性集，定义的样式，同时加载的样式
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.ChatInputView, 0, 0)
        rootViewId = typeArray.getResourceId(R.styleable.ChatInputView_rootView, 0)
        val childLayoutId = typeArray.getResourceId(R.styleable.ChatInputView_viewLayout, 0)
        // A replacement layout must contain chat_input_edit and chat_input_send, because the
        // synthetic accessors below look up those ids.
        inflate(context, if (childLayoutId == 0) R.layout.view_chatinput else childLayoutId, this)
        textLength = typeArray.getInt(R.styleable.ChatInputView_textLength, 0)
        val hintText =
            typeArray.getString(R.styleable.ChatInputView_hintText)
        chat_input_edit.hint = hintText
        typeArray.recycle()
        // Runs after inflation because it posts to chat_input_edit.
        setupKeyboardDetector()
        chat_input_send.isEnabled = !TextUtils.isEmpty(chat_input_edit.text.toString())
        chat_input_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Whitespace-only text counts as empty, which matches the trim check in sendText.
                chat_input_send.isEnabled = (s != null && s.trim().isNotEmpty())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (textLength != 0) {
                    // A truncating setText fires this watcher again; the shortened text fits the
                    // limit, so the second pass stops without changes.
                    limitTextLength(s.toString())
                }
            }
        })
        chat_input_send.setOnClickListener {
            sendText()
        }

        // Returns false for other actions and after a successful send, so the default IME handling
        // runs then.
        chat_input_edit.setOnEditorActionListener { _, actionId, _ ->
            // 发送键：发送失败时返回true，保持键盘不消失
            actionId == EditorInfo.IME_ACTION_SEND && !sendText()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        keyboardDetector.dismissAndRelease()
    }

    fun setKeyBoardHeightChangedListener(keyBoardHeightChangedListener: (Int) -> Unit) {
        keyboardHeightListener = keyBoardHeightChangedListener
    }

    // Returns null when no view with rootViewId exists under the root.
    fun getRootContainerView(): View? = rootView?.findViewById<View>(rootViewId)

    fun setOnSendListener(sendListener: (type: Int, content: String, atList: List<ChatAtInfo>) -> Unit) {
        this.sendListener = sendListener
    }


    //启动软键盘监听控件
    private fun setupKeyboardDetector() {
        keyboardDetector.setListener(object : KeyboardHeightListener {
            private var lastHeight = 0
            override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
                // Repeated reports of the same height are ignored.
                if (height != lastHeight) {
                    lastHeight = height
                    // Negative heights are treated as 0; for example, -30 gives a zero margin.
                    val bottom = if (lastHeight < 0) 0 else lastHeight
                    getRootContainerView()?.let {
                        // If the params are not MarginLayoutParams, the margin is skipped but a
                        // layout is still requested.
                        val params = it.layoutParams as? ViewGroup.MarginLayoutParams
                        params?.bottomMargin = bottom
                        it.requestLayout()
                    }
                    keyboardHeightListener?.invoke(bottom)
                }
            }
        })
        // Showing the detector is deferred through the edit field's message queue rather than done
        // during construction.
        chat_input_edit.post {
            keyboardDetector.show()
        }
    }

    //发送文本
    private fun sendText(): Boolean {
        val inputText = chat_input_edit.text.toString()
        val trim = inputText.trim()
        // Returns whether text was sent; empty or blank input shows a toast and returns false.
        return if (trim.isEmpty()) {
            ToastUtil.showToastRes(R.string.content_warning_empty)
            false
        } else {
            //调用发送预留接口
            sendListener?.invoke(0, trim, emptyList())
            // Clearing the field triggers afterTextChanged, which disables the send button.
            chat_input_edit.setText("")
            true
        }
    }

    // Code points up to 255 count 1 and others count 2; text is cut before the first character
    // that pushes the total over textLength. For example, with a limit of 5, "ab中文" counts 1, 2,
    // 4, 6, so it is cut to "ab中".
    private fun limitTextLength(content: String?) {
        content?.let {
            val length = it.length
            var count = 0
            for (index in 0 until length) {
                // 低位代理已随前一个高位代理计入
                if (index > 0 && Character.isSurrogatePair(it[index - 1], it[index])) continue
                var size = 1
                val codePoint = it.codePointAt(index)
                // 如果是ascii 字符 按 1进行判断
                if (codePoint > 255) {
                    //如果是非ascii字符则 按 2判断
                    size = 2
                }
                count += size
                // The first character is always kept; with a limit of 1, "中" (weight 2) stays.
                if (count > textLength && index > 0) {
                    chat_input_edit.setText(it.substring(0, index))
                    // 光标移到末尾
                    Selection.setSelection(chat_input_edit.text, chat_input_edit.text.length)
                    break
                }
            }
        }
    }
}
