package com.obmefen.pingfree.utils

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.obmefen.pingfree.bean.JSMVideo
import java.io.File

object VideoUtil {

    /** The phone's videos in the media store, newest first. */
    fun getAllVideos(context: Context): ArrayList<JSMVideo> {
        val videos = ArrayList<JSMVideo>()
        context.contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            arrayOf(
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION
            ),
            null, null,
            MediaStore.Video.Media.DATE_ADDED + " DESC"
        )?.use {
            while (it.moveToNext()) {
                val path = it.getString(0) ?: continue
                videos.add(JSMVideo(it.getString(1) ?: File(path).name, path, it.getLong(2)))
            }
        }
        return videos
    }

    /** The file's content URI in MediaStore.Video, or null when it is not there. */
    fun getImageContentUri(context: Context, file: File): Uri? =
        FileQUtils.contentUriOf(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file)
}
