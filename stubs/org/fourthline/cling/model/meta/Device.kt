// Stand-in for Cling's device model (org.fourthline.cling, not served): only what the app and the
// com.android.cling stand-in use.
package org.fourthline.cling.model.meta

import org.fourthline.cling.model.types.DeviceType

/** A UPnP device: [identity] says where it is, [type] and [details] come from its description. */
abstract class Device<DI, D, S>(val identity: DI, val type: DeviceType, val details: DeviceDetails)

/** The description's human-readable part. */
class DeviceDetails(val friendlyName: String)
