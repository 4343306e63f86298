/*
 * Handles the reply to the startup request: on a code-200 reply with data, it copies the server
 * settings into AppConst fields and UserInfoModel storage much as SetInstallObserver does, but it
 * sets neither is_install nor djid and posts no event. It also records the first install time once
 * and the latest storage time on each such reply. The override steps at the end run in a fixed
 * order, so later steps decide the final original and review flags.
 */
package com.obmefen.pingfree.utils

import android.util.Log
import com.google.gson.Gson
import com.obmefen.pingfree.AppConst
import com.obmefen.pingfree.bean.HIYResponseBase
import com.obmefen.pingfree.bean.HIYStartRet
import com.obmefen.pingfree.network.XtmObserver
import io.reactivex.disposables.Disposable

class StartObserver() : XtmObserver<HIYStartRet>() {

    override fun onSubscribe(d: Disposable) {
        // Only logs whether the Disposable is already disposed, and d is not kept.
        Log.i("Alex", "okhttp成功  -----Disposable=" + d.isDisposed)
    }

    override fun onNext(t: HIYResponseBase<HIYStartRet>) {
        super.onNext(t)
        if (t.code == 200) {
            val data: HIYStartRet? = t.data
            if (data != null) {
                AppConst.DJ_APP_ID = data.appId
                AdDynamicUtils.setAdInfo(data.adUnitList)
                val gson = Gson()
                // Set before the overrides below, any of which may clear it.
                AppConst.is_original = data.original.equals("1")
                UserInfoModel.setIsOriginal(data.original.equals("1"))
                UserInfoModel.setCpmlimt(data.cpmlimt)
                UserInfoModel.setRewardLimit(data.rewardlimt)
                AppConst.is_lockSwitch = data.lockSwitch.equals("1")
                AppConst.is_adDelay = data.adDelay.equals("1")
                // An empty or null currChannel is stored as "0".
                AppConst.is_curr_channel =
                    if (data.currChannel.isNullOrEmpty()) "0"
                    else data.currChannel
                UserInfoModel.setIsCurrChannel(AppConst.is_curr_channel)
                // Any non-null baiduId replaces BAIDU_APP_ID, even an empty one, but only a
                // non-empty id is written to SPUtils.
                if (data.baiduId != null) {
                    AppConst.BAIDU_APP_ID = data.baiduId
                    if (!AppConst.BAIDU_APP_ID.isNullOrEmpty()) {
                        SPUtils.getInstance().setString(SPUtils.SP_BAIDU_ID, AppConst.BAIDU_APP_ID)
                    }
                }
                val isAttribution: Boolean = AppConst.is_curr_channel == "0"
                // 是否审核包
                UserInfoModel.setIsCheckFlag(data.checkFlag.equals("1"))
                UserInfoModel.setBuryingEnable(data.buryingEnable.equals("1"))
                // For a CHANNEL of "CSJ" or one containing "XXL", checkFlag and original are
                // cleared, though the local show-ad step can turn checkFlag back on.
                if (AppConst.CHANNEL == "CSJ" || AppConst.CHANNEL.contains("XXL")) {
                    UserInfoModel.setIsCheckFlag(false)
                    AppConst.is_original = false
                    UserInfoModel.setIsOriginal(false)
                }
                if (data.riseId != null) UserInfoModel.setRiseId(data.riseId.toString())

                UserInfoModel.setBanStatus(data.banStatus)
                AppConst.is_ban_status = (data.banStatus == "1")
                AppConst.is_motivationVideo = data.motivationVideo.equals("1")

                // This serializes data, which the overrides never change, so the stored JSON keeps
                // the server's original and checkFlag values.
                UserInfoModel.setStartHttpRespon(gson.toJson(data))

                // An empty stored time marks the first successful start, so the install time is
                // written once and later replies don't replace it.
                if (UserInfoModel.getApkInstallationTime() == "") {
                    UserInfoModel.setApkInstallationTime(System.currentTimeMillis().toString())
                }
                // Unlike the install time, the storage time is overwritten on every 200 reply with
                // data.
                UserInfoModel.setStorageTime(System.currentTimeMillis().toString())
                if (!data.isWhiteList.isNullOrEmpty()) {
                    UserInfoModel.setIsWhiteListState(data.isWhiteList)
                }
                // A local show-ad setting forces review mode on and the stored channel to "0",
                // while AppConst.is_curr_channel keeps the server value.
                if (UserInfoModel.getIsLocalShowAd()) {
                    AppConst.is_original = false
                    UserInfoModel.setIsOriginal(false)
                    UserInfoModel.setIsCheckFlag(true)
                    UserInfoModel.setIsCurrChannel("0")
                }

                val custom = data.custom
                // original stays true only if the stored request id equals custom; any mismatch
                // clears it.
                if (!UserInfoModel.getRequestId().equals(custom)) {
                    AppConst.is_original = false
                    UserInfoModel.setIsOriginal(false)
                }
                // djid is not set in this method, so this checks whatever djid was stored before.
                if (UserInfoModel.getDjid().equals("e81845b5c196e556")) {
                    AppConst.is_original = false
                    UserInfoModel.setIsOriginal(false)
                }
            }
        }
    }

    /**
     * Only logs the message, and unlike SetInstallObserver no event is posted.
     */
    override fun onError(e: Throwable) {
        super.onError(e)
        Log.i("Alex", "okhttp成功  -----onError=" + e.message)
    }

    override fun onComplete() {
    }
}
