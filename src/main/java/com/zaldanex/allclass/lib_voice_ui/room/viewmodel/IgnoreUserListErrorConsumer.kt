/*
 * Same do-nothing handler, used by refreshOnlineUsers so a failure keeps the current online list.
 */
package com.zaldanex.allclass.lib_voice_ui.room.viewmodel

import io.reactivex.functions.Consumer

class IgnoreUserListErrorConsumer<T> : Consumer<Throwable> {
    companion object{
        val instance = IgnoreUserListErrorConsumer<Any>()
    }
    @Throws(Throwable::class)
    override fun accept(t: Throwable) {
        //忽略接口错误
    }
}
