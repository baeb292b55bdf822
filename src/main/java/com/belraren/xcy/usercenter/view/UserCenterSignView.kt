/*
 * Shows a user signature in a TextView that switches between five lines and up to 100 lines when a
 * "look more" button is clicked. The init block inflates the layout and sends the button's clicks
 * to onClick, which changes tvUserSign's maxLines and the button label together. setSignText sets
 * the text, then waits for one global layout pass before updateLookMoreVisibility checks the
 * laid-out lines for an ellipsis and shows or hides the button. The state lives only in the views:
 * a maxLines of 5 marks the collapsed state.
 */
package com.belraren.xcy.usercenter.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.widgets.roundview.RoundTextView
import com.belraren.xcy.R

class UserCenterSignView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs), View.OnClickListener {
    /**
     * The label names the state the click moves to: true selects R.string.pack_up, false selects
     * R.string.more_info.
     */
    private fun setLookMoreText(isFull: Boolean) {
        findViewById<RoundTextView>(R.id.look_more).let {
            it.text =
                resources.getString(if (isFull) R.string.pack_up else R.string.more_info)
        }
    }

    init {
        // This must run before any findViewById call, because every lookup here finds children
        // that this inflation attaches to this layout.
        View.inflate(context, R.layout.layout_user_center_signature, this)
        findViewById<RoundTextView>(R.id.look_more).let {
            it.setOnClickListener(this)
        }
    }

    // Toggles between the collapsed (5 lines) and the expanded signature
    override fun onClick(v: View?) {
        val maxLines = findViewById<TextView>(R.id.tvUserSign).maxLines
        // isCollapsed is true when the text is still collapsed, so this click expands it and the
        // label switches to the collapse text.
        val isCollapsed = maxLines == 5
        setLookMoreText(isCollapsed)
        if (isCollapsed) {
            // Any maxLines other than 5 counts as expanded on the next click, so text longer than
            // 100 lines is still cut.
            findViewById<TextView>(R.id.tvUserSign).maxLines = 100
        } else {
            findViewById<TextView>(R.id.tvUserSign).maxLines = 5
        }
    }

    fun setSignText(text: String) {
        findViewById<TextView>(R.id.tvUserSign).let {
            it.text = text
            // Empty text registers no listener, so the button keeps whatever visibility it had.
            if (text.isNotEmpty()) {
                // Ellipsis can only be checked once the text has been laid out
                findViewById<TextView>(R.id.tvUserSign).viewTreeObserver
                    .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // Removing the listener first makes it run once; each setSignText call
                            // with text adds its own listener.
                            findViewById<TextView>(R.id.tvUserSign).viewTreeObserver
                                .removeOnGlobalLayoutListener(this)
                            updateLookMoreVisibility()
                        }

                    })
            }
        }
    }

    private fun updateLookMoreVisibility() {
        findViewById<TextView>(R.id.tvUserSign).let {
            // layout is null before the first layout pass, and then nothing changes.
            it.layout?.let { layout ->
                layout.lineCount.let { lineCount ->
                    if (lineCount > 0) {
                        // A positive ellipsis count on the last laid-out line means the text was
                        // cut at maxLines; with maxLines 5, lineCount is at most 5 and line index
                        // 4 is checked.
                        if (layout.getEllipsisCount(lineCount - 1) > 0) {
                            findViewById<RoundTextView>(R.id.look_more).setVisible(true)
                        } else {
                            // When expanded, the button is left visible so the text can be
                            // collapsed again.
                            if (findViewById<TextView>(R.id.tvUserSign).maxLines == 5) {
                                findViewById<RoundTextView>(R.id.look_more).setVisible(false)
                            }
                        }
                    }
                }
            }
        }
    }
}
