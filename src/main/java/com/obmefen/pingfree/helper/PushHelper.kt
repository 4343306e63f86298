package com.obmefen.pingfree.helper

import android.content.Context
import com.obmefen.pingfree.AppConst
import com.umeng.commonsdk.UMConfigure

/** Umeng's common SDK set-up, run once the install is active. */
object PushHelper {
    // Umeng settings: a placeholder app key, to be replaced by the key of the app's Umeng account.
    private const val UMENG_APP_KEY = "6560a1b2c3d4e5f60718293a"
    private const val UMENG_MESSAGE_SECRET = ""

    fun init(context: Context) {
        UMConfigure.preInit(context, UMENG_APP_KEY, AppConst.CHANNEL)
        UMConfigure.init(context, UMENG_APP_KEY, AppConst.CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, UMENG_MESSAGE_SECRET)
    }
}
