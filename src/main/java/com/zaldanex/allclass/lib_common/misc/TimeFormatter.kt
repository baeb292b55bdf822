/*
 * Turns epoch-millisecond timestamps into short display strings relative to the device clock and
 * the default time zone. formatRelativeTime gives a just-now label, a time of day, a yesterday
 * label, a month-day or a full date. formatShortDate gives hours and minutes, optionally with a
 * yesterday label, a month-day or a full date.
 */
package com.zaldanex.allclass.lib_common.misc

import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

fun formatRelativeTime(timestamp: Long, isJustNow: Boolean): String {
    // Zero is treated as no timestamp and gives an empty string.
    if (timestamp == 0L) return ""

    val now = Calendar.getInstance()

    // 获取今年年份
    val nowYear = now.get(Calendar.YEAR)

    // 获取今天的00:00时间戳
    val todayStart = Calendar.getInstance()
    todayStart.set(Calendar.YEAR, now.get(Calendar.YEAR))
    todayStart.set(Calendar.MONTH, now.get(Calendar.MONTH))
    todayStart.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH))
    todayStart.set(Calendar.HOUR_OF_DAY, 0)
    todayStart.set(Calendar.MINUTE, 0)
    todayStart.set(Calendar.SECOND, 0)
    todayStart.set(Calendar.MILLISECOND, 0)

    // 获取昨天的00:00时间戳
    val yesterdayStart = Calendar.getInstance()
    yesterdayStart.set(Calendar.YEAR, now.get(Calendar.YEAR))
    yesterdayStart.set(Calendar.MONTH, now.get(Calendar.MONTH))
    // Calendar is lenient by default, so day 0 rolls back to the last day of the previous month;
    // for example, March 1 gives the last day of February.
    yesterdayStart.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH) - 1)
    yesterdayStart.set(Calendar.HOUR_OF_DAY, 0)
    yesterdayStart.set(Calendar.MINUTE, 0)
    yesterdayStart.set(Calendar.SECOND, 0)
    yesterdayStart.set(Calendar.MILLISECOND, 0)

    // startTime is the same object as now, reset to the input timestamp.
    val startTime = now
    startTime.timeInMillis = timestamp
    val format: SimpleDateFormat?
    return if (isJustNow) {
        AppLifecycleTracker.context.getString(R.string.time_just)
    } else if (startTime.after(todayStart)) {
        // 今天
        format = SimpleDateFormat("HH:mm:ss")

        format.format(Date(timestamp))
    } else if (startTime.before(todayStart) && startTime.after(yesterdayStart)) {
        // 昨天
        AppLifecycleTracker.context.getString(R.string.time_yesterday)
    } else if (nowYear == startTime.get(Calendar.YEAR)) {
        // 今年
        format = SimpleDateFormat("MM-dd")

        format.format(Date(timestamp))
    } else {
        // 更早
        format = SimpleDateFormat("yyyy-MM-dd")

        format.format(Date(timestamp))
    }
}

/**
 * 一天的毫秒数
 */
private const val DAY_TIME = 1000 * 24 * 60 * 60

fun formatShortDate(time: Long): String {
    try {
        val sfDayMonth = SimpleDateFormat("yyyy-MM-dd")
        val sfHour = SimpleDateFormat("HH:mm")
        val sfDayMonthHour = SimpleDateFormat("MM-dd HH:mm")
        val sfDayYearMonthHour = SimpleDateFormat("yyyy-MM-dd HH:mm")

        val date = Date(time)
        // Yesterday is now minus 24 hours, and both dates are compared as yyyy-MM-dd strings, so
        // only the calendar day matters.
        val yesterday = Date(Date().time - DAY_TIME)
        val tempDay = sfDayMonth.format(date)
        val today = sfDayMonth.format(Date())
        val yesterdayStr = sfDayMonth.format(yesterday)
        val timeStr: String
        // In the yesterday case the label and HH:mm are joined with no separator; the same-year
        // check compares Date.year values.
        if (tempDay == today) {
            //今天
            timeStr = sfHour.format(date)
        } else if (tempDay == yesterdayStr) {
            //昨天
            timeStr = String.format("%s%s", AppLifecycleTracker.context.getString(R.string.time_yesterday), sfHour.format(date))
        } else if (date.year == Date(System.currentTimeMillis()).year) {
            //今年
            timeStr = sfDayMonthHour.format(date)
        } else {
            //去年以前
            timeStr = sfDayYearMonthHour.format(date)
        }
        return timeStr
    } catch (e: Exception) {
        // Any formatting exception gives an empty string.
        return ""
    }
}
