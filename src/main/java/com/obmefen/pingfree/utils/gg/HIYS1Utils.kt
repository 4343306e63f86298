package com.obmefen.pingfree.utils.gg

import android.app.Activity
import android.view.ViewGroup
import com.obmefen.pingfree.utils.AdDynamicUtils
import com.yl.adsdk.YlAdService

/** The first splash ad of the launch: load with init, then showSplash into the launcher's container. */
object HIYS1Utils {

    interface GmSplashAdListener {
        fun onLoadFinish()
        fun onLoadFail()
        fun onClose()
    }

    private var listener: GmSplashAdListener? = null
    private var ad: YlAdService.Ad? = null

    /**
     * Loads the first splash unit; the answer comes to the listener on the main thread.
     * activity and flag (the launcher passes true) are of no use to the stand-in ad service.
     */
    fun init(listener: GmSplashAdListener, activity: Activity, flag: Boolean) {
        this.listener = listener
        ad = null
        YlAdService.load(AdDynamicUtils.getAdId("splash"), object : YlAdService.LoadListener {
            override fun onLoaded(ad: YlAdService.Ad) {
                this@HIYS1Utils.ad = ad
                listener.onLoadFinish()
            }

            override fun onFailed(msg: String) {
                listener.onLoadFail()
            }
        })
    }

    /** Shows the loaded splash; its close goes to the listener's onClose. */
    fun showSplash(container: ViewGroup) {
        val l = listener
        ad?.showIn(container, object : YlAdService.ShowListener {
            override fun onShown() {
            }

            override fun onClosed() {
                l?.onClose()
            }
        })
        ad = null
    }
}
