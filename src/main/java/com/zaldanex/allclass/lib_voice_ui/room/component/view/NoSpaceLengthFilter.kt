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
            // Counts the text already in the field, before this insertion. At 10 characters every
            // further input is rejected.
            editText.text.length >= 10 -> {
                ""
            }
            else -> {
                source
            }
        }
    }
}
