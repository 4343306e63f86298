/*
 * Lists every image returned by PhotoGalleryUtils in a RecyclerView and casts a chosen one to the
 * device held in AppConst.controlDevice. Tapping an item's cast view stores its paths and title in
 * AppConst. It then runs two ZYMAllAdsUtils callbacks, and the inner one calls showTP. showTP
 * sends either a LocalServer URL or AppConst.pathCling to the device. After a successful send, the
 * item is appended to a JSON history list kept in UserInfoModel.
 */
package com.obmefen.pingfree.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.cling.ClingDLNAManager
import com.android.cling.control.ServiceActionCallback
import com.android.cling.entity.ClingPlayType
import com.chad.library.adapter4.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.obmefen.pingfree.AppConst
import com.obmefen.pingfree.R
import com.obmefen.pingfree.bean.PhotoBena
import com.obmefen.pingfree.dialog.DeviceDialogPopup
import com.obmefen.pingfree.event.ToupingInitEvent
import com.obmefen.pingfree.ui.adapter.ImageAdapter
import com.obmefen.pingfree.ui.widget.LoadingDiaLog
import com.obmefen.pingfree.utils.FileQUtils
import com.obmefen.pingfree.utils.PhotoGalleryUtils
import com.obmefen.pingfree.utils.UserInfoModel
import com.obmefen.pingfree.utils.gg.fi.ZYMAllAdsUtils

import java.io.File
import java.util.ArrayList

import me.shetj.base.ktx.showToast

import org.greenrobot.eventbus.EventBus

/**
 * Opened through forward, which puts the "title" extra that onCreate reads into the toolbar text.
 */
class HIYAllImageActivity:AppCompatActivity() {

    private lateinit var backImageView: Toolbar
    private lateinit var recyclerView: RecyclerView
    private lateinit var title_name: TextView

    @JvmField
    var title = ""
    private var doDialog: LoadingDiaLog? = null
    var TAG = "AllVideoActivity"
    lateinit var history_container : FrameLayout
    lateinit var no_ll_data :LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_list)
        ImmersionBar.with(this).transparentStatusBar().init()
        // getStringExtra returns null when the extra is missing, and Kotlin's toString on null
        // yields the text "null", so title is never null.
        title = intent.getStringExtra("title").toString()
        initView()
        // Must run after initView, because backImageView is a lateinit field that is only assigned
        // there.
        initOnclickSetting()
    }

    fun loadSimpleAd() {
        ZYMAllAdsUtils.loadSimpleAll(this, "", history_container)
    }

    var InputPopupView: BasePopupView? = null

    /**
     * The callbacks are nested, so showTP runs only after showAdJLTurn calls back and then
     * showCpNormal calls back in turn.
     */
    fun showJiLi() {
        ZYMAllAdsUtils.showAdJLTurn(this, ""){
            ZYMAllAdsUtils.showCpNormal(this,""){
                showTP()
            }
        }
    }


    /**
     * Replaced on every saveImageHistoryData call, so it only mirrors the last history read or
     * write.
     */
    private var ImageHistorys: ArrayList<PhotoBena> = ArrayList()


    fun showTP() {
        val controlDevice = AppConst.controlDevice
        // With no device chosen, posts ToupingInitEvent(true) and opens the device popup instead
        // of casting; the user must tap cast again after choosing.
        if(controlDevice ==null){
            "请先选择设备".showToast()
            EventBus.getDefault().post(ToupingInitEvent(true))
            showPop()
            return
        }
        // "1" serves the local file through the shared LocalServer started here, "2" sends the
        // prebuilt pathCling URL; any other value casts nothing.
        if(AppConst.crrentTPWay == "1"){
            // Way "1" reads AppConst.crrentPlayPath, which the cast-click handler sets to the
            // item's file path; for example, base URL plus "/sdcard/a.jpg".
            val localServer = AppConst.getLocalServer(this)
            localServer.startServer()
            val url = localServer.baseUrl + AppConst.crrentPlayPath
            Log.e("tttt", "localServer?.baseUrl:$url")
            controlDevice.setAVTransportURI(
                url,
                AppConst.crrentPlayTitle,
                ClingPlayType.TYPE_IMAGE,
                object : ServiceActionCallback<Unit> {
                    override fun onSuccess(result: Unit) {
                        "投放成功".showToast()
                        // Playback is started only after the URI is accepted, and history is
                        // written only on success, so a failed cast is never recorded.
                        AppConst.controlDevice?.play()
                        saveImageHistoryData()
                    }

                    override fun onFailure(msg: String) {
                        "投放失败:$msg".showToast()
                    }
                }
            )
        }else if(AppConst.crrentTPWay == "2"){
            // Way "2" uses pathCling, which the cast-click handler builds from
            // ClingDLNAManager.getBaseUrl plus the file path resolved through its content URI.
            controlDevice.setAVTransportURI(
                AppConst.pathCling,
                "图片",
                ClingPlayType.TYPE_IMAGE,
                object : ServiceActionCallback<Unit> {
                    override fun onSuccess(result: Unit) {
                        "投放成功".showToast()
                        AppConst.controlDevice?.play()
                        saveImageHistoryData()
                    }

                    override fun onFailure(msg: String) {
                        "投放失败:$msg".showToast()
                    }
                }
            )
        }
    }

    fun initView() {
        var images = PhotoGalleryUtils.getAllShownImages(this)
        no_ll_data = findViewById(R.id.no_ll_data)
        // history_container must be found before loadSimpleAd runs below, because that lateinit
        // field would throw if it were read unassigned.
        history_container = findViewById(R.id.history_container)

        // Shows the no-data layout only when the gallery query returns zero images.
        if (images.size >0){
            no_ll_data.visibility = View.GONE
        }else{
            no_ll_data.visibility = View.VISIBLE
        }
        loadSimpleAd()
        backImageView = findViewById(R.id.toolbar_result)
        title_name = findViewById(R.id.title_name)
        recyclerView = findViewById(R.id.recyclerView)
        title_name.text = title
        val mAdapter = ImageAdapter()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter


        mAdapter.addOnItemChildClickListener(R.id.cast, BaseQuickAdapter.OnItemChildClickListener<PhotoBena> { adapter, view, position ->
            val item = adapter.getItem(position)
            if (item!=null){
                // These AppConst values are shared state that showTP and saveImageHistoryData read
                // later, so they must be set before showJiLi runs.
                AppConst.imageHistoryItem = item
                AppConst.pathCling = ClingDLNAManager.getBaseUrl(this) + FileQUtils.getFileAbsolutePath(
                    this,
                    PhotoGalleryUtils.getImageContentUri(this, File(item.path))
                )
                AppConst.crrentPlayPath = File(item.path).path
                AppConst.crrentPlayTitle = File(item.path).nameWithoutExtension
                Log.e("tttt", "图片路径："+AppConst.pathCling);
                AppConst.pathType = 2;
                showJiLi()
            }else{
                "数据有误".showToast()
            }
        })

        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener<PhotoBena> {
            override fun onClick(adapter: BaseQuickAdapter<PhotoBena, *>, view: View, position: Int) {
               AppConst.openToupingKG
            }
        })

        mAdapter.isEmptyViewEnable = true
        mAdapter.submitList(images)

        ZYMAllAdsUtils.showCpNormal(this)
    }


    fun showPop() {
        // Returns early while the popup is still showing, so repeated failed casts do not stack
        // dialogs.
        if (null != InputPopupView && InputPopupView!!.isShow) return
        val popupView = DeviceDialogPopup(this)
        InputPopupView = XPopup.Builder(this)
            .autoOpenSoftInput(false)
            .autoDismiss(false)
            .enableDrag(false)
            .dismissOnBackPressed(true)
            .dismissOnTouchOutside(true)
            .asCustom(popupView)
            .show()
    }

    fun initOnclickSetting() {
        backImageView.setOnClickListener {
                finish()
        }
    }

    /**
     * Reads the saved JSON, adds AppConst.imageHistoryItem if its path is new, and writes the list
     * back.
     */
    fun saveImageHistoryData() {
        ImageHistorys = ArrayList<PhotoBena>()
        val history = UserInfoModel.getImageHistory()
        var ishave = false
        if (!TextUtils.isEmpty(history)) {//历史记录有数据
            val gson = Gson()
            ImageHistorys = gson.fromJson(
                history,
                object : TypeToken<ArrayList<PhotoBena?>?>() {}.type
            )

            // Matching is by path only; with the history [a.jpg], casting a.jpg sets ishave and
            // nothing is written, while casting b.jpg saves [a.jpg, b.jpg].
            for (item in ImageHistorys) {
                if (item.path == AppConst.imageHistoryItem!!.path) {
                    ishave = true
                }
            }

            if (!ishave) {
                ImageHistorys.add(AppConst.imageHistoryItem!!)
                UserInfoModel.setImageHistory(gson.toJson(ImageHistorys))
            }
        } else {
            // With no saved history, an empty list is still written when imageHistoryItem is null,
            // so the stored value becomes "[]".
            if (AppConst.imageHistoryItem != null) {
                ImageHistorys.add(AppConst.imageHistoryItem!!)
            }
            UserInfoModel.setImageHistory(Gson().toJson(ImageHistorys))
        }
    }

    companion object {
        /**
         * Accepts any Context and starts the activity without extra flags.
         */
        fun forward(context: Context, title: String) {
            val intent = Intent(context, HIYAllImageActivity::class.java)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }
}
