// Stand-in for me.shetj's base library (not served): the network state, from the connectivity service.
package me.shetj.base.tools.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

object NetworkUtils {
    private fun active(context: Context): NetworkInfo? =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

    /** Whether a network is connected. */
    fun isAvailable(context: Context): Boolean = active(context)?.isConnected == true

    /** Whether the connected network is Wi-Fi. */
    fun isWifiConnected(context: Context): Boolean =
        active(context)?.let { it.isConnected && it.type == ConnectivityManager.TYPE_WIFI } == true
}
