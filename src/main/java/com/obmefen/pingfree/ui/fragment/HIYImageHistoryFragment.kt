/*
 * Lists the image history saved by UserInfoModel and casts a chosen image to a DLNA device.
 * refreshData parses the stored JSON into PhotoBena items for an ImageAdapter, and a tap on an
 * item's cast button stores that item and its paths in shared AppConst fields. Control then passes
 * through showJiLi's two ad callbacks into showTP, which sends the URI to AppConst.controlDevice.
 * Only a successful send plays the image and appends it to the stored history. The fragment
 * listens on EventBus from onViewCreated to onDestroy, and DataFreshEvent type 2 rebuilds both the
 * ad slot and the list.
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
import com.obmefen.pingfree.bean.PhotoBena
import com.obmefen.pingfree.dialog.DeviceDialogPopup
import com.obmefen.pingfree.event.DataFreshEvent
import com.obmefen.pingfree.ui.adapter.ImageAdapter
import com.obmefen.pingfree.ui.widget.LoadingDiaLog
import com.obmefen.pingfree.utils.FileQUtils
import com.obmefen.pingfree.utils.PhotoGalleryUtils
import com.obmefen.pingfree.utils.UserInfoModel
import com.obmefen.pingfree.utils.gg.fi.ZYMAllAdsUtils

import java.io.File

import me.shetj.base.ktx.showToast

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HIYImageHistoryFragment : Fragment() {
    /**
     * These views are lateinit and set in initView, so refreshData or loadSimpleAd called before
     * initView throws.
     */
    lateinit var home_container: FrameLayout
    lateinit var recyclerView: RecyclerView
    lateinit var no_ll_data: LinearLayout
    /**
     * Only saveImageHistoryData writes this, and it replaces the list with a fresh copy from
     * storage on each call.
     */
    var ImageHistorys = ArrayList<PhotoBena>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video_history, container, false)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The check keeps a recreated view from registering the same instance twice, since
        // EventBus throws on a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initView(view)
    }

    fun initView(view: View) {
        home_container = view.findViewById(R.id.history_container)
        recyclerView = view.findViewById(R.id.recyclerView)
        no_ll_data = view.findViewById(R.id.no_ll_data)
        refreshData()
        loadSimpleAd()
    }

    fun refreshData(){
        // With a missing or empty stored string the list stays empty, so the placeholder shows and
        // the adapter receives an empty list.
        var db_list = ArrayList<PhotoBena>()
        var strimagehistoryList = UserInfoModel.getImageHistory()
        if (!TextUtils.isEmpty(strimagehistoryList)){
            db_list = Gson().fromJson(strimagehistoryList,object :TypeToken<ArrayList<PhotoBena>>(){}.type)
        }
        if (db_list.size > 0){
            no_ll_data.visibility = View.GONE
        }else{
            no_ll_data.visibility = View.VISIBLE
        }
        // Each refresh builds a new adapter and layout manager, so the listeners below are
        // attached again along with it.
        val mAdapter = ImageAdapter()
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        recyclerView.adapter = mAdapter
        mAdapter.addOnItemChildClickListener(R.id.cast) { adapter, view, position ->
            val item = adapter.getItem(position)
            if (item != null) {
                // showTP and saveImageHistoryData read these AppConst fields later, after the ad
                // callbacks, so they must be set before showJiLi.
                AppConst.imageHistoryItem = item
                // pathCling is used only by way "2". Way "1" appends crrentPlayPath to the local
                // server's base URL instead. For example, /sdcard/a.jpg gives that base URL plus
                // "/sdcard/a.jpg" and the title "a".
                AppConst.pathCling = ClingDLNAManager.getBaseUrl(requireActivity()) + FileQUtils.getFileAbsolutePath(requireActivity(),
                    PhotoGalleryUtils.getImageContentUri(requireActivity(),File(item.path)))
                AppConst.crrentPlayPath = File(item.path).path
                AppConst.crrentPlayTitle = File(item.path).nameWithoutExtension
                Log.e("tttt","图片路径："+AppConst.pathCling)
                AppConst.pathType = 2
                showJiLi()
            } else {
                showToast("数据有误")
            }
        }
        mAdapter.setOnItemClickListener { _, _, _ ->
            AppConst.openToupingKG
        }
        mAdapter.isEmptyViewEnable = true
        mAdapter.submitList(db_list)
    }

    //激励
    fun showJiLi(){
        // The cast runs only inside the showCpNormal callback, which is itself nested in the
        // showAdJLTurn callback. If either callback never fires, nothing is sent.
        ZYMAllAdsUtils.showAdJLTurn(requireActivity(),""){
            ZYMAllAdsUtils.showCpNormal(requireActivity(),""){
                showTP()
            }
        }
    }

    //执行投屏
    fun showTP(){
        // Without a device the picker popup opens instead, and the cast is not retried after a
        // device is chosen.
        if (AppConst.controlDevice == null){
            showToast("请先选择设备")
            showPop()
        }else{
            // Way "1" serves crrentPlayPath from the shared LocalServer, and way "2" sends the
            // prebuilt pathCling. Any other value does nothing.
            if (AppConst.crrentTPWay == "1"){
                val localServer = AppConst.getLocalServer(requireActivity())
                // startServer runs on every cast in this mode, before the URL is built from the
                // server's baseUrl.
                localServer.startServer()
                val url = localServer.baseUrl + AppConst.crrentPlayPath
                Log.e("tttt", "localServer?.baseUrl:" + url)
                AppConst.controlDevice?.setAVTransportURI(url, AppConst.crrentPlayTitle, ClingPlayType.TYPE_IMAGE, object : ServiceActionCallback<Unit> {
                    override fun onSuccess(result: Unit) {
                        showToast("投放成功")
                        // play is requested only after the device accepts the URI, and the history
                        // is saved after that, so failed casts are never recorded.
                        AppConst.controlDevice?.play()
                        saveImageHistoryData()
                    }
                    override fun onFailure(msg: String) {
                        showToast("投放失败:"+msg)
                    }
                })
            }else if (AppConst.crrentTPWay == "2"){
                // A null pathCling is sent as an empty string.
                AppConst.controlDevice?.setAVTransportURI(AppConst.pathCling?:"", "图片", ClingPlayType.TYPE_IMAGE, object : ServiceActionCallback<Unit> {
                    override fun onSuccess(result: Unit) {
                        showToast("投放成功")
                        AppConst.controlDevice?.play()
                        saveImageHistoryData()
                    }
                    override fun onFailure(msg: String) {
                        showToast("投放失败:"+msg)
                    }
                })
            }
        }
    }

    var InputPopupView : BasePopupView?= null
    fun showPop() {
        // Returning while the popup is showing keeps a second device picker from stacking on top
        // of it.
        if (InputPopupView?.isShow == true)return
           InputPopupView = XPopup.Builder(requireActivity())
            .autoOpenSoftInput(false)
            .autoDismiss(false)
            .enableDrag(false)
            .popupPosition(PopupPosition.Bottom)
            .dismissOnBackPressed(true)
            .dismissOnTouchOutside(true).asCustom(DeviceDialogPopup(requireActivity())).show()
    }

    //保存图片历史记录
    fun saveImageHistoryData(){
        // The list is reloaded from storage on each call, so the new item is merged with what is
        // saved and not with stale memory.
        ImageHistorys = ArrayList<PhotoBena>()
        val db_ImageHistory = UserInfoModel.getImageHistory()
        if (!TextUtils.isEmpty(db_ImageHistory)){
            val gson = Gson()
            ImageHistorys = gson.fromJson(db_ImageHistory,object :TypeToken<ArrayList<PhotoBena>>(){}.type)
            var isHave = false
            // Items match by path alone, so casting the same file again leaves the stored list
            // unchanged.
            for (photo in ImageHistorys){
                if (photo.path == AppConst.imageHistoryItem?.path){
                    isHave = true
                }
            }
            if (!isHave){
                // New items go at the end, so the stored list runs from oldest to newest cast.
                ImageHistorys.add(AppConst.imageHistoryItem!!)
                UserInfoModel.setImageHistory(gson.toJson(ImageHistorys))
            }
        }else{
            // With nothing stored yet, the list holds only this item. If imageHistoryItem is null,
            // an empty JSON array is written.
            AppConst.imageHistoryItem?.let { ImageHistorys.add(it) }
            UserInfoModel.setImageHistory(Gson().toJson(ImageHistorys))
        }
    }

    override fun onResume() {
        super.onResume()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageSimple(t: DataFreshEvent) {
        // Only type 2 is handled here: the ad slot reloads first, then the list is rebuilt from
        // storage.
        if (t.type == 2){
            loadSimpleAd()
            refreshData()
        }
    }

    fun loadSimpleAd(){
        ZYMAllAdsUtils.loadSimpleAll(requireActivity(),"",home_container)
    }


    var doDialog: LoadingDiaLog? = null

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the registration in onViewCreated.
        EventBus.getDefault().unregister(this)
    }
}
