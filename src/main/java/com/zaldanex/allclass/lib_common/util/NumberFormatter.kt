/*
 * Formats counts for display with Java's DecimalFormat, using the 万 (10,000) and 亿 (100,000,000)
 * units for large values and comma grouping otherwise.
 */
package com.zaldanex.allclass.lib_common.util

import java.math.RoundingMode
import java.text.DecimalFormat

object NumberFormatter {

    fun formatCountWan(count: Long): String {
        // Values of 1,000,000 or more are shown in 万, rounded down to one decimal: 1,234,567
        // becomes 123.4567 and prints as "123.4万".
        return if (count > 999999) {
            val formatter = DecimalFormat("#,##0.#")
            formatter.roundingMode = RoundingMode.FLOOR
            val num = formatter.format(count / 10000.0)
            num + "万"
        } else {
            formatGroupedString(count.toString()) ?: ""
        }
    }

    fun formatLargeCount(count: Long): String? {
        // Example: 1,234,567 becomes "123.4万" and 150,000,000 becomes "1.5亿"; anything below
        // 1,000,000 prints as plain digits without grouping.
        if (count < 1_000_000) return "$count"
        if (count < 100_000_000) return appendUnit(count / 10_000.0, "万")
        return appendUnit(count / 1_0000_0000.0, "亿")
    }

    fun formatGrouped(number: Long): String {
        val formatter: DecimalFormat = DecimalFormat()
        formatter.applyPattern("#,###")
        return formatter.format(number)
    }

    fun formatGrouped(number: Double): String {
        val formatter: DecimalFormat = DecimalFormat()
        // With no decimal digits in the pattern, the fraction is rounded away under
        // DecimalFormat's default HALF_EVEN mode.
        formatter.applyPattern("#,###")
        return formatter.format(number)
    }

    fun formatGroupedString(number: String): String? {
        val formatter: DecimalFormat = DecimalFormat("###,###")
        return formatter.format(number.toDouble())
    }

    private fun appendUnit(value: Double, unit: String): String {
        // Rounds down to exactly one decimal, so 123.4567 becomes "123.4".
        val formatter = DecimalFormat("#.0")
        formatter.roundingMode = RoundingMode.DOWN
        return formatter.format(value) + unit
    }
}
