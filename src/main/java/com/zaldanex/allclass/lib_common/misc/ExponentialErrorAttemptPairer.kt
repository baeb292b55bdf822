/*
 * Pairs each retry error with its attempt number for the exponential-backoff zip.
 */
package com.zaldanex.allclass.lib_common.misc

import io.reactivex.functions.BiFunction

internal object ExponentialErrorAttemptPairer : BiFunction<Throwable, Int, Pair<Throwable, Int>> {
    override fun apply(t1: Throwable, t2: Int) = t1 to t2
}
