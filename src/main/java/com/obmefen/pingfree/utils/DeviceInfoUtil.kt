package com.obmefen.pingfree.utils

import android.app.Activity
import android.content.Context
import android.provider.Settings
import android.webkit.WebSettings
import com.obmefen.pingfree.AppConst
import com.umeng.commonsdk.UMConfigure

object DeviceInfoUtil {
    // Activations waiting for the OAID read; UMConfigure keeps only the last listener, so one drains them all.
    private val pending = ArrayList<Pair<Activity, Int>>()

    fun getWebViewUserAgent(context: Context): String {
        return try {
            WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
            System.getProperty("http.agent") ?: ""
        }
    }

    fun getAndroidId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    fun init(context: Context) {
        init(context, 1)
    }

    /** Reads the device's ids (the OAID where the device gives one), then asks for the install activation. */
    fun init(context: Context, source: Int) {
        AppConst.AndroidId = getAndroidId(context)
        synchronized(pending) { pending.add(Pair(context as Activity, source)) }
        UMConfigure.getOaid(context) { oaid ->
            if (!oaid.isNullOrEmpty()) AppConst.oaid = oaid
            val calls = synchronized(pending) { ArrayList(pending).also { pending.clear() } }
            for (call in calls) GetHttpDataUtil.setInstall(call.first, call.second)
        }
    }
}
