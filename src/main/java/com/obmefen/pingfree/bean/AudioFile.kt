package com.obmefen.pingfree.bean

/** A music file of the phone's media store; kept as JSON in the audio history. duration in ms. */
data class AudioFile(
    var name: String = "",
    var path: String = "",
    var duration: Long = 0
)
