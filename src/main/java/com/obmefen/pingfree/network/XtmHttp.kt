/*
 * Subscribes a HIYResponseBase observable on the IO scheduler and delivers results on the Android
 * main thread, resubscribing up to retry times on error before the observer sees it.
 */
package com.obmefen.pingfree.network

import com.obmefen.pingfree.bean.HIYResponseBase
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

//对于onError清空下，进行重试
object XtmHttp {
    /**
     * With the default retry of 0, the first error goes straight to the observer.
     */
    fun <T> toSubscribe(o: Observable<HIYResponseBase<T>>, b: XtmObserver<T>, retry: Long = 0) {
        o.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .retry(retry)
            .subscribe(b)
    }
}
