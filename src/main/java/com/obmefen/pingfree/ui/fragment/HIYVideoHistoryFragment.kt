/*
 * Lists the videos that were cast before and lets the user cast one again to a DLNA device.
 * refreshData parses the JSON history from UserInfoModel into a VideoAdapter. An item's cast
 * button copies that video into shared AppConst fields, and showJiLi then runs two nested ad calls
 * whose innermost callback calls showTP. showTP reads those fields, and a successful cast appends
 * the video to the same JSON history. EventBus is registered when the view is created, and a
 * DataFreshEvent of type 1 reloads the ad and the list.
 */
package com.obmefen.pingfree.ui.fragment

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.cling.ClingDLNAManager
import com.android.cling.control.ServiceActionCallback
import com.android.cling.entity.ClingPlayType
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupPosition
import com.obmefen.pingfree.AppConst
import com.obmefen.pingfree.R
import com.obmefen.pingfree.bean.JSMVideo
import com.obmefen.pingfree.dialog.DeviceDialogPopup
import com.obmefen.pingfree.event.DataFreshEvent
import com.obmefen.pingfree.ui.adapter.VideoAdapter
import com.obmefen.pingfree.ui.widget.LoadingDiaLog
import com.obmefen.pingfree.utils.FileQUtils
import com.obmefen.pingfree.utils.UserInfoModel
import com.obmefen.pingfree.utils.VideoUtil
import com.obmefen.pingfree.utils.gg.fi.ZYMAllAdsUtils

import java.io.File

import me.shetj.base.ktx.showToast

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HIYVideoHistoryFragment : Fragment() {
    //广告
    lateinit var home_container: FrameLayout
    //刷新保存更新视频列表
    lateinit var recyclerView: RecyclerView
    /**
     * Empty-state layout, shown only when the parsed history has no entries.
     */
    lateinit var no_ll_data: LinearLayout
    /**
     * Working copy that saveVideoHistoryData rebuilds from storage on every call; refreshData
     * keeps its own list.
     */
    var videoHistorys = arrayListOf<JSMVideo>()

    var doDialog: LoadingDiaLog? = null
    /**
     * Holds the last device picker so that showPop opens no second one while it is showing.
     */
    var InputPopupView: BasePopupView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video_history, container, false)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The guard is needed because EventBus throws when an already registered subscriber
        // registers again, which can happen if the view is recreated while this fragment instance
        // lives on.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
        initView(view)
    }
    /**
     * Must run before refreshData, which reads these lateinit views.
     */
    fun initView(view: View){
        home_container = view.findViewById(R.id.history_container)
        recyclerView = view.findViewById(R.id.recyclerView)
        no_ll_data = view.findViewById(R.id.no_ll_data)
        refreshData()
    }
    /**
     * showTP is reached only from the innermost callback, so casting starts only after both ad
     * calls have called back.
     */
    fun showJiLi(){
        ZYMAllAdsUtils.showAdJLTurn(requireActivity(),""){
            ZYMAllAdsUtils.showCpNormal(requireActivity(),""){
                showTP()
            }
        }
    }
    /**
     * Reads the device, way, path and title from AppConst, which the cast button handler sets.
     * With no device it only shows a toast and the picker, so the user must press cast again after
     * choosing one.
     */
    fun showTP(){
        if (AppConst.controlDevice == null){
            showToast("请先选择设备")
            showPop()
        }else{
            // Way "1" serves the file from the shared local HTTP server on port 8192, and the device
            // gets that server's baseUrl followed by the file path. Way "2" sends the prebuilt
            // pathCling. Any other value does nothing.
            if (AppConst.crrentTPWay == "1"){
                val server = AppConst.getLocalServer(requireActivity())
                // The server is started before the device is given the URI, so it can serve the
                // file when the device requests it.
                server.startServer()
                // Plain concatenation with no separator added: for a path such as
                // /sdcard/Movies/clip.mp4, the leading slash of the path joins it to baseUrl.
                val uri = server.baseUrl + AppConst.crrentPlayPath

                AppConst.controlDevice?.setAVTransportURI(uri, AppConst.crrentPlayTitle, ClingPlayType.TYPE_VIDEO, object : ServiceActionCallback<Unit> {
                    override fun onSuccess(result: Unit) {
                        showToast("投放成功")
                        // Play and the history save happen only after the device accepts the URI,
                        // so a failed cast is never recorded.
                        AppConst.controlDevice?.play()
                        saveVideoHistoryData()
                    }
                    override fun onFailure(errorMsg: String) {
                        showToast("投放失败:${errorMsg}")
                    }
                })
            }else if(AppConst.crrentTPWay == "2"){
                // Unlike way "1", the title sent here is a fixed string and not the file name.
                AppConst.controlDevice?.setAVTransportURI(
                    AppConst.pathCling,
                    "视频", ClingPlayType.TYPE_VIDEO, object : ServiceActionCallback<Unit> {
                        override fun onSuccess(result: Unit) {
                            showToast("投放成功")
                            AppConst.controlDevice?.play()
                            saveVideoHistoryData()
                        }

                        override fun onFailure(errorMsg: String) {
                            showToast("投放失败:${errorMsg}")
                        }
                    })
            }
        }
    }
    /**
     * Each call builds a new adapter and layout manager, so listeners are replaced rather than
     * stacked when the list reloads.
     */
    fun refreshData(){
        var videos = arrayListOf<JSMVideo>()
        // A null or empty stored string skips parsing and leaves an empty list, which shows the
        // empty-state layout.
        if (!TextUtils.isEmpty(UserInfoModel.getVideoHistory())) {
            val typeName = object : TypeToken<ArrayList<JSMVideo>>() {}.type
            videos = Gson().fromJson<ArrayList<JSMVideo>>(UserInfoModel.getVideoHistory(),typeName)
        }
        if (videos.size > 0) {
            no_ll_data.visibility = View.GONE
        } else {
            no_ll_data.visibility = View.VISIBLE
        }
        val videoAdapter = VideoAdapter()
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        recyclerView.adapter = videoAdapter
        videoAdapter.addOnItemChildClickListener(R.id.tv_cast) { adapter, _, position ->
            val jsmVideo = adapter.getItem(position)
            if (jsmVideo != null) {
                AppConst.videoHistoryItem = jsmVideo
                // For /sdcard/Movies/clip.mp4, the path stays as given and the title becomes clip.
                AppConst.crrentPlayPath = File(jsmVideo.path).path
                AppConst.crrentPlayTitle = File(jsmVideo.path).nameWithoutExtension
                // Resolves the same file through its content URI to an absolute path and prefixes
                // the Cling base URL; only way "2" uses the result.
                AppConst.pathCling = ClingDLNAManager.getBaseUrl(requireActivity()) + FileQUtils.getFileAbsolutePath(requireActivity(),
                    VideoUtil.getImageContentUri(requireActivity(), File(jsmVideo.path)))
                AppConst.pathType = 1
                showJiLi()
            }
        }
        videoAdapter.setOnItemClickListener { _, _, _ ->
            if (AppConst.openToupingKG){
            }
        }
        videoAdapter.isEmptyViewEnable = true
        videoAdapter.submitList(videos)
    }
    /**
     * Relies on AppConst.videoHistoryItem having been set by the cast button handler. Entries are
     * matched by path, and a video already present is neither moved nor rewritten, so nothing is
     * stored in that case.
     */
    fun saveVideoHistoryData(){
        videoHistorys = arrayListOf()
        if (!TextUtils.isEmpty(UserInfoModel.getVideoHistory())) {
            val gson = Gson()
            val typeName = object : TypeToken<ArrayList<JSMVideo>>() {}.type
            videoHistorys = gson.fromJson(UserInfoModel.getVideoHistory(),typeName)
            var cunzai = false
            for (video in videoHistorys) {
                if (video.path == AppConst.videoHistoryItem!!.path) {
                    cunzai = true
                }
            }
            if (!cunzai) {
                videoHistorys.add(AppConst.videoHistoryItem!!)
                UserInfoModel.setVideoHistory(gson.toJson(videoHistorys))
            }
        } else {
            // First save: stores a one-item list, or an empty JSON array when no item is set.
            if (AppConst.videoHistoryItem != null) {
                videoHistorys.add(AppConst.videoHistoryItem!!)
            }
            UserInfoModel.setVideoHistory(Gson().toJson(videoHistorys))
        }
    }
    fun showPop(){
        if (InputPopupView?.isShow == true) {return}
        val devicePop = DeviceDialogPopup(requireActivity())
        // autoDismiss is off, so the picker closes only on back press or a touch outside it.
        InputPopupView = XPopup.Builder(requireActivity()).
        autoOpenSoftInput(false).autoDismiss(false).enableDrag(false).popupPosition(PopupPosition.Bottom)
            .dismissOnBackPressed(true).dismissOnTouchOutside(true)
            .asCustom(devicePop)
            .show()
    }
    override fun onResume() {
        super.onResume()
    }

    /**
     * MAIN thread mode lets refreshData and the ad load touch views safely on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageSimple(t: DataFreshEvent) {
        // Other event types are ignored.
        if (t.type == 1) {
            loadSimpleAd()
            refreshData()
        }
    }
    fun loadSimpleAd(){
        // The ad is placed into home_container, which initView must have bound first.
        ZYMAllAdsUtils.loadSimpleAll(requireActivity(),"", home_container)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here balances the registration made in onViewCreated.
        EventBus.getDefault().unregister(this)
    }
}
