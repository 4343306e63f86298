package com.obmefen.pingfree.utils

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.obmefen.pingfree.bean.PhotoBena
import java.io.File

object PhotoGalleryUtils {

    /** The phone's images in the media store, newest first. */
    fun getAllShownImages(context: Context): ArrayList<PhotoBena> {
        val images = ArrayList<PhotoBena>()
        context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME),
            null, null,
            MediaStore.Images.Media.DATE_ADDED + " DESC"
        )?.use {
            while (it.moveToNext()) {
                val path = it.getString(0) ?: continue
                images.add(PhotoBena(it.getString(1) ?: File(path).name, path))
            }
        }
        return images
    }

    /** The file's content URI in MediaStore.Images, or null when it is not there. */
    fun getImageContentUri(context: Context, file: File): Uri? =
        FileQUtils.contentUriOf(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file)
}
