package com.obmefen.pingfree.utils

import com.google.gson.Gson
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
        val response: HIYResponseBase<HIYOpenMemberBean>
        val gson = Gson()
        response = t
        // The listener is called only for code 200. Other codes and errors never reach it, so
        // callers get no failure callback from this observer.
        if (response.code == 200) {
            mListener.onSuccess(
                t
            )
        }

    }

    override fun onError(e: Throwable) {
        super.onError(e)
    }

    override fun onComplete() {

    }
}
