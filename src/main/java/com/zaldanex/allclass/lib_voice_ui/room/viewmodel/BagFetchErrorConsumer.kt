/*
 * Provides one shared RxJava error consumer for the bag fetch, and it does nothing with the error.
 */
package com.zaldanex.allclass.lib_voice_ui.room.viewmodel

import io.reactivex.functions.Consumer

internal class BagFetchErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
    companion object {
        val instance = BagFetchErrorConsumer()
    }
}
