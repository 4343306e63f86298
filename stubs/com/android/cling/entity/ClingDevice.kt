// Stand-in for the com.android.cling DLNA library (not served): a device found by the search.
package com.android.cling.entity

import org.fourthline.cling.model.meta.Device

class ClingDevice(val device: Device<*, *, *>) {
    val name: String
        get() = device.details.friendlyName
}
