package com.obmefen.pingfree.utils

import android.content.Context

object DeviceUtils {
    /** The versionName of this app's package. */
    fun getVersionName(context: Context): String {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
