package com.obmefen.pingfree.utils

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.obmefen.pingfree.bean.PhotoBena
import java.io.File

object PhotoGalleryUtils {

    /** The phone's images in the media store, newest first. */
    fun getAllShownImages(context: Context): ArrayList<PhotoBena> =
        FileQUtils.queryMedia(
            context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, emptyArray()
        ) { path, name, _ ->
            PhotoBena(name, path)
        }

    /** The file's content URI in MediaStore.Images, or null when it is not there. */
    fun getImageContentUri(context: Context, file: File): Uri? =
        FileQUtils.contentUriOf(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file)
}
