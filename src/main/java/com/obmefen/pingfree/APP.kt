package com.obmefen.pingfree

import android.app.Activity
import android.app.Application
import com.obmefen.pingfree.utils.UserInfoModel
import com.obmefen.pingfree.utils.gg.HIYC0Utils
import com.obmefen.pingfree.utils.gg.LZYCPCounterHelper
import com.obmefen.pingfree.utils.gg.fi.EventCounterHelper
import com.yl.adsdk.YlAdService

class APP : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        UserInfoModel.init(this)
        LZYCPCounterHelper.init(this)
        EventCounterHelper.init(this)
    }

    companion object {
        lateinit var instance: APP

        /**
         * Preloads the launch interstitial of original installs while the splash runs; the main
         * screen's first ZYMAllAdsUtils.showCpNormal (TPFMainActivity.onResume) shows it.
         */
        @JvmStatic
        fun initCp(activity: Activity) {
            HIYC0Utils.init(activity, object : HIYC0Utils.InterstitialAdListener {
                override fun onSuccess() {
                }

                override fun onError() {
                }

                override fun showVideoClosed() {
                }

                override fun onShowError() {
                }
            })
            if (!HIYC0Utils.isReady()) {
                HIYC0Utils.initPreloading()
            }
        }

        /** Starts the ad service once the install is active. */
        @JvmStatic
        fun initToponInit() {
            YlAdService.init()
        }
    }
}
