/*
 * Lists the device's videos in a RecyclerView and lets the user cast one to a DLNA renderer
 * through the cling library, then records each successfully cast video in a JSON history. Tapping
 * an item's cast button writes the chosen video into shared AppConst fields, runs two
 * ZYMAllAdsUtils calls in sequence, and only then reaches showTP, which reads those fields back.
 * So the click handler must fill AppConst before showTP runs. showTP picks the stream URL from
 * AppConst.crrentTPWay and, on success, starts playback and calls saveVideoHistoryData. If no
 * device is selected yet, the device picker popup opens instead.
 */
package com.obmefen.pingfree.ui.activity

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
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
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupPosition
import com.obmefen.pingfree.AppConst
import com.obmefen.pingfree.R
import com.obmefen.pingfree.bean.JSMVideo
import com.obmefen.pingfree.dialog.DeviceDialogPopup
import com.obmefen.pingfree.event.ClingEvent
import com.obmefen.pingfree.ui.adapter.VideoAdapter
import com.obmefen.pingfree.ui.widget.LoadingDiaLog
import com.obmefen.pingfree.utils.FileQUtils
import com.obmefen.pingfree.utils.UserInfoModel
import com.obmefen.pingfree.utils.VideoUtil
import com.obmefen.pingfree.utils.gg.fi.ZYMAllAdsUtils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

import me.shetj.base.ktx.showToast

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HIYAllVideoActivity: AppCompatActivity() {
    private lateinit var backImageView: Toolbar
    private lateinit var title_name: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var no_ll_data: LinearLayout
    private lateinit var history_container:FrameLayout
    var title=""

    /**
     * Holds the device picker popup so showPop can tell whether one is already on screen.
     */
    private var InputPopupView: BasePopupView? = null

    fun setInputPopupView(popupView: BasePopupView?) {
        InputPopupView = popupView
    }
    fun getInputPopupView(): BasePopupView? {
        return InputPopupView
    }
    var TAG = "AllVideoActivity"
    var doDialog: LoadingDiaLog?=null
    /**
     * Replaced on every saveVideoHistoryData call, so it only mirrors the stored history as of the
     * last successful cast.
     */
    var videoHistorys = ArrayList<JSMVideo>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so ClingEvent posts reach this activity
        // only while it exists.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_video_list)
        ImmersionBar.with(this).transparentStatusBar().init()
        // Filled by the extra that forward puts under the same "title" key.
        title=intent?.getStringExtra("title").toString()

        initView()
        initOnclickSetting()
    }

    fun loadSimpleAd() {
        ZYMAllAdsUtils.loadSimpleAll(this,"",history_container)
    }
    /**
     * Each step runs in the complete callback of the one before it, so showTP runs only after both
     * ad calls report completion.
     */
    fun showJiLi(){
        ZYMAllAdsUtils.showAdJLTurn(this,"",
            complete = {
                ZYMAllAdsUtils.showCpNormal(this,"",  complete = {
                    showTP()
                })
            }
        )
    }
    /**
     * Called after the ad chain, so it relies on the AppConst path, title and history item set by
     * the cast-button click.
     */
    fun showTP(){
        if(AppConst.controlDevice==null){
            showToast("请先选择设备")
            showPop()
            return
        }
        // Way "1" serves the file from an in-app local server. Way "2" uses the pathCling URL
        // built at click time. For any other value nothing is sent and no toast appears.
        if(AppConst.crrentTPWay=="1"){
            val localServer = AppConst.getLocalServer(this)
            localServer.startServer()
            // The renderer fetches the video from this URL: the server's baseUrl followed directly
            // by the video's file path.
            val url = localServer.baseUrl + AppConst.crrentPlayPath
            Log.e("tttt","localServer?.baseUrl:"+url)
            AppConst.controlDevice?.setAVTransportURI(url, AppConst.crrentPlayTitle,  ClingPlayType.TYPE_VIDEO,object : ServiceActionCallback<Unit> {
                override fun onSuccess(result: Unit) {
                    showToast("投放成功")
                    AppConst.controlDevice?.play()
                    // History is written only after the renderer accepts the URI, so a failed cast
                    // leaves the history unchanged.
                    saveVideoHistoryData()
                }

                override fun onFailure(msg: String) {
                    showToast("投放失败:"+msg)
                }
            })
        }else if(AppConst.crrentTPWay=="2"){
            AppConst.controlDevice?.setAVTransportURI(AppConst.pathCling, "视频",  ClingPlayType.TYPE_VIDEO,object : ServiceActionCallback<Unit> {
                override fun onSuccess(result: Unit) {
                    showToast("投放成功")
                    AppConst.controlDevice?.play()
                    saveVideoHistoryData()
                }

                override fun onFailure(msg: String) {
                    showToast("投放失败:"+msg)
                }
            })
        }
    }
    fun initView(){
        // The same list decides whether the empty-state layout shows and feeds the adapter through
        // submitList below.
        var item = VideoUtil.getAllVideos(this@HIYAllVideoActivity)
            no_ll_data=findViewById<LinearLayout>(R.id.no_ll_data)
            history_container=findViewById<FrameLayout>(R.id.history_container)
            if(item.size>0){
                no_ll_data.visibility=View.GONE
            }else{
                no_ll_data.visibility=View.VISIBLE
            }
            backImageView = findViewById(R.id.toolbar_result)
            title_name = findViewById(R.id.title_name)
            recyclerView = findViewById(R.id.recyclerView)
            title_name.text=title
        var itemVideoAdapter =
            VideoAdapter()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = itemVideoAdapter
        itemVideoAdapter.addOnItemChildClickListener(R.id.tv_cast){
                adapter,view,pos->
            var item = adapter.getItem(pos)
            if(item!=null){
                // Stores the tapped video for saveVideoHistoryData and showTP to read later; all
                // three run on the same shared AppConst state.
                AppConst.videoHistoryItem=item
                AppConst.crrentPlayPath =File(item.path).path
                AppConst.crrentPlayTitle=File(item.path).nameWithoutExtension
                // Built from ClingDLNAManager's base URL plus the absolute path resolved from the
                // file's content Uri; showTP only uses it when crrentTPWay is "2".
                AppConst.pathCling= ClingDLNAManager.getBaseUrl(this) + FileQUtils.getFileAbsolutePath(
                    this,
                    VideoUtil.getImageContentUri(
                        this,
                        File(item.path)
                    )
                )
                AppConst.pathType=1
            }
                // Runs even when getItem returns null, in which case the AppConst fields keep
                // whatever the previous tap set.
                showJiLi()
        }
        itemVideoAdapter.setOnItemClickListener{
                adapter,view,pos->
            AppConst.openToupingKG
        }
        itemVideoAdapter.isEmptyViewEnable = true
        itemVideoAdapter.submitList(item)
        loadSimpleAd()
        ZYMAllAdsUtils.showCpNormal(this)
    }

    /**
     * Adds the current item to the JSON list in UserInfoModel unless an entry with the same path
     * is already stored.
     */
    fun saveVideoHistoryData() {
        videoHistorys=ArrayList()
        val history= UserInfoModel.getVideoHistory()
        if(!TextUtils.isEmpty(history)){
            val gson= Gson()
            // Gson rebuilds the list from the stored JSON; the TypeToken keeps the element type
            // JSMVideo so the items can be read by path.
            videoHistorys= gson.fromJson(history,object : TypeToken<ArrayList<JSMVideo>?>() {}.type)
            var re=false
            videoHistorys.forEach {
                if(it.path == AppConst.videoHistoryItem.path){
                    re=true
                }
            }
            // Example: stored [a.mp4, b.mp4]. Casting a.mp4 sets re and writes nothing; casting
            // c.mp4 appends it and saves three entries.
            if(!re){
                videoHistorys.add(AppConst.videoHistoryItem)
                UserInfoModel.setVideoHistory(gson.toJson(videoHistorys))
            }
        }else{
            // With no stored history and a null item, this still saves an empty JSON array.
            if(AppConst.videoHistoryItem!=null){
                videoHistorys.add(AppConst.videoHistoryItem)
            }
            UserInfoModel.setVideoHistory(Gson().toJson(videoHistorys))
        }
    }
    //获取路径
    fun getContentUriFromFilePath(context: Context, filePath: String): Uri? {
        val contentResolver = context.contentResolver
        val MEDIA_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // Looks the path up in the MediaStore images table by its DATA column. The result has the
        // form EXTERNAL_CONTENT_URI/<_ID>, for example ".../42" for row 42, or null when no row
        // matches.
        val cursor = contentResolver.query(
            MEDIA_CONTENT_URI,
            arrayOf(MediaStore.Images.Media._ID),
            MediaStore.Images.Media.DATA + "=? ",
            arrayOf(filePath), null
        )
        var uri: Uri? = null
        if (cursor!!.moveToFirst()) {
            val fullRowCursor: Cursor? = contentResolver.query(
                MEDIA_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + "=? ",
                arrayOf(filePath), null
            )
            fullRowCursor!!.moveToFirst()
            fullRowCursor.close()
            // the first cursor is positioned on the row and holds _ID in column 0
            uri = Uri.parse(MEDIA_CONTENT_URI.toString() + "/" + cursor.getLong(0))
        }
        cursor.close()
        return uri
    }


    /**
     * Any IOException is printed and swallowed, so callers get no signal of failure, and a partly
     * written destination file can remain.
     */
    fun copyVideoToPrivateStorage(
        sourcePath: String?,
        destinationPath: String?
    ) {
        try {
            val sourceFile = File(sourcePath)
            val destinationFile = File(destinationPath)
            FileInputStream(sourceFile).use { fileInputStream ->
                FileOutputStream(destinationFile).use { fileOutputStream ->
                    val buffer = ByteArray(1024)
                    var bytesRead: Int
                    // Copies in 1 KB chunks until read returns -1 at end of stream. A 2500-byte
                    // file takes writes of 1024, 1024 and 452 bytes.
                    while (fileInputStream.read(buffer).also { bytesRead = it } > 0) {
                        fileOutputStream.write(buffer, 0, bytesRead)
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun showPop() {
        // Stops a second tap from stacking another device popup on top of one that is still
        // showing.
        if (InputPopupView?.isShow == true) return
        // 创建弹窗
        val popupView: DeviceDialogPopup = DeviceDialogPopup(this)
        val builder = XPopup.Builder(this).apply {
            autoOpenSoftInput(false)
            // The popup does not close itself after an action; it closes on back press or a touch
            // outside.
            autoDismiss(false)
            enableDrag(false)
            popupPosition(PopupPosition.Bottom)
            dismissOnBackPressed(true)
            dismissOnTouchOutside(true)
        }
        InputPopupView = builder.asCustom(popupView).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    fun initOnclickSetting() {
        backImageView.setOnClickListener { finish() }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageClingEvent(clingEvent: ClingEvent) {
    }
    companion object {
        /**
         * Launches the activity with the title that onCreate reads back under the same "title"
         * key.
         */
        fun forward(context: Context, title: String) {
            val intent = Intent(context, HIYAllVideoActivity::class.java)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }
}
