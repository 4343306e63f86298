/*
 * Binds each AudioFile to an item_audio row showing its name and its length. The length is
 * formatted by formatDuration, which VideoAdapter also uses.
 */
package com.obmefen.pingfree.ui.adapter

import android.content.Context
import android.view.ViewGroup
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.obmefen.pingfree.R
import com.obmefen.pingfree.bean.AudioFile

/** The music rows: name, length and the cast button (R.id.audio_cast). */
class AudioAdapter : BaseQuickAdapter<AudioFile, QuickViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_audio, parent)
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: AudioFile?) {
        // A null item binds nothing, so the recycled row keeps its old text.
        if (item == null) return
        holder.setText(R.id.tv_audio_name, item.name)
            .setText(R.id.tv_audio_duration, formatDuration(item.duration))
    }

    companion object {
        /** Milliseconds as m:ss. */
        fun formatDuration(ms: Long): String {
            // Integer division drops the leftover milliseconds, so 125999 ms is 125 s and shows as
            // 2:05; minutes are not capped, so 3723000 ms shows 62:03.
            val seconds = ms / 1000
            return String.format("%d:%02d", seconds / 60, seconds % 60)
        }
    }
}
