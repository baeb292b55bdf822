/*
 * Applied after a successful admin change, it updates the counter and the user's flag in place.
 */
package com.zaldanex.allclass.lib_voice_ui.room.viewmodel

import com.zaldanex.allclass.lib_voice_ui.beans.ManageAuthInfo
import io.reactivex.functions.Consumer

class RoomAdminConsumer(private val info: ManageAuthInfo, private val adminStatus: Int) :
    Consumer<String> {


    @Throws(Throwable::class)
    override fun accept(t: String) {
        val d = if (adminStatus == 1) 1 else -1
        // Status 1 adds one and any other status subtracts one, floored at zero: curAdmin 0 with
        // status 0 gives -1, stored as 0.
        info.curAdmin = (info.curAdmin + d).coerceAtLeast(0)
        info.isRoomAdmin = if (adminStatus == 1) 1 else 0
    }
}
