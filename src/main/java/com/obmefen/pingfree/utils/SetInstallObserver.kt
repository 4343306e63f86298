/*
 * Handles the reply to an install report: on a code-200 reply with data, it copies the server
 * settings into AppConst fields and UserInfoModel storage, then applies override steps in a fixed
 * order, so later steps decide the final original and review flags. Each onNext and onError posts
 * an ActiveEvent on the default EventBus with the source given to the constructor, so a subscriber
 * hears the outcome whether or not data arrived.
 */
package com.obmefen.pingfree.utils

import android.util.Log
import com.google.gson.Gson
import com.obmefen.pingfree.AppConst
import com.obmefen.pingfree.bean.HIYResponseBase
import com.obmefen.pingfree.bean.HIYStartRet
import com.obmefen.pingfree.event.ActiveEvent
import com.obmefen.pingfree.network.XtmObserver
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

// 更新安装接口
class SetInstallObserver(val source: Int) : XtmObserver<HIYStartRet>() {
    override fun onNext(t: HIYResponseBase<HIYStartRet>) {
        super.onNext(t)
        if (t.code == 200) {
            val data: HIYStartRet? = t.data
            if (data != null) {
                AppConst.DJ_APP_ID = data.appId
                AdDynamicUtils.setAdInfo(data.adUnitList)
                val gson = Gson()
                // Only the exact string "1" gives true, and any of the override steps below may
                // still clear it.
                AppConst.is_original = data.original.equals("1")
                // An empty or null currChannel is stored as "0", the value isAttribution tests for
                // below.
                AppConst.is_curr_channel =
                    if (data.currChannel.isNullOrEmpty()) "0"
                    else data.currChannel
                UserInfoModel.setIsCurrChannel(AppConst.is_curr_channel)
                UserInfoModel.setIsOriginal(data.original.equals("1"))
                UserInfoModel.setCpmlimt(data.cpmlimt)
                UserInfoModel.setRewardLimit(data.rewardlimt)
                // The whole reply is serialized before the overrides, and they change only
                // AppConst and UserInfoModel, never data, so the stored JSON keeps the server's
                // own values.
                UserInfoModel.setStartHttpRespon(gson.toJson(data))
                AppConst.is_ban_status = (data.banStatus == "1")
                UserInfoModel.setBanStatus(data.banStatus)
                AppConst.is_adDelay = data.adDelay.equals("1")
                AppConst.is_motivationVideo = data.motivationVideo.equals("1")
                // Any non-null baiduId replaces BAIDU_APP_ID, even an empty one, but only a
                // non-empty id is written to SPUtils, so the stored id keeps the last non-empty
                // value.
                if (data.baiduId != null) {
                    AppConst.BAIDU_APP_ID = data.baiduId
                    if (!AppConst.BAIDU_APP_ID.isNullOrEmpty()) {
                        SPUtils.getInstance().setString(SPUtils.SP_BAIDU_ID, AppConst.BAIDU_APP_ID)
                    }
                }
                val isAttribution: Boolean = AppConst.is_curr_channel == "0"
                // 是否审核包
                UserInfoModel.setIsCheckFlag(data.checkFlag.equals("1"))
                if (data.riseId != null) UserInfoModel.setRiseId(data.riseId.toString())
                UserInfoModel.setBuryingEnable(data.buryingEnable.equals("1"))
                // For a CHANNEL of "CSJ" or one containing "XXL", the server's checkFlag and
                // original are cleared; the local show-ad step below can still turn checkFlag back
                // on.
                if (AppConst.CHANNEL == "CSJ" || AppConst.CHANNEL.contains("XXL")) {
                    UserInfoModel.setIsCheckFlag(false)
                    AppConst.is_original = false
                    UserInfoModel.setIsOriginal(false)
                }
                Log.e("ApplicationDaemon", "app isAttribution = $isAttribution")

                // is_install is set only on a 200 reply with data, so an error or empty reply
                // leaves it as it was.
                AppConst.is_install = true
                AppConst.is_lockSwitch = data.lockSwitch.equals("1")
                UserInfoModel.setStorageTime(System.currentTimeMillis().toString())// 安装成功后记录安装

                UserInfoModel.setDjid(data.djId)
                // An empty or null isWhiteList leaves the stored white-list state as it was.
                if (!data.isWhiteList.isNullOrEmpty()) {
                    UserInfoModel.setIsWhiteListState(data.isWhiteList)
                }
                // A local show-ad setting forces review mode on and the stored channel to "0";
                // AppConst.is_curr_channel keeps the server value.
                if (UserInfoModel.getIsLocalShowAd()) {
                    AppConst.is_original = false
                    UserInfoModel.setIsOriginal(false)
                    UserInfoModel.setIsCheckFlag(true)
                    UserInfoModel.setIsCurrChannel("0")
                }

                val custom = data.custom
                // original stays true only if the stored request id equals the reply's custom
                // field, so any mismatch clears it.
                if (!UserInfoModel.getRequestId().equals(custom)) {
                    AppConst.is_original = false
                    UserInfoModel.setIsOriginal(false)
                }
                // getDjid is read after setDjid above, so this checks the id from this reply
                // against one fixed value.
                if (UserInfoModel.getDjid().equals("e81845b5c196e556")) {
                    AppConst.is_original = false
                    UserInfoModel.setIsOriginal(false)
                }
            }
        }

        // Posted even when the code is not 200 or data is null, so true means only that a reply
        // arrived; onError posts false.
        EventBus.getDefault().post(ActiveEvent(true, source))
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        EventBus.getDefault().post(ActiveEvent(false, source))
    }

    override fun onSubscribe(d: Disposable) {
    }

    override fun onComplete() {
    }
}
