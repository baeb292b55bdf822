/*
 * Error consumer that writes each Throwable to the debug log under the RouteInterceptor tag.
 */
package com.belraren.xcy.api

import android.util.Log
import io.reactivex.functions.Consumer

internal object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Log.d("RouteInterceptor", " exception：$throwable")
    }
}
