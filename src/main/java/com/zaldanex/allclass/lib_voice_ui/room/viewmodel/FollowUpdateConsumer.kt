/*
 * Turns a successful follow call into a UIEventUserFollowUpdate on RxBus, ignoring the response;
 * status 1 means followed, anything else unfollowed.
 */
package com.zaldanex.allclass.lib_voice_ui.room.viewmodel

import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_voice_ui.beans.event.ui.UIEventUserFollowUpdate
import io.reactivex.functions.Consumer

class FollowUpdateConsumer<T>(private val userId: String, private val status: Int) : Consumer<T> {
    @Throws(Throwable::class)
    override fun accept(t: T) {
        RxBus.post(UIEventUserFollowUpdate(userId, status == 1))
    }
}
