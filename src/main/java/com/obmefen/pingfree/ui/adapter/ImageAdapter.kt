package com.obmefen.pingfree.ui.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.view.ViewGroup
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.obmefen.pingfree.R
import com.obmefen.pingfree.bean.PhotoBena

/** The image rows: a small copy of the picture, its name and the cast button (R.id.cast). */
class ImageAdapter : BaseQuickAdapter<PhotoBena, QuickViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_image, parent)
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: PhotoBena?) {
        if (item == null) return
        holder.setText(R.id.tv_image_name, item.name)
        // Decoded at about the thumbnail's size, so large photos stay small in memory.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(item.path, options)
        var sample = 1
        while (options.outWidth / (sample * 2) >= THUMB_PX && options.outHeight / (sample * 2) >= THUMB_PX) {
            sample *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        holder.setImageBitmap(R.id.iv_image, BitmapFactory.decodeFile(item.path, options))
    }

    companion object {
        private const val THUMB_PX = 168
    }
}
