package com.obmefen.pingfree.bean

/** An image of the phone's media store; kept as JSON in the image history. */
data class PhotoBena(
    var name: String = "",
    var path: String = ""
)
