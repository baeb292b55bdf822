package com.zaldanex.allclass.lib_voice_ui.room.component.view

import android.text.InputFilter
import android.text.Spanned
import android.widget.EditText

class NoSpaceLengthFilter(var editText: EditText) : InputFilter {
    override fun filter(
            source: CharSequence,
            i: Int,
            i1: Int,
            spanned: Spanned?,
            i2: Int,
            i3: Int
    ): CharSequence {
        return when {
            // Only input that is exactly one space is dropped. Text that merely contains spaces
            // passes.
            source == " " -> {
                ""
            }
            // Counts the text the field would hold after this insertion. Input past 10 characters
            // is cut off, and at 10 characters every further input is rejected.
            (spanned?.length ?: editText.text.length) - (i3 - i2) + (i1 - i) > 10 -> {
                val keep = 10 - ((spanned?.length ?: editText.text.length) - (i3 - i2))
                if (keep <= 0) "" else source.subSequence(i, i + keep)
            }
            else -> {
                source
            }
        }
    }
}
