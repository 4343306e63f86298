/*
 * Persists an event count in SharedPreferences and runs an action each time the count reaches a
 * configured threshold. init must be called before any other method because prefs is lateinit.
 */
package com.obmefen.pingfree.utils.gg

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.obmefen.pingfree.ui.widget.LoadingDiaLog
import com.obmefen.pingfree.utils.UserInfoModel

object LZYCPCounterHelper {

    const val PREF_NAME = "cp_counter_pref"
    const val KEY_EVENT_COUNT = "cp_event_count"

    lateinit var prefs: SharedPreferences

    /**
     * 初始化方法，使用前需调用一次
     */
    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    /**
     * 记录一次事件
     */
    fun recordEvent() {
        var count = prefs.getInt(KEY_EVENT_COUNT, 0)
        count += 1
        prefs.edit().putInt(KEY_EVENT_COUNT, count).apply()
    }

    /**
     * 判断是否达到配置的奖励次数
     * @param action 当达标时执行的方法
     */
    fun fullToExecute(action: () -> Unit) {
        val count = prefs.getInt(KEY_EVENT_COUNT, 0)
        // A reward limit of 0 falls back to a threshold of 10.
        val total = if (UserInfoModel.getRewardLimit()!=0) UserInfoModel.getRewardLimit() else 10
        if (count >= total) {
            // Subtracting keeps the surplus, so a count of 13 with a threshold of 10 stores 3, and
            // the action runs at most once per call.
            prefs.edit().putInt(KEY_EVENT_COUNT, count - total).apply()
            action.invoke()
        }
    }


    /**
     * 判断是否达到配置的奖励次数
     */
    fun fullToExecuteShowJL(activity: Activity?) {
        fullToExecute{
            // A null activity still uses up the count but shows nothing.
            activity?.let {
                val loadingDiaLog = LoadingDiaLog(activity, "加载中...")
                loadingDiaLog.show()
                LZYIJUtils.showAdJLTurn(loadingDiaLog, activity) {
                }
            }
        }
    }

    /**
     * 清除计数
     */
    fun clear() {
        // Later reads then return the default of 0.
        prefs.edit().remove(KEY_EVENT_COUNT).apply()
    }
}
