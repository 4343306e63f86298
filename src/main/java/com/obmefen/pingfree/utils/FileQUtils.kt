package com.obmefen.pingfree.utils

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import java.io.File

object FileQUtils {

    /** The file path behind a file:// URI or a media store content:// URI; null when there is none. */
    fun getFileAbsolutePath(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path
        if (ContentResolver.SCHEME_CONTENT != uri.scheme) return null
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst()) return it.getString(0)
        }
        return null
    }

    /**
     * The rows of the media store [collection], newest first, each made into an item from its path, its
     * name and the cursor (whose columns after DATA and DISPLAY_NAME are [extra]); rows with no path are skipped.
     */
    internal fun <T> queryMedia(
        context: Context, collection: Uri, extra: Array<String>, item: (path: String, name: String, row: Cursor) -> T
    ): ArrayList<T> {
        val items = ArrayList<T>()
        context.contentResolver.query(
            collection,
            arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME) + extra,
            null, null,
            MediaStore.MediaColumns.DATE_ADDED + " DESC"
        )?.use {
            while (it.moveToNext()) {
                val path = it.getString(0) ?: continue
                items.add(item(path, it.getString(1) ?: File(path).name, it))
            }
        }
        return items
    }

    /** The content URI of [file] in the media store [collection], or null when the store does not hold it. */
    internal fun contentUriOf(context: Context, collection: Uri, file: File): Uri? {
        context.contentResolver.query(
            collection,
            arrayOf(MediaStore.MediaColumns._ID),
            MediaStore.MediaColumns.DATA + "=?",
            arrayOf(file.absolutePath),
            null
        )?.use {
            if (it.moveToFirst()) return ContentUris.withAppendedId(collection, it.getLong(0))
        }
        return null
    }
}
