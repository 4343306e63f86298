package com.obmefen.pingfree.utils.gg.fi

import android.app.Activity
import android.widget.FrameLayout
import com.obmefen.pingfree.AppConst
import com.obmefen.pingfree.ui.widget.LoadingDiaLog
import com.obmefen.pingfree.utils.AdDynamicUtils
import com.obmefen.pingfree.utils.UserInfoModel
import com.obmefen.pingfree.utils.gg.HIYC0Utils
import com.obmefen.pingfree.utils.gg.LZYCPCounterHelper
import com.obmefen.pingfree.utils.gg.LZYIJUtils
import com.yl.adsdk.YlAdService

/**
 * The pages' ads: rewarded before a cast or a device search, interstitials, banners. scene is the
 * caller's scene (every caller passes ""); the stand-in ad service has no scenes.
 */
object ZYMAllAdsUtils {

    /**
     * Who sees ads, as LauncherActivity and TPFMainActivity decide: check flag off, or an original
     * install. The channel rules (CSJ, XXL) reach it through the check flag the start config sets.
     */
    private fun isShowAd(): Boolean = !UserInfoModel.getIsCheckFlag() || AppConst.is_original

    /** Rewarded ad; complete runs when it closes or fails, and at once for those who see no ads. */
    fun showAdJLTurn(activity: Activity, scene: String, complete: () -> Unit) {
        if (!isShowAd()) {
            complete()
            return
        }
        val loadingDiaLog = LoadingDiaLog(activity, "加载中...")
        loadingDiaLog.show()
        LZYIJUtils.showAdJLTurn(loadingDiaLog, activity, complete)
    }

    fun showCpNormal(activity: Activity) {
        showCpNormal(activity, "") {}
    }

    /**
     * Interstitial: the preloaded launch one if ready, else a new load. complete runs after it
     * closes or fails, and at once for those who see no ads.
     */
    fun showCpNormal(activity: Activity, scene: String, complete: () -> Unit) {
        if (!isShowAd()) {
            complete()
            return
        }
        val ready = HIYC0Utils.takeReady()
        if (ready != null) {
            showCp(activity, ready, complete)
            return
        }
        YlAdService.load(AdDynamicUtils.getAdId("interstitial"), object : YlAdService.LoadListener {
            override fun onLoaded(ad: YlAdService.Ad) {
                showCp(activity, ad, complete)
            }

            override fun onFailed(msg: String) {
                complete()
            }
        })
    }

    /** Each interstitial show is counted; on its close a rewarded ad follows when the count reaches the reward limit. */
    private fun showCp(activity: Activity, ad: YlAdService.Ad, complete: () -> Unit) {
        ad.showFull(activity, object : YlAdService.ShowListener {
            override fun onShown() {
                LZYCPCounterHelper.recordEvent()
            }

            override fun onClosed() {
                LZYCPCounterHelper.fullToExecuteShowJL(activity)
                complete()
            }
        })
    }

    /** Banner into the container, from the first banner unit. */
    fun loadSimpleAll(activity: Activity, scene: String, container: FrameLayout) {
        loadBanner(AdDynamicUtils.getAdId("banner"), container)
    }

    /** Banner into the container, from the second banner unit (the first if there is one only). */
    fun loadSimpleNoLimitAd1(activity: Activity, scene: String, container: FrameLayout) {
        loadBanner(AdDynamicUtils.getAdId("banner", 1), container)
    }

    private fun loadBanner(unitId: String, container: FrameLayout) {
        if (!isShowAd()) {
            return
        }
        YlAdService.load(unitId, object : YlAdService.LoadListener {
            override fun onLoaded(ad: YlAdService.Ad) {
                ad.showIn(container, object : YlAdService.ShowListener {
                    override fun onShown() {
                    }

                    override fun onClosed() {
                    }
                })
            }

            override fun onFailed(msg: String) {
            }
        })
    }
}
