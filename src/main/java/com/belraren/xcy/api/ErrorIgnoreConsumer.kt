/*
 * Error consumer that drops every Throwable it receives without acting on it.
 */
package com.belraren.xcy.api

import io.reactivex.functions.Consumer

internal object ErrorIgnoreConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
    }
}
