/*
 * A bottom popup that fills a DeviceAdapter from ClingDLNAManager's searchDevices live data and
 * keeps only renderers. Tapping a row stores that connection in AppConst.controlDevice and closes
 * the popup. Every DLNA step is gated by AppConst.openToupingKG; while it is off, the list stays
 * empty and taps do nothing.
 */
package com.obmefen.pingfree.dialog

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.android.cling.ClingDLNAManager
import com.android.cling.control.OnDeviceControlListener
import com.lxj.xpopup.core.BottomPopupView
import com.obmefen.pingfree.AppConst
import com.obmefen.pingfree.R
import com.obmefen.pingfree.ui.adapter.DeviceAdapter
import me.shetj.base.ktx.showToast
import org.fourthline.cling.model.meta.Device

/** The device picker shown when a cast has no device: lists the renderers, connects the tapped one. */
class DeviceDialogPopup(context: Context) : BottomPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.dialog_device_popup

    override fun onCreate() {
        super.onCreate()
        val noData = findViewById<View>(R.id.no_ll_data)
        val adapter = DeviceAdapter()
        adapter.setOnItemClickListener { _, _, position ->
            if (AppConst.openToupingKG) {
                // connectDevice's return value replaces AppConst.controlDevice, which other
                // screens read; the listener only shows toasts.
                AppConst.controlDevice = ClingDLNAManager.getInstant().connectDevice(adapter.getItem(position), object : OnDeviceControlListener {
                    override fun onConnected(device: Device<*, *, *>) {
                        context.showToast("连接成功")
                    }

                    override fun onDisconnected(device: Device<*, *, *>) {
                        context.showToast("无法连接: " + device.details.friendlyName)
                    }
                })
                // The row is marked and the popup dismissed without waiting for onConnected.
                adapter.setPlay(position)
                dismiss()
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        if (!AppConst.openToupingKG) return
        // The callers pass their activity, whose lifecycle bounds the observer.
        ClingDLNAManager.getInstant().searchDevices.observe(context as LifecycleOwner) { devices ->
            val renderers = devices.filter { it.device.type.displayString.contains("Renderer") }
            // A renderer is a device whose type's display string contains "Renderer"; the empty
            // view shows when none match.
            noData.visibility = if (renderers.isEmpty()) View.VISIBLE else View.GONE
            adapter.setList(renderers)
        }
        // The search starts after the observer is set; each new device list replaces the adapter's
        // contents.
        ClingDLNAManager.getInstant().searchDevices()
    }
}
