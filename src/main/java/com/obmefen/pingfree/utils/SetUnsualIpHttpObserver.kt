/*
 * Observes a HIYActivateBean reply and adds nothing beyond XtmObserver's own onNext and onError
 * handling, while onSubscribe and onComplete do nothing.
 */
package com.obmefen.pingfree.utils

import com.obmefen.pingfree.bean.HIYActivateBean
import com.obmefen.pingfree.bean.HIYResponseBase
import com.obmefen.pingfree.network.XtmObserver
import io.reactivex.disposables.Disposable

class SetUnsualIpHttpObserver : XtmObserver<HIYActivateBean>() {
    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: HIYResponseBase<HIYActivateBean>) {
        super.onNext(t)
    }

    override fun onError(e: Throwable) {
        super.onError(e)
    }

    override fun onComplete() {

    }
}
