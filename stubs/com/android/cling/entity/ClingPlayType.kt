// Stand-in for the com.android.cling DLNA library (not served): what is cast, with its UPnP class.
package com.android.cling.entity

enum class ClingPlayType(val upnpClass: String) {
    TYPE_VIDEO("object.item.videoItem"),
    TYPE_IMAGE("object.item.imageItem"),
    TYPE_AUDIO("object.item.audioItem.musicTrack"),
}
