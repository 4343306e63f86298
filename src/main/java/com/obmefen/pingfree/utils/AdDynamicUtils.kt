package com.obmefen.pingfree.utils

import android.content.Context
import com.google.gson.Gson
import com.obmefen.pingfree.APP
import com.obmefen.pingfree.bean.HIYStartRet
import com.yl.adsdk.YlAdService

/**
 * The ad units the start config sends, kept in SharedPreferences as JSON. The ad helpers take
 * their unit ids from here by ad type ("splash", "interstitial", "reward", "banner").
 */
object AdDynamicUtils {
    const val PREF_NAME = "ad_dynamic_pref"
    const val KEY_AD_UNITS = "ad_units"

    private var adUnits: List<HIYStartRet.AdUnit> = emptyList()

    /** Keeps the start config's units, for this run and the next launches. */
    fun setAdInfo(list: List<HIYStartRet.AdUnit>?) {
        adUnits = list ?: emptyList()
        prefs().edit().putString(KEY_AD_UNITS, Gson().toJson(adUnits)).apply()
    }

    /** Loads the kept units at launch and starts the ad service. */
    fun getAdInto() {
        val json = prefs().getString(KEY_AD_UNITS, null)
        adUnits = if (json == null) emptyList()
        else Gson().fromJson(json, Array<HIYStartRet.AdUnit>::class.java).toList()
        YlAdService.init()
    }

    /** The index-th unit id of the type, else its first one, else "". */
    fun getAdId(adType: String, index: Int = 0): String {
        val ids = adUnits.filter { it.adType == adType }.mapNotNull { it.adId }
        return ids.getOrNull(index) ?: ids.firstOrNull() ?: ""
    }

    private fun prefs() = APP.instance.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
}
