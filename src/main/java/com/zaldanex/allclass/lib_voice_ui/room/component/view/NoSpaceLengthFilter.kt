package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.text.InputFilter
import android.text.Spanned
import android.widget.EditText

class NoSpaceLengthFilter(var editText: EditText) : InputFilter {
    override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
    ): CharSequence {
        return when {
            // Only input that is exactly one space is dropped. Text that merely contains spaces
            // passes.
            source == " " -> {
                ""
            }
            // Counts the text the field would hold after this insertion. Input past 10 characters
            // is cut off, and at 10 characters every further input is rejected.
            (dest?.length ?: editText.text.length) - (dend - dstart) + (end - start) > 10 -> {
                val keep = 10 - ((dest?.length ?: editText.text.length) - (dend - dstart))
                if (keep <= 0) "" else source.subSequence(start, start + keep)
            }
            else -> {
                source
            }
        }
    }
}
