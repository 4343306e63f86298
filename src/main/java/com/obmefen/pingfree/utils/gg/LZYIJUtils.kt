package com.obmefen.pingfree.utils.gg

import android.app.Activity
import com.obmefen.pingfree.ui.widget.LoadingDiaLog
import com.obmefen.pingfree.utils.AdDynamicUtils
import com.yl.adsdk.YlAdService

/** The rewarded ad. */
object LZYIJUtils {

    /**
     * Loads and shows a rewarded ad. The loading dialog goes once the load answers; complete runs
     * when the ad closes, or at once when it fails, so the caller's flow always goes on.
     */
    fun showAdJLTurn(dialog: LoadingDiaLog, activity: Activity, complete: () -> Unit) {
        YlAdService.load(AdDynamicUtils.getAdId("reward"), object : YlAdService.LoadListener {
            override fun onLoaded(ad: YlAdService.Ad) {
                dialog.dismiss()
                ad.showFull(activity, object : YlAdService.ShowListener {
                    override fun onShown() {
                    }

                    override fun onClosed() {
                        complete()
                    }
                })
            }

            override fun onFailed(msg: String) {
                dialog.dismiss()
                complete()
            }
        })
    }
}
