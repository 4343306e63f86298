package com.obmefen.pingfree.utils.gg.fi

import android.content.Context
import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Counts the splash ad shows of the day; LauncherActivity stops splash ads at 4. The count is per
 * day: nothing in the app ever clears it, so a lifetime count would end splash ads for good.
 */
object EventCounterHelper {

    const val PREF_NAME = "splash_counter_pref"
    const val KEY_EVENT_COUNT = "splash_event_count"
    const val KEY_EVENT_DAY = "splash_event_day"

    /**
     * Call init before any other method, or reading this throws.
     */
    lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    /**
     * 记录一次开屏展示
     */
    fun recordEvent() {
        val count = getEventCount() + 1
        prefs.edit().putString(KEY_EVENT_DAY, today()).putInt(KEY_EVENT_COUNT, count).apply()
    }

    /**
     * 今天的开屏展示次数
     */
    fun getEventCount(): Int {
        if (prefs.getString(KEY_EVENT_DAY, "") != today()) {
            return 0
        }
        return prefs.getInt(KEY_EVENT_COUNT, 0)
    }

    private fun today(): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
}
