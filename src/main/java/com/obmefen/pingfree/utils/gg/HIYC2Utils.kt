package com.obmefen.pingfree.utils.gg

import android.app.Activity
import com.yl.adsdk.YlAdService

/** The exit dialog's interstitial (TPFMainActivity): preload, then show on the user's choice. */
object HIYC2Utils {

    interface InterstitialAdListener {
        fun onSuccess()
        fun onError()
        fun showVideoClosed()
        fun onShowError()
    }

    private var listener: InterstitialAdListener? = null
    private var ad: YlAdService.Ad? = null

    /** Sets the listener of the next load and show; activity is of no use to the stand-in ad service. */
    fun init(activity: Activity, listener: InterstitialAdListener) {
        this.listener = listener
    }

    fun isReady(): Boolean = ad != null

    /** Loads the unit adId; onSuccess or onError follows on the main thread. */
    fun initPreloading(adId: String) {
        val l = listener
        YlAdService.load(adId, object : YlAdService.LoadListener {
            override fun onLoaded(ad: YlAdService.Ad) {
                this@HIYC2Utils.ad = ad
                l?.onSuccess()
            }

            override fun onFailed(msg: String) {
                l?.onError()
            }
        })
    }

    /** Shows the loaded ad full-screen: showVideoClosed when it closes, onShowError if none is loaded. */
    fun showInterstitialFullAd(activity: Activity) {
        val l = listener
        val ready = ad
        ad = null
        if (ready == null) {
            l?.onShowError()
            return
        }
        ready.showFull(activity, object : YlAdService.ShowListener {
            override fun onShown() {
            }

            override fun onClosed() {
                l?.showVideoClosed()
            }
        })
    }
}
