// Stand-in for Cling's device model (org.fourthline.cling, not served): a device's UPnP type.
package org.fourthline.cling.model.types

/** The deviceType of a description, e.g. urn:schemas-upnp-org:device:MediaRenderer:1. */
class DeviceType(val displayString: String) {
    override fun toString() = displayString
}
