/*
 * Wraps the sp_utils preferences file in one instance, reached through getInstance.
 */
package com.obmefen.pingfree.utils

import android.content.Context
import com.obmefen.pingfree.APP

/** Plain key-value settings outside the user's state. */
class SPUtils private constructor() {
    private val prefs = APP.instance.getSharedPreferences("sp_utils", Context.MODE_PRIVATE)

    fun setString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    companion object {
        const val SP_BAIDU_ID = "sp_baidu_id"
        // The instance is built on the first getInstance call, so APP.instance must already be set
        // by then.
        private val sp by lazy { SPUtils() }
        fun getInstance() = sp
    }
}
