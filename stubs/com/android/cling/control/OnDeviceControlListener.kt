// Stand-in for the com.android.cling DLNA library (not served): whether a chosen device answers,
// delivered on the main thread.
package com.android.cling.control

import org.fourthline.cling.model.meta.Device

interface OnDeviceControlListener {
    fun onConnected(device: Device<*, *, *>) {}

    fun onDisconnected(device: Device<*, *, *>) {}
}
