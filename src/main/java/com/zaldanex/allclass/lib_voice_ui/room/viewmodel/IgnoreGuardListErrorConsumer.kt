/*
 * Same do-nothing handler, used by loadGuardList so a failure keeps the previous guard list.
 */
package com.zaldanex.allclass.lib_voice_ui.room.viewmodel

import io.reactivex.functions.Consumer

class IgnoreGuardListErrorConsumer<T> : Consumer<Throwable> {
    companion object{
        val instance = IgnoreGuardListErrorConsumer<Any>()
    }
    @Throws(Throwable::class)
    override fun accept(t: Throwable) {
        //忽略接口错误
    }
}
