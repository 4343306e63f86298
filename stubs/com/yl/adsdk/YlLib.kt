// Stand-in for the ad SDK's risk-info call (com.yl.adsdk.YlLib), which is not served: it reads the
// emulator, debug, adb and root signs of the device it runs on and hands them on as a small JSON.
package com.yl.adsdk

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.provider.Settings
import com.google.gson.JsonObject
import java.io.File

object YlLib {
    fun getRiskInfo(context: Context): String {
        val emulator = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
                Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
                Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu" || Build.PRODUCT.contains("sdk")
        val debuggable = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        val adb = Settings.Global.getInt(context.contentResolver, Settings.Global.ADB_ENABLED, 0) == 1
        val root = Build.TAGS?.contains("test-keys") == true ||
                listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su").any { File(it).exists() }
        val info = JsonObject()
        info.addProperty("emulator", if (emulator) 1 else 0)
        info.addProperty("debug", if (debuggable) 1 else 0)
        info.addProperty("adb", if (adb) 1 else 0)
        info.addProperty("root", if (root) 1 else 0)
        info.addProperty("brand", Build.BRAND)
        info.addProperty("model", Build.MODEL)
        return info.toString()
    }
}
