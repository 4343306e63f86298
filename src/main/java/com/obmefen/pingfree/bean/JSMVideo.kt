package com.obmefen.pingfree.bean

/** A video of the phone's media store; kept as JSON in the video history. duration in ms. */
data class JSMVideo(
    var name: String = "",
    var path: String = "",
    var duration: Long = 0
)
