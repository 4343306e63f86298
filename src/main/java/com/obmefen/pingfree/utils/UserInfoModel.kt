/*
 * Reads and writes the install's flags, ids, limits, times and history strings in the user_info
 * preferences file. init must run before any accessor, because prefs stays unset until then and
 * reading it throws. Every write uses apply, so the new value is visible to reads at once and
 * reaches disk later.
 */
package com.obmefen.pingfree.utils

import android.content.Context
import android.content.SharedPreferences

/** The install's stored state, kept in SharedPreferences; APP calls init at start. */
object UserInfoModel {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
    }

    /**
     * A missing key gives the default, and the elvis also covers a null coming back through the
     * platform type.
     */
    private fun string(key: String, default: String = "") = prefs.getString(key, default) ?: default
    /**
     * A null value is stored as an empty string, so after setDjid(null), getDjid returns "", the
     * same as a key never set.
     */
    private fun put(key: String, value: String?) = prefs.edit().putString(key, value ?: "").apply()
    private fun put(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    /**
     * Defaults to true, so a fresh install counts as first time until setIsFirstTime(false) is
     * called.
     */
    fun getIsFirstTime() = prefs.getBoolean("is_first_time", true)
    fun setIsFirstTime(value: Boolean) = put("is_first_time", value)
    fun setIsFirstNormal(value: Boolean) = put("is_first_normal", value)
    fun getIsInfoMainactivity() = prefs.getBoolean("is_info_mainactivity", false)
    fun setIsInfoMainactivity(value: Boolean) = put("is_info_mainactivity", value)

    fun getDjid() = string("dj_id")
    fun setDjid(value: String?) = put("dj_id", value)
    fun getRiseId() = string("rise_id")
    fun setRiseId(value: String) = put("rise_id", value)
    /**
     * This object has no setter for request_id, so an unset key reads as "".
     */
    fun getRequestId() = string("request_id")

    fun getIsOriginal() = prefs.getBoolean("is_original", false)
    fun setIsOriginal(value: Boolean) = put("is_original", value)
    fun getIsCheckFlag() = prefs.getBoolean("is_check_flag", false)
    fun setIsCheckFlag(value: Boolean) = put("is_check_flag", value)
    /**
     * An unset channel reads as "0", unlike the other strings here, which read as "".
     */
    fun getIsCurrChannel() = string("curr_channel", "0")
    fun setIsCurrChannel(value: String) = put("curr_channel", value)
    fun getIsLocalShowAd() = prefs.getBoolean("is_local_show_ad", false)
    fun getBanStatus() = string("ban_status")
    fun setBanStatus(value: String?) = put("ban_status", value)
    fun setBuryingEnable(value: Boolean) = put("burying_enable", value)
    fun setIsWhiteList(value: Boolean) = put("is_white_list", value)
    fun setIsWhiteListState(value: String) = put("white_list_state", value)

    /**
     * A null limit is stored as 0.
     */
    fun setCpmlimt(value: Int?) = prefs.edit().putInt("cpm_limit", value ?: 0).apply()
    fun getRewardLimit() = prefs.getInt("reward_limit", 0)
    /**
     * A null limit is stored as 0, which is also what getRewardLimit returns when the key was
     * never set.
     */
    fun setRewardLimit(value: Int?) = prefs.edit().putInt("reward_limit", value ?: 0).apply()

    fun setStartHttpRespon(value: String) = put("start_http_respon", value)
    fun setStorageTime(value: String) = put("storage_time", value)
    fun getApkInstallationTime() = string("apk_installation_time")
    fun setApkInstallationTime(value: String) = put("apk_installation_time", value)
    /**
     * Returns 0 when the key was never set.
     */
    fun getSpTime() = prefs.getLong("sp_time", 0L)
    fun setSpTime(value: Long) = prefs.edit().putLong("sp_time", value).apply()

    fun getWayFunction() = string("way_function")
    fun setWayFunction(value: String) = put("way_function", value)

    fun getVideoHistory() = string("video_history")
    fun setVideoHistory(value: String) = put("video_history", value)
    fun getImageHistory() = string("image_history")
    fun setImageHistory(value: String) = put("image_history", value)
    fun getAudioHistory() = string("audio_history")
    fun setAudioHistory(value: String) = put("audio_history", value)
}
