/*
 * Runs the home screen of a DLNA casting flow: it inflates the layout, binds its views in initView
 * and wires the buttons there. Media buttons ask for storage or media permissions and open a
 * video, image or audio picker. The Wi-Fi icon asks for location permission and then calls
 * searchIp, which starts a device search, animates a spinner and calls showRecycleView.
 * showRecycleView filters the search results down to renderer devices, and a tap on a row connects
 * to that device. An ad is loaded into home_container at setup and again on XXLEvent type 1, with
 * EventBus registration held from onViewCreated until onDestroy.
 */
package com.obmefen.pingfree.ui.fragment

import android.content.Context
import android.content.ServiceConnection
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.core.animation.Animator
import androidx.core.animation.ObjectAnimator
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.android.cling.ClingDLNAManager
import com.android.cling.control.OnDeviceControlListener
import com.android.cling.entity.ClingDevice
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout
import com.obmefen.pingfree.AppConst
import com.obmefen.pingfree.R
import com.obmefen.pingfree.event.ToupingInitEvent
import com.obmefen.pingfree.event.XXLEvent
import com.obmefen.pingfree.ui.activity.HIYAllAudioActivity
import com.obmefen.pingfree.ui.activity.HIYAllImageActivity
import com.obmefen.pingfree.ui.activity.HIYAllVideoActivity
import com.obmefen.pingfree.ui.activity.HIYDeviceActivity
import com.obmefen.pingfree.ui.adapter.DeviceAdapter
import com.obmefen.pingfree.ui.widget.LoadingDiaLog
import com.obmefen.pingfree.utils.gg.fi.ZYMAllAdsUtils
import com.obmefen.pingfree.utils.xxperssion.PermissionInterceptor

import me.shetj.base.ktx.showToast
import me.shetj.base.tools.app.NetworkUtils

import org.fourthline.cling.model.meta.Device
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HIYHomePageFragment : Fragment() {
    private var doDialog: LoadingDiaLog? = null
    private lateinit var iv_wifi_name: TextView
    private lateinit var iv_wifi: ImageView
    private lateinit var ll_search_ing: LinearLayout
    private lateinit var iv_search_ing: ImageView
    private lateinit var recyclerView: RecyclerView
    /**
     * Replaced by a new DeviceAdapter on every showRecycleView call, so rows from an earlier
     * search are dropped with the old adapter.
     */
    private lateinit var mAdapter: DeviceAdapter
    private lateinit var no_ll_data: LinearLayout
    private lateinit var ll_home_top_one: LinearLayout
    private lateinit var ll_home_top_two: LinearLayout
    private lateinit var qll_img: QMUIRoundLinearLayout
    private lateinit var qll_music: QMUIRoundLinearLayout
    private lateinit var qll_video: QMUIRoundLinearLayout
    private lateinit var ll_search_dev: QMUIRoundLinearLayout
    private lateinit var ll_refresh: QMUIRoundLinearLayout
    private var mUpnpServiceConnection: ServiceConnection? = null
    private lateinit var home_container: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 在需要接收事件的类中,通常是Activity或Fragment,使用EventBus.getDefault().register(this)来注册当前类为事件接收者.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initView(view)
    }

    /**
     * Must run before any listener, ad load or search touches the lateinit views; every click
     * handler below reads fields bound here.
     */
    fun initView(view: View) {
        home_container = view.findViewById(R.id.home_container)
        iv_wifi_name = view.findViewById(R.id.iv_wifi_name)
        iv_wifi = view.findViewById(R.id.iv_wifi)
        ll_search_ing = view.findViewById(R.id.ll_search_ing)
        iv_search_ing = view.findViewById(R.id.iv_search_ing)
        recyclerView = view.findViewById(R.id.recyclerView)
        no_ll_data = view.findViewById(R.id.no_ll_data)
        ll_home_top_one = view.findViewById(R.id.ll_home_top_one)
        ll_home_top_two = view.findViewById(R.id.ll_home_top_two)
        qll_video = view.findViewById(R.id.qll_video)
        qll_img = view.findViewById(R.id.qll_img)
        qll_music = view.findViewById(R.id.qll_music)
        ll_search_dev = view.findViewById(R.id.ll_search_dev)
        ll_refresh = view.findViewById(R.id.ll_refresh)

        // Refresh only re-runs the DLNA search; it does not redraw the panels, start the spinner
        // or attach an observer, which happens in searchIp.
        ll_refresh.setOnClickListener {
            if (NetworkUtils.isAvailable(requireActivity())) {
                if (NetworkUtils.isWifiConnected(requireActivity())) {
                    //开始搜索
                    showToast("开始搜索...")
                    // The if has no braces, so only the search call depends on
                    // AppConst.openToupingKG; the toast shows either way.
                    if (AppConst.openToupingKG)
                    ClingDLNAManager.getInstant().searchDevices();
                } else {
                    showToast("请先连接wifi")
                }
            } else {
                showToast("请先连接wifi")
            }
        }
        qll_video.setOnClickListener {

            // On API 33 and up the three media-read permissions are requested together, and below
            // it MANAGE_EXTERNAL_STORAGE is requested; the image and music buttons build the same
            // set, so the prompt text and grants are shared by all three.
            val mediaPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arrayOf(
                    "android.permission.READ_MEDIA_VIDEO",
                    "android.permission.READ_MEDIA_IMAGES",
                    "android.permission.READ_MEDIA_AUDIO",
                )

            } else {
                arrayOf(
                    "android.permission.MANAGE_EXTERNAL_STORAGE",
                )
            }
            XXPermissions.with(requireActivity()).permission(arrayOf(mediaPermissions))
                .interceptor( PermissionInterceptor("相关权限说明", "获取存储空间权限，用于获取您手机内的视频、图片、音频文件信息")).request(
                    object : OnPermissionCallback {

                        override fun onGranted(
                            permissions: List<String?>,
                            allGranted: Boolean
                        ) {
                            // allGranted is false when only part of the set is granted, for
                            // example images allowed but video refused; then no picker opens.
                            if (!allGranted) {
                                return
                            }
                            HIYAllVideoActivity.forward(requireActivity(),"投屏视频")


                        }

                        // A refusal, including "don't ask again", is ignored here, so the tap
                        // simply has no visible effect.
                        override fun onDenied(
                            permissions: List<String?>,
                            doNotAskAgain: Boolean
                        ) {

                        }
                    })

        }
        qll_img.setOnClickListener {
            val mediaPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arrayOf(
                    "android.permission.READ_MEDIA_VIDEO",
                    "android.permission.READ_MEDIA_IMAGES",
                    "android.permission.READ_MEDIA_AUDIO",
                )

            } else {
                arrayOf(
                    "android.permission.MANAGE_EXTERNAL_STORAGE",
                )
            }
            XXPermissions.with(requireActivity()).permission(arrayOf(mediaPermissions))
                .interceptor( PermissionInterceptor("相关权限说明", "获取存储空间权限，用于获取您手机内的视频、图片、音频文件信息")) .request(
                    object : OnPermissionCallback {

                        override fun onGranted(
                            permissions: List<String?>,
                            allGranted: Boolean
                        ) {
                            if (!allGranted) {
                                return
                            }
                            // The image picker opens under the same rule as the video one: only
                            // when every requested permission is granted.
                            HIYAllImageActivity.forward(requireActivity(),"投屏图片")


                        }

                        override fun onDenied(
                            permissions: List<String?>,
                            doNotAskAgain: Boolean
                        ) {

                        }
                    })
        }
        qll_music.setOnClickListener {
            val mediaPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arrayOf(
                    "android.permission.READ_MEDIA_VIDEO",
                    "android.permission.READ_MEDIA_IMAGES",
                    "android.permission.READ_MEDIA_AUDIO",
                )

            } else {
                arrayOf(
                    "android.permission.MANAGE_EXTERNAL_STORAGE",
                )
            }
            XXPermissions.with(requireActivity()).permission(arrayOf(mediaPermissions))
                .interceptor( PermissionInterceptor("相关权限说明", "获取存储空间权限，用于获取您手机内的视频、图片、音频文件信息")) .request(
                    object : OnPermissionCallback {

                        override fun onGranted(
                            permissions: List<String?>,
                            allGranted: Boolean
                        ) {
                            if (!allGranted) {
                                return
                            }
                            // The audio picker opens only when the whole set is granted, exactly
                            // as for video and images.
                            HIYAllAudioActivity.forward(requireActivity(),"投屏音乐")


                        }

                        override fun onDenied(
                            permissions: List<String?>,
                            doNotAskAgain: Boolean
                        ) {

                        }
                    })

        }
        iv_wifi.setOnClickListener {

            // The network checks here gate the permission prompt, so the location dialog is only
            // shown while Wi-Fi is connected.
            if (NetworkUtils.isAvailable(requireActivity())) {
                if (NetworkUtils.isWifiConnected(requireActivity())) {
                XXPermissions.with(requireActivity())
                    .permission("android.permission.ACCESS_FINE_LOCATION")
                    .interceptor( PermissionInterceptor("相关权限说明", "用于获取附近的免费WiFi列表")).request(
                        object : OnPermissionCallback {

                            override fun onGranted(
                                permissions: List<String?>,
                                allGranted: Boolean
                            ) {
                                // searchIp repeats the network checks itself, because the
                                // connection can change while the permission dialog is open.
                                searchIp()
                            }

                            override fun onDenied(
                                permissions: List<String?>,
                                doNotAskAgain: Boolean
                            ) {

                            }
                        })
                } else {
                    showToast("请先连接wifi")
                }
            } else {
                showToast("请先连接wifi")
            }

        }
        ll_search_dev.setOnClickListener {
            // The device screen is not opened directly; goSearch only runs when the ad helper
            // calls back.
            showJiLi()

        }
        // Runs last in setup, once home_container has been bound above.
        loadSimpleAd()
    }
    fun goSearch() {
        HIYDeviceActivity.forward(requireActivity())
    }

    fun showJiLi() {
        //展示激励 成功回调，走正常流程
        ZYMAllAdsUtils.showAdJLTurn(requireActivity(), "") {
            goSearch()
        }
    }

    /**
     * 开始搜索投屏设备并显示搜索动画
     */
    fun searchIp() {
        if (NetworkUtils.isAvailable(requireActivity())) {
            if (NetworkUtils.isWifiConnected(requireActivity())) {
                showToast("开始搜索...")
                if (AppConst.openToupingKG)
                ClingDLNAManager.getInstant().searchDevices();
                // The location permission requested before searchIp is what lets Android report
                // the connected SSID, and without it the name comes back unknown.
                var wifiname = getConnectedWifiName(requireActivity())
                // A null or empty name (also when the system can't tell the network) is skipped.
                // Any other value replaces the label.
                if (!TextUtils.isEmpty(wifiname)) {
                    iv_wifi_name.setText(wifiname)
                }
                // Swaps the idle top panel for the searching panel; the else branches below swap
                // them back when there is no Wi-Fi.
                ll_home_top_one.visibility = View.GONE
                ll_home_top_two.visibility = View.VISIBLE
                ll_search_ing.visibility = View.VISIBLE
                // Turns the indicator through one full turn (0 to 360 degrees) over 4000 ms with
                // no repeat, so it spins once for four seconds and then the end listener hides it,
                // whether or not any device was found.
                val animator = ObjectAnimator.ofFloat(iv_search_ing, "rotation", 0f, 360f)
                animator.duration = 4000
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        ll_search_ing.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                })
                animator.start()
                // Runs right after the search has started, so the list and its observer are ready
                // when results arrive.
                showRecycleView()
            } else {
                showToast("请先连接wifi")
                ll_home_top_one.visibility = View.VISIBLE
                ll_home_top_two.visibility = View.GONE
            }
        } else {
            showToast("请先连接wifi")
            ll_home_top_one.visibility = View.VISIBLE
            ll_home_top_two.visibility = View.GONE
        }

    }

    fun showRecycleView() {
        mAdapter = DeviceAdapter()
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val clingDevice = mAdapter.getItem(position)
            if (AppConst.openToupingKG) {
                // The value returned by connectDevice is stored in AppConst.controlDevice,
                // replacing whatever an earlier tap stored there.
                AppConst.controlDevice = ClingDLNAManager.getInstant().connectDevice(clingDevice, object : OnDeviceControlListener {
                    /**
                     * 设备连接成功
                     */
                    override fun onConnected(device: Device<*, *, *>) {
                        super.onConnected(device)
                        // The toast uses requireActivity, so it relies on the fragment still being
                        // attached when the connection callback arrives.
                        Toast.makeText(requireActivity(), "连接成功", Toast.LENGTH_SHORT).show()
                    }

                    /**
                     * 设备连接断开
                     */
                    override fun onDisconnected(device: Device<*, *, *>) {
                        super.onDisconnected(device)
                        Toast.makeText(requireActivity(), "无法连接: " + device.details.friendlyName, Toast.LENGTH_SHORT).show()
                    }
                })
                // Called as soon as connectDevice returns, without waiting for onConnected or
                // onDisconnected.
                mAdapter.setPlay(position)
            }
        }
        recyclerView.adapter = mAdapter
        // When the flag is off no observer is attached, so the list stays empty even though
        // searchIp still shows the animation.
        if (AppConst.openToupingKG) {
            //监听搜索结果，刷新设备列表
            ClingDLNAManager.getInstant().run {
                // The observer is bound to this fragment's view, and the one that an earlier
                // search registered is removed, so only the current adapter gets the list.
                searchDevices.removeObservers(viewLifecycleOwner)
                searchDevices.observe(viewLifecycleOwner)
                {
                    // Only devices with a non-null device, a non-null type and a type display
                    // string containing "Renderer" are kept. For example, from a MediaRenderer, a
                    // MediaServer and an entry with a null type, only the renderer remains, giving
                    // a list of size 1.
                    val deviceList: MutableList<ClingDevice> = arrayListOf()
                    for (clingDevice in it.toList()) {
                        if (clingDevice.device != null && clingDevice.device.type != null) {
                            if (clingDevice.device.type.displayString != null && clingDevice.device.type.displayString.contains(
                                    "Renderer"
                                )
                            ) {
                                Log.e(
                                    "tttt",
                                    "获取设备数据：${clingDevice.name},设备：${clingDevice.device.type}"
                                )
                                deviceList.add(clingDevice)
                            }

                        }

                    }

                    // The empty-state view follows the filtered count, not the raw search result,
                    // so a search that finds only servers still shows "no data".
                    if (deviceList.size == 0) {
                        no_ll_data.visibility = View.VISIBLE
                    } else {
                        no_ll_data.visibility = View.GONE
                    }
                    Log.e("tttt", "获取设备数：${deviceList.size}")
                    // The whole list is replaced on every update and the adapter is then fully
                    // redrawn, so rows are not merged with the previous result.
                    mAdapter.setList(deviceList)
                    mAdapter.notifyDataSetChanged()
                }
            }
        }


    }

    /**
     * 获取当前连接的wifi名称
     *
     * @param context 上下文
     * @return wifi名称
     */
    fun getConnectedWifiName(context: Context): String? {
        // WIFI_SERVICE is read from the caller's context; searchIp passes the activity.
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        // Android returns the SSID wrapped in double quotes when it decodes as UTF-8, and
        // UNKNOWN_SSID when it can't tell the network: the quotes are dropped, and then no name.
        return wifiInfo.ssid?.removeSurrounding("\"")?.takeIf { it != WifiManager.UNKNOWN_SSID }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * 接收 简单事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onMessageSimple(t: XXLEvent) {
        // Only type 1 reloads the ad into home_container; any other type is ignored. The reload
        // needs initView to have bound that container first.
        if (t.type == 1) {
            loadSimpleAd()
        }
    }

    fun loadSimpleAd() {
        ZYMAllAdsUtils.loadSimpleAll(requireActivity(), "", home_container)
    }

    /**
     * Unregistering here rather than in onDestroyView keeps both subscribers active while the view
     * is torn down, which is why onViewCreated checks isRegistered before registering.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    var initIsFlag =true
    /**
     * 接收 简单事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onMessageSimple(t: ToupingInitEvent) {
    }

}
