/*
 * Provides one shared RxJava error consumer for the gift fetch, and it does nothing with the
 * error.
 */
package com.zaldanex.allclass.lib_voice_ui.room.viewmodel

import io.reactivex.functions.Consumer

internal class GiftFetchErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
    companion object {
        val instance = GiftFetchErrorConsumer()
    }
}
