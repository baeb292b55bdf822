/*
 * Shortens strings by character count or by a display width in which characters outside 0..255
 * count double, and measures that width.
 */
package com.zaldanex.allclass.lib_common.misc

/**
 * Cuts to maxLength characters and appends "..", so "hello" with 3 gives "hel..". A negative
 * maxLength makes substring throw; that exception is swallowed and the string is returned
 * unchanged.
 */
fun String.truncate(maxLength: Int): String {
    var str = this
    if (str.length > maxLength) {
        try {
            str = str.substring(0, maxLength) + ".."
        } catch (e: Exception) {
        }
    }
    return str
}

// Characters outside 0..255 count as two width units.
fun String.truncateToWidth(index: Int = 0, width: Int): String {
    // Width is summed for each char index, so each half of a surrogate pair adds 2.
    var length = 0
    for (i in index until this.length) {
        val codePoint = this.codePointAt(i)
        if (codePoint in 0..255) {
            length += 1
        } else {
            length += 2
        }

        // For example, "ab中" with width 4 returns "ab中", while width 3 reaches the overshoot
        // branch and returns "ab".
        if (length == width){
            return this.substring(index, if (Character.isHighSurrogate(this[i])) i else i + 1)
        }

        if (length > width){
            return this.substring(index, if (Character.isLowSurrogate(this[i]) && i > index && Character.isHighSurrogate(this[i - 1])) i - 1 else i)
        }
    }

    // If the width is never reached, the whole string is returned, ignoring index.
    return this
}


fun String.displayWidth(): Int {
    var length = 0
    for (i in 0 until this.length) {
        val codePoint = this.codePointAt(i)
        if (codePoint in 0..255) {
            length += 1
        } else {
            length += 2
        }
    }
    return length
}
