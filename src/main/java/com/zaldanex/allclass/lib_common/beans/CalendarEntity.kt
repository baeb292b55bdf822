/*
 * Calendar event whose times and reminder minutes callers can read but not set.
 */
package com.zaldanex.allclass.lib_common.beans

class CalendarEntity {
    var begintime:Long = 0
        private set
    var endtime:Long = 0
        private set
    var remind_minutes:Int = 0
        private set
    val title = ""
    val description = ""
}
