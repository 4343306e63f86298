package com.obmefen.pingfree.utils.gg

import android.app.Activity
import com.obmefen.pingfree.utils.AdDynamicUtils
import com.yl.adsdk.YlAdService

/**
 * The launch interstitial, preloaded while the splash runs (LauncherActivity, APP.initCp). The main
 * screen's first ZYMAllAdsUtils.showCpNormal shows it (takeReady).
 */
object HIYC0Utils {

    interface InterstitialAdListener {
        fun onSuccess()
        fun onError()
        fun showVideoClosed()
        fun onShowError()
    }

    private var listener: InterstitialAdListener? = null
    private var ad: YlAdService.Ad? = null

    /** Sets the listener of the next loads; activity is of no use to the stand-in ad service. */
    fun init(activity: Activity, listener: InterstitialAdListener) {
        this.listener = listener
    }

    fun isReady(): Boolean = ad != null

    /** Loads the interstitial unit; onSuccess or onError follows on the main thread. */
    fun initPreloading() {
        val l = listener
        YlAdService.load(AdDynamicUtils.getAdId("interstitial"), object : YlAdService.LoadListener {
            override fun onLoaded(ad: YlAdService.Ad) {
                this@HIYC0Utils.ad = ad
                l?.onSuccess()
            }

            override fun onFailed(msg: String) {
                l?.onError()
            }
        })
    }

    /** Hands the preloaded interstitial, if any, to the one who shows it. */
    fun takeReady(): YlAdService.Ad? {
        val ready = ad
        ad = null
        return ready
    }
}
