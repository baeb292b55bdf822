/*
 * Builds retry handlers shaped for RxJava's retryWhen. Each handler maps the stream of upstream
 * errors to a stream of timers, and each timer that fires allows one more subscription. Errors are
 * zipped with attempt numbers 1..maxRetries+1. The extra number lets the last error be paired and
 * rethrown instead of being dropped.
 */
package com.zaldanex.allclass.lib_common.misc

import io.reactivex.Flowable
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlin.math.pow

object RetryPolicy {
    private const val MAX_RETRIES = 3
    private const val INITIAL_DELAY = 2L

    /**
     * With the defaults there are 3 retries, after delays of 2, 4 and 8 seconds; the fourth error
     * is rethrown.
     */
    fun exponentialBackoff(): (Flowable<Throwable>) -> Flowable<Long> =
        exponentialBackoff(MAX_RETRIES, INITIAL_DELAY, TimeUnit.SECONDS)

    /**
     * With the defaults there are 3 retries, each 2 seconds after the last error.
     */
    fun fixedDelay(): (Flowable<Throwable>) -> Flowable<Long> =
        fixedDelay(MAX_RETRIES, INITIAL_DELAY, TimeUnit.SECONDS)

    // Waits initialDelay^attempt before each retry; unknown hosts are never retried.
    fun exponentialBackoff(
        maxRetries: Int,
        initialDelay: Long,
        unit: TimeUnit
    ): (Flowable<Throwable>) -> Flowable<Long> =
        {
            it.zipWith(
                Flowable.range(1, maxRetries + 1),
                ExponentialErrorAttemptPairer
            ).flatMap(io.reactivex.functions.Function<Pair<Throwable, Int>, Flowable<Long>> { (t, i) ->
                if (i > maxRetries || t is UnknownHostException)
                    // Throwing inside flatMap makes this error the handler's error signal, which
                    // stops retrying with the original exception.
                    throw t
                else
                    Flowable.timer(
                        initialDelay.toDouble().pow(i.toDouble()).toLong(),
                        unit
                    )
            })
        }

    // Waits initialDelay before each retry; unknown hosts are never retried.
    fun fixedDelay(
        maxRetries: Int,
        initialDelay: Long,
        unit: TimeUnit
    ): (Flowable<Throwable>) -> Flowable<Long> =
        {
            it.zipWith(
                Flowable.range(1, maxRetries + 1),
                FixedErrorAttemptPairer
            ).flatMap((io.reactivex.functions.Function<Pair<Throwable, Int>, Flowable<Long>> { (t, i) ->
                if (i > maxRetries || t is UnknownHostException)
                    // The same as the exponential case: the rethrow ends the retries.
                    throw t
                else
                    Flowable.timer(initialDelay, unit)
            }))
        }

}
