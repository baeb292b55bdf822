/*
 * An RxJava Throwable consumer that discards every error it receives.
 */
package com.zaldanex.allclass.lib_voice_ui.api

import io.reactivex.functions.Consumer

object ThrowableIgnorer : Consumer<Throwable> {
    override fun accept(t: Throwable) {}
}
