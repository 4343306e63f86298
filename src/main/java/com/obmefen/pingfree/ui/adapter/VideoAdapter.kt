/*
 * Binds each JSMVideo to an item_video row with its name and its length, formatted as m:ss by
 * AudioAdapter.formatDuration.
 */
package com.obmefen.pingfree.ui.adapter

import android.content.Context
import android.view.ViewGroup
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.obmefen.pingfree.R
import com.obmefen.pingfree.bean.JSMVideo

/** The video rows: name, length and the cast button (R.id.tv_cast). */
class VideoAdapter : BaseQuickAdapter<JSMVideo, QuickViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_video, parent)
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: JSMVideo?) {
        // A null item is skipped, so the holder keeps whatever an earlier bind set.
        if (item == null) return
        // For example, a duration of 90500 becomes 1:30.
        holder.setText(R.id.tv_video_name, item.name)
            .setText(R.id.tv_video_duration, AudioAdapter.formatDuration(item.duration))
    }
}
