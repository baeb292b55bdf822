/*
 * Error handler that drops every Throwable, so a failed list load leaves current state untouched.
 */
package com.zaldanex.allclass.lib_voice_ui.room.viewmodel

import io.reactivex.functions.Consumer

class IgnoreErrorConsumer<T> : Consumer<Throwable> {
    companion object{
        val instance = IgnoreErrorConsumer<Any>()
    }
    @Throws(Throwable::class)
    override fun accept(t: Throwable) {
        //忽略接口错误
    }
}
