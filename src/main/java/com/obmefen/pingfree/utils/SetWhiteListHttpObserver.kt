/*
 * Handles the reply to a white-list change: on code 200 it shows a toast, saves the new white-list
 * flag in UserInfoModel and calls GetHttpDataUtil.start(); any other code shows the server's
 * message instead.
 */
package com.obmefen.pingfree.utils

import com.blankj.utilcode.util.ToastUtils
import com.obmefen.pingfree.bean.HIYResponseBase
import com.obmefen.pingfree.bean.HIYWhiteListBean
import com.obmefen.pingfree.network.XtmObserver
import io.reactivex.disposables.Disposable

class SetWhiteListHttpObserver(
) : XtmObserver<HIYWhiteListBean>() {

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: HIYResponseBase<HIYWhiteListBean>) {
        super.onNext(t)

        val code: Int = t.code
        val data = t.data
        if (code == 200) {

            // A status of "0" counts as added, and any other status, null included, counts as
            // removed.
            if (data.status == "0") {
                ToastUtils.showLong("加入白名单成功！")
                UserInfoModel.setIsWhiteList(true)
            } else {
                ToastUtils.showLong("取消白名单成功！")
                UserInfoModel.setIsWhiteList(false)
            }
            // Called only on code 200 and only after the flag is saved.
            GetHttpDataUtil.start()
        } else {
            ToastUtils.showLong(t.msg)
        }

    }

    override fun onError(e: Throwable) {
        super.onError(e)
    }

    override fun onComplete() {

    }
}
