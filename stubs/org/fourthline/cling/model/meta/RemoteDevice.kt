// Stand-in for Cling's device model (org.fourthline.cling, not served): a device found on the network.
package org.fourthline.cling.model.meta

import java.net.URL
import org.fourthline.cling.model.types.DeviceType

/** A device whose description was read from [identity], the LOCATION of its search answer. */
class RemoteDevice(identity: URL, type: DeviceType, details: DeviceDetails, val services: List<RemoteService>) :
    Device<URL, RemoteDevice, RemoteService>(identity, type, details)

/** A service of a [RemoteDevice], with its control URL resolved against the description's base. */
class RemoteService(val serviceType: String, val controlURL: URL)
