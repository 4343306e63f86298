/*
 * A base observer for HIYResponseBase streams that logs each response code and each error under
 * one tag, while leaving subscription and completion empty for subclasses to extend.
 */
package com.obmefen.pingfree.network

import android.util.Log
import com.obmefen.pingfree.bean.HIYResponseBase
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class XtmObserver<T> : Observer<HIYResponseBase<T>> {
    override fun onSubscribe(d: Disposable) {

    }

    override fun onError(e: Throwable) {
        e.printStackTrace();
        Log.i("confiInit", "Throwable=" + e.message)
    }

    override fun onComplete() {

    }

    override fun onNext(responseBase: HIYResponseBase<T>) {
        Log.i("confiInit", "Response=" + responseBase.code)
    }
}
