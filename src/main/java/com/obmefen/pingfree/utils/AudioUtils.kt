package com.obmefen.pingfree.utils

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.obmefen.pingfree.bean.AudioFile
import java.io.File

object AudioUtils {

    /** The phone's audio files in the media store, newest first. */
    fun getAllAudioFiles(context: Context): ArrayList<AudioFile> {
        val audios = ArrayList<AudioFile>()
        context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            arrayOf(
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION
            ),
            null, null,
            MediaStore.Audio.Media.DATE_ADDED + " DESC"
        )?.use {
            while (it.moveToNext()) {
                val path = it.getString(0) ?: continue
                audios.add(AudioFile(it.getString(1) ?: File(path).name, path, it.getLong(2)))
            }
        }
        return audios
    }

    /** The file's content URI in MediaStore.Audio, or null when it is not there. */
    fun getImageContentUri(context: Context, file: File): Uri? =
        FileQUtils.contentUriOf(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file)
}
