/*
 * Adapts a one-argument Kotlin function to an RxJava Consumer, dropping its result.
 */
package com.zaldanex.allclass.lib_voice_ui.room.viewmodel

import io.reactivex.functions.Consumer

internal class Function1ConsumerG(private val callback: Function1<Any?, Any?>) : Consumer<Any?> {
    override fun accept(value: Any?) {
        callback.invoke(value)
    }
}
