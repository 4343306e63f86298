/*
 * A full-screen device picker. search() checks for Wi-Fi and starts a DLNA search. An observer of
 * ClingDLNAManager.searchDevices filters the results to renderers and fills the list, and a tap
 * connects that device and stores it in AppConst.controlDevice. The refresh button reruns
 * search(). While AppConst.openToupingKG is off, only the Wi-Fi check and the toasts remain.
 */
package com.obmefen.pingfree.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.android.cling.ClingDLNAManager
import com.android.cling.control.OnDeviceControlListener
import com.obmefen.pingfree.AppConst
import com.obmefen.pingfree.R
import com.obmefen.pingfree.ui.adapter.DeviceAdapter
import me.shetj.base.ktx.showToast
import me.shetj.base.tools.app.NetworkUtils
import org.fourthline.cling.model.meta.Device

/** The device screen: searches, lists the renderers found and connects the tapped one. */
class HIYDeviceActivity : AppCompatActivity() {
    /**
     * Set in onCreate before search() or any tap can reach it.
     */
    private lateinit var mAdapter: DeviceAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device)
        val noData = findViewById<View>(R.id.no_ll_data)
        findViewById<View>(R.id.device_back).setOnClickListener { finish() }
        findViewById<View>(R.id.device_refresh).setOnClickListener { search() }
        mAdapter = DeviceAdapter()
        mAdapter.setOnItemClickListener { _, _, position -> connect(position) }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // Observed with this activity as owner, so updates stop when it is destroyed.
        if (AppConst.openToupingKG) {
            ClingDLNAManager.getInstant().searchDevices.observe(this) { devices ->
                val renderers = devices.filter { it.device.type.displayString.contains("Renderer") }
                noData.visibility = if (renderers.isEmpty()) View.VISIBLE else View.GONE
                mAdapter.setList(renderers)
            }
        }
        // Runs once on open; with no Wi-Fi it only shows a toast and the list stays empty.
        search()
    }

    private fun search() {
        if (!NetworkUtils.isWifiConnected(this)) {
            showToast("请先连接wifi")
            return
        }
        showToast("开始搜索...")
        // The searching toast shows even when openToupingKG is off and no search starts.
        if (AppConst.openToupingKG) ClingDLNAManager.getInstant().searchDevices()
    }

    private fun connect(position: Int) {
        if (!AppConst.openToupingKG) return
        AppConst.controlDevice = ClingDLNAManager.getInstant().connectDevice(mAdapter.getItem(position), object : OnDeviceControlListener {
            override fun onConnected(device: Device<*, *, *>) {
                showToast("连接成功")
            }

            override fun onDisconnected(device: Device<*, *, *>) {
                showToast("无法连接: " + device.details.friendlyName)
            }
        })
        // Marks the row at once and keeps the screen open, so another device can still be tapped.
        mAdapter.setPlay(position)
    }

    companion object {
        fun forward(activity: Activity) {
            activity.startActivity(Intent(activity, HIYDeviceActivity::class.java))
        }
    }
}
