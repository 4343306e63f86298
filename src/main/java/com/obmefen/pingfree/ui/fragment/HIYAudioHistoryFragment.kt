/*
 * Shows the audio files that were cast before, which are read from a JSON string stored by
 * UserInfoModel, and lets the user cast one of them again to the chosen DLNA device. Tapping an
 * item's cast button stores that item and its paths in AppConst. It then runs a rewarded ad and an
 * interstitial before showTP sends the URI; if no device is chosen, the device picker opens
 * instead. After a successful cast, saveAudioHistoryData adds the item to the stored JSON unless
 * its path is already there. A type-3 DataFreshEvent reloads both the list and the ad.
 */
package com.obmefen.pingfree.ui.fragment

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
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
import com.obmefen.pingfree.bean.AudioFile
import com.obmefen.pingfree.dialog.DeviceDialogPopup
import com.obmefen.pingfree.event.DataFreshEvent
import com.obmefen.pingfree.ui.adapter.AudioAdapter
import com.obmefen.pingfree.ui.widget.LoadingDiaLog
import com.obmefen.pingfree.utils.AudioUtils
import com.obmefen.pingfree.utils.FileQUtils
import com.obmefen.pingfree.utils.UserInfoModel
import com.obmefen.pingfree.utils.gg.fi.ZYMAllAdsUtils

import java.io.File

import me.shetj.base.ktx.showToast

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HIYAudioHistoryFragment() : Fragment(){

    /**
     * Keeps the last device picker so that showPop does not stack a second one while the first is
     * still showing.
     */
    var InputPopupView: BasePopupView? =null
    lateinit var recyclerView: RecyclerView
    var doDialog: LoadingDiaLog?=null
    /**
     * Rebuilt from storage on each saveAudioHistoryData call; refreshData reads its own local list
     * and never this field.
     */
    var AudioHistorys:ArrayList<AudioFile> = ArrayList<AudioFile>()
    lateinit var no_ll_data: LinearLayout
    /**
     * The container that loadSimpleAd fills.
     */
    lateinit var home_container: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video_history, container, false)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The check is needed because onViewCreated runs again each time the view is recreated,
        // and EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
        initView(view)
    }

    /**
     * Must run before refreshData and loadSimpleAd, because both use the lateinit views assigned
     * here.
     */
    fun initView(view: View) {
        home_container=view.findViewById(R.id.history_container)
        recyclerView = view.findViewById(R.id.recyclerView)
        no_ll_data = view.findViewById(R.id.no_ll_data)

        refreshData()
        loadSimpleAd()
    }

    fun refreshData(){
        var audioHistorys = ArrayList<AudioFile>()
        var audioHistorysData = UserInfoModel.getAudioHistory()
        // A null or empty stored string leaves the list empty, so the no-data layout is shown.
        if (!TextUtils.isEmpty(audioHistorysData)){
            var gson = Gson()
            audioHistorys = gson.fromJson(audioHistorysData, object :
                TypeToken<ArrayList<AudioFile>>() {}.type)
        }
        if (audioHistorys.size>0){
            no_ll_data.visibility=View.GONE
        }else{
            no_ll_data.visibility=View.VISIBLE
        }
        // Each refresh creates a new adapter and layout manager and replaces the previous ones.
        var audioAdapter = AudioAdapter()
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        recyclerView.adapter = audioAdapter
        audioAdapter.isEmptyViewEnable = true
        // Sets the AppConst values that showTP and saveAudioHistoryData read later. For example,
        // the path /sdcard/Music/a.mp3 gives crrentPlayPath /sdcard/Music/a.mp3 and title a.
        // pathCling is the Cling base URL followed by the absolute path resolved from the content
        // URI.
        audioAdapter.addOnItemChildClickListener(R.id.audio_cast) { adapter, viewItem, position ->
            adapter.getItem(position)?.let {
                AppConst.audioHistoryItem=it
                AppConst.pathCling = ClingDLNAManager.getBaseUrl(requireActivity()) + FileQUtils
                    .getFileAbsolutePath(requireActivity(), AudioUtils.getImageContentUri(requireActivity(),File(it.path)))
                AppConst.crrentPlayPath=File(it.path).path
                AppConst.crrentPlayTitle=File(it.path).nameWithoutExtension
                AppConst.pathType=3
                showJiLi()
            }
        }
        audioAdapter.setOnItemClickListener { adapter, view, position ->
            AppConst.openToupingKG
        }
        audioAdapter.submitList(audioHistorys)
    }

    // Rewarded ad first, then an interstitial, then start casting
    fun showJiLi() {
        // showTP is reached only through the interstitial callback, which is itself invoked from
        // the rewarded-ad callback.
        ZYMAllAdsUtils.showAdJLTurn(requireActivity(),"") {
            ZYMAllAdsUtils.showCpNormal(requireActivity(),"") {
                showTP()
            }
        }
    }

    fun showTP() {
        // Without a device, this method only opens the picker and does not retry the cast
        // afterwards, so the user taps cast again.
        if (AppConst.controlDevice==null){
            showToast("请先选择设备")
            showPop()
        }else {
            // Way "1" starts the shared LocalServer and plays its baseUrl plus crrentPlayPath. Way "2"
            // plays the pathCling URL built on click. Any other value sends nothing to the device.
            if (AppConst.crrentTPWay=="1"){
                // The server is started before its baseUrl is used, and the file's absolute path
                // is appended to that baseUrl.
                var localServer = AppConst.getLocalServer(requireActivity())
                localServer.startServer()
                var playUrl = localServer.baseUrl + AppConst.crrentPlayPath
                Log.e("tttt","localServer?.baseUrl:"+playUrl)
                AppConst.controlDevice?.setAVTransportURI(playUrl, AppConst.crrentPlayTitle, ClingPlayType.TYPE_AUDIO,object :
                    ServiceActionCallback<Unit> {

                    override fun onFailure(msg: String) {
                        showToast("投放失败:" + msg)
                    }

                    override fun onSuccess(result: Unit) {
                        showToast("投放成功")
                        // Play is sent only after the device accepts the URI, and history is
                        // written only in this success callback, so a failed cast is never
                        // recorded.
                        AppConst.controlDevice?.play()
                        saveAudioHistoryData()
                    }
                })
            }else  if (AppConst.crrentTPWay=="2"){
                // This way sends a fixed title rather than crrentPlayTitle.
                AppConst.controlDevice?.setAVTransportURI(AppConst.pathCling, "音频", ClingPlayType.TYPE_AUDIO,object :
                    ServiceActionCallback<Unit> {

                    override fun onFailure(msg: String) {
                        showToast("投放失败:" + msg)
                    }

                    override fun onSuccess(result: Unit) {
                        showToast("投放成功")
                        AppConst.controlDevice?.play()
                        saveAudioHistoryData()
                    }
                })
            }
        }
    }

    fun showPop() {
        // Returns early while a picker is on screen, so repeated cast taps without a device open
        // only one picker.
        if (InputPopupView?.isShow == true) {
            return
        }
        // autoDismiss is off, so the popup closes only on back press, an outside touch, or
        // whatever the popup itself does.
        var popup = DeviceDialogPopup(requireActivity())
        InputPopupView = XPopup.Builder(requireActivity())
            .autoOpenSoftInput(false)
            .autoDismiss(false)
            .enableDrag(false)
            .popupPosition(PopupPosition.Bottom)
            .dismissOnBackPressed(true)
            .dismissOnTouchOutside(true)
            .asCustom(popup)
            .show()
    }

    /**
     * Removes duplicates by path. With stored [a.mp3, b.mp3], casting a.mp3 writes nothing, while
     * casting c.mp3 appends it and saves the whole list again. The list on screen does not change
     * until refreshData runs.
     */
    fun saveAudioHistoryData(){
        AudioHistorys =ArrayList<AudioFile>()
        var audioHistoryData = UserInfoModel.getAudioHistory()
        if (!TextUtils.isEmpty(audioHistoryData)){
            var gson = Gson()
            AudioHistorys = gson.fromJson(audioHistoryData, object :
                TypeToken<ArrayList<AudioFile>>() {}.type)
            var hispathList = ArrayList<String>()
            for (audioFile in AudioHistorys){
                hispathList.add(audioFile.path)
            }
            if (!hispathList.contains(AppConst.audioHistoryItem!!.path)){
                AudioHistorys.add(AppConst.audioHistoryItem!!)
                UserInfoModel.setAudioHistory(gson.toJson(AudioHistorys))
            }
        }else{
            // When storage is empty, a one-item list is written, or an empty list if no item is
            // set.
            AppConst.audioHistoryItem?.let { AudioHistorys.add(it) }
            UserInfoModel.setAudioHistory(Gson().toJson(AudioHistorys))
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Delivered on the main thread, so refreshData can update views whichever thread posted the
     * event; event types other than 3 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageSimple(event: DataFreshEvent) {
        if (event.getType() == 3) {
            loadSimpleAd()
            refreshData()
        }
    }

    fun loadSimpleAd() {
        ZYMAllAdsUtils.loadSimpleAll(requireActivity(),"", home_container)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onViewCreated.
        EventBus.getDefault().unregister(this)
    }
}
