/*
 * Filters an edit field's input when checkEmoji is on. A single change of two or more chars that
 * contains an emoji pair is undone by restoring the text from before it; any other change is cut
 * to fit limitByte. The watcher saves the prior text in beforeTextChanged, checks the change in
 * onTextChanged, and reports the length after every change. Its own setText calls set resetText,
 * so the change they trigger skips the checks once.
 */
package com.zaldanex.allclass.lib_common.views

import android.content.Context
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextWatcher
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

import java.util.regex.Pattern

class UnEmojiEditText(context: Context, attr: AttributeSet?) : AppCompatEditText(context, attr) {

    constructor(context: Context) : this(context, null)

    /**
     * When false, no text is filtered or cut, and lengths are plain char counts.
     */
    var checkEmoji = false

    private var onTextChangedListener: ((Int) -> Unit)? = null

    private var selectionPosition: Int = 0
    private var inputAfterText: String? = null
    private var resetText = false

    /**
     * Budget for limitLength: a char up to 0xFF costs 1 and any other char costs 2.
     */
    var limitByte = 16

    init {
        installTextWatcher()
    }

    fun setOnTextChangedListener(block: (Int) -> Unit) {
        onTextChangedListener = block
    }

    private fun installTextWatcher() {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                if (!checkEmoji || resetText) {
                    return
                }
                this@UnEmojiEditText.selectionPosition = this@UnEmojiEditText.selectionEnd
                inputAfterText = s.toString()
            }

            override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
                if (!checkEmoji) {
                    return
                }
                if (resetText) {
                    resetText = false
                } else {
                    // An emoji pair takes two chars, so a one-char insert cannot contain one.
                    if (count >= 2) {
                        val spannableStringBuilder = sequence.subSequence(
                            start,
                            start + count
                        )
                        val containsEmoji = containsEmoji(spannableStringBuilder.toString())
                        if (containsEmoji) {
                            resetText = true
                            // Restores the text saved before this change and moves the cursor to
                            // the end.
                            setText(inputAfterText)
                            val editable = text
                            if (editable is Spannable) {
                                Selection.setSelection(editable, editable.length)
                            }
                            return
                        }

                    }
                }
                // resetText was cleared above, so text restored by a reset is also checked against
                // the limit.
                if (sequence.isNotEmpty() && !resetText) {
                    limitLength(sequence.toString())
                }
            }

            override fun afterTextChanged(s: Editable) {
                onTextChangedListener?.let {
                    // Reported after every change, including programmatic ones, as getByteLength
                    // of the trimmed text.
                    it(getByteLength(text.toString().trim()))
                }
            }

        })
    }

    fun containsEmoji(source: String?): Boolean {
        val emoji =
            "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\ud83e\udc00-\ud83e\udfff]"
        val p = Pattern.compile(emoji)
        // find() returns true on the first match of the surrogate-pair ranges anywhere in source.
        val m = p.matcher(source)
        return m.find()
    }


    /**
     * Returns true at the first char that fails isValidChar; an empty string gives false.
     */
    fun hasInvalidChar(charSequence: String): Boolean {
        for (element in charSequence) {
            if (!isValidChar(element)) {
                return true
            }
        }
        return false
    }

    // Code points above 0xFF count as two bytes; the result is in units of two bytes
    fun getByteLength(content: String): Int {
        if (!checkEmoji) {
            return content.length
        }
        // With checkEmoji on, "ab" plus one CJK char counts 1 + 1 + 2 = 4, giving 2. Each half of
        // a surrogate pair counts 2, so an emoji counts 4 and gives 2.
        var counter = 0
        for (i in 0 until content.length) {
            if (content.codePointAt(i) > 0xff) {
                counter += 2
            } else {
                counter++
            }
        }
        return counter / 2
    }

    fun limitLength(content: String) {
        if (content.isNotEmpty()) {
            var counter = 0
            for (i in 0 until content.length) {
                if (content.codePointAt(i) > 0xff) {
                    counter += 2
                } else {
                    counter++
                }
                if (counter > limitByte) {
                    // Cuts before the char that overflowed. If that char is the low half of a
                    // pair, it steps back one more so no lone high surrogate remains. With
                    // limitByte 16 and nine CJK chars, the ninth brings the count to 18 and eight
                    // chars remain.
                    val end = if (i > 0 && content[i].isLowSurrogate() && content[i - 1].isHighSurrogate()) i - 1 else i
                    if (end > 0) {
                        resetText = true
                        val substring = content.substring(0, end)
                        setText(substring)
                        val editable = text
                        if (editable is Spannable) {
                            Selection.setSelection(editable, editable.length)
                        }
                        return
                    }
                }
            }
        }
    }

    private fun isValidChar(c: Char): Boolean {
        return c.code == 0x0 || c.code == 0x9 || c.code == 0xA || c.code == 0xD || c.code >= 0x20 && c.code <= 0xD7FF
                || c.code >= 0xE000 && c.code <= 0xFFFD
                || c.code >= 0x10000 && c.code <= 0x10FFFF
    }
}
