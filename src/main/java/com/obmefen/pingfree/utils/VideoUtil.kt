package com.obmefen.pingfree.utils

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.obmefen.pingfree.bean.JSMVideo
import java.io.File

object VideoUtil {

    /** The phone's videos in the media store, newest first. */
    fun getAllVideos(context: Context): ArrayList<JSMVideo> =
        FileQUtils.queryMedia(
            context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Video.Media.DURATION)
        ) { path, name, row ->
            JSMVideo(name, path, row.getLong(2))
        }

    /** The file's content URI in MediaStore.Video, or null when it is not there. */
    fun getImageContentUri(context: Context, file: File): Uri? =
        FileQUtils.contentUriOf(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file)
}
