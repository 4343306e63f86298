package com.obmefen.pingfree.bean

/** The start config and activation reply. Flags are "1" for on. */
class HIYStartRet(
    val appId: String? = null,
    val djId: String? = null,
    val riseId: String? = null,
    val adUnitList: List<AdUnit>? = null,
    val original: String? = null,
    val currChannel: String? = null,
    val cpmlimt: Int? = null,
    val rewardlimt: Int? = null,
    val banStatus: String? = null,
    val adDelay: String? = null,
    val motivationVideo: String? = null,
    val baiduId: String? = null,
    val checkFlag: String? = null,
    val buryingEnable: String? = null,
    val lockSwitch: String? = null,
    val isWhiteList: String? = null,
    val custom: String? = null
) {
    /** An ad unit: its kind (splash, interstitial, reward, banner) and its id. */
    class AdUnit(val adType: String? = null, val adId: String? = null)
}
