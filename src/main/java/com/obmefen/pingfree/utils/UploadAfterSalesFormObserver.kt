/*
 * Passes a HIYOpenMemberBean reply to the listener given to the constructor, and onSuccess gets
 * the whole HIYResponseBase, not just its data.
 */
package com.obmefen.pingfree.utils

import com.obmefen.pingfree.bean.HIYOpenMemberBean
import com.obmefen.pingfree.bean.HIYResponseBase
import com.obmefen.pingfree.network.XtmObserver
import io.reactivex.disposables.Disposable

class UploadAfterSalesFormObserver(val mListener: GetHttpDataUtil.OnSuccessAndFaultListener) :
    XtmObserver<HIYOpenMemberBean>() {

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: HIYResponseBase<HIYOpenMemberBean>) {
        super.onNext(t)
        // Code 200 reaches onSuccess; any other code, like a failed request, reaches onFault.
        if (t.code == 200) {
            mListener.onSuccess(
                t
            )
        } else {
            mListener.onFault()
        }

    }

    /**
     * onFault takes no argument, so the listener cannot tell a thrown error from a non-200 code.
     */
    override fun onError(e: Throwable) {
        super.onError(e)
        mListener.onFault()
    }

    override fun onComplete() {

    }
}
