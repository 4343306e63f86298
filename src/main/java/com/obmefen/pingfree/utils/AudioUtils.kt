package com.obmefen.pingfree.utils

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.obmefen.pingfree.bean.AudioFile
import java.io.File

object AudioUtils {

    /** The phone's audio files in the media store, newest first. */
    fun getAllAudioFiles(context: Context): ArrayList<AudioFile> =
        FileQUtils.queryMedia(
            context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Audio.Media.DURATION)
        ) { path, name, row ->
            AudioFile(name, path, row.getLong(2))
        }

    /** The file's content URI in MediaStore.Audio, or null when it is not there. */
    fun getImageContentUri(context: Context, file: File): Uri? =
        FileQUtils.contentUriOf(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file)
}
