package com.obmefen.pingfree.ui.adapter

import android.content.Context
import android.view.ViewGroup
import com.android.cling.entity.ClingDevice
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.obmefen.pingfree.R

/** The found renderers; the row of the connected one is marked. */
class DeviceAdapter : BaseQuickAdapter<ClingDevice, QuickViewHolder>() {
    private var playPosition = -1

    fun setList(list: List<ClingDevice>) {
        submitList(list)
    }

    /** Marks the row at [position] as the connected device. */
    fun setPlay(position: Int) {
        playPosition = position
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int) =
        QuickViewHolder(R.layout.item_device, parent)

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: ClingDevice?) {
        holder.setText(R.id.tv_device_name, item?.name)
            .setVisible(R.id.tv_device_connected, position == playPosition)
    }
}
