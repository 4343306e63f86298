/*
 * Maps each upstream failure to either a delayed retry signal or a final error, in the function
 * shape that RxJava's retryWhen expects.
 */
package com.obmefen.pingfree.network

import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.util.concurrent.TimeUnit

//对于onError清空下，进行重试
class RetryWithDelay(
    private val maxRetries: Int,
    private val retryDelayMillis: Long
) :
    io.reactivex.functions.Function<Observable<out Throwable>, ObservableSource<*>> {

    private var retryCount = 0
    override fun apply(attempts: Observable<out Throwable>): ObservableSource<*> {
        // Each failure increments the counter. With maxRetries 2, failures one and two wait
        // retryDelayMillis, and the third is re-emitted as the error.
        return attempts.flatMap { throwable: Throwable ->
            retryCount++
            if (retryCount <= maxRetries) {
                Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS)
            } else Observable.error<Any>(throwable)
        }
    }
}
