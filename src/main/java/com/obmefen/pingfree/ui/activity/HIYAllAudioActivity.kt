/*
 * Lists the device's audio files and casts a tapped file to a DLNA renderer. Tapping an item's
 * cast button stores the file's URLs, path and title in AppConst. It then calls showAdJLTurn,
 * whose callback calls showCpNormal with showTP. showTP picks a route from AppConst.crrentTPWay:
 * mode 1 serves the file through a local server, and mode 2 sends the Cling URL built at tap time.
 * A successful cast starts playback and appends the file to the JSON history in UserInfoModel,
 * skipping paths already stored.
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
import com.lxj.xpopup.enums.PopupPosition
import com.obmefen.pingfree.AppConst
import com.obmefen.pingfree.R
import com.obmefen.pingfree.bean.AudioFile
import com.obmefen.pingfree.dialog.DeviceDialogPopup
import com.obmefen.pingfree.ui.adapter.AudioAdapter
import com.obmefen.pingfree.ui.widget.LoadingDiaLog
import com.obmefen.pingfree.utils.AudioUtils
import com.obmefen.pingfree.utils.FileQUtils
import com.obmefen.pingfree.utils.UserInfoModel
import com.obmefen.pingfree.utils.gg.fi.ZYMAllAdsUtils
import me.shetj.base.ktx.showToast
import java.io.File

/**
 * @获取全部音频
 */
class HIYAllAudioActivity : AppCompatActivity() {

    private lateinit var backImageView: Toolbar
    private lateinit var recyclerView: RecyclerView
    private lateinit var title_name: TextView

    /**
     * Kept so that showPop can tell whether the device picker is already on screen.
     */
    var InputPopupView: BasePopupView? = null
    private var title: String = ""

    private var doDialog: LoadingDiaLog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_list)
        ImmersionBar.with(this).transparentStatusBar().init()
        title = "${intent.getStringExtra("title")}"
        initView()
        // initOnclickSetting must run after initView, because backImageView is a lateinit assigned
        // there.
        initOnclickSetting()
    }

    /**
     * Assigned in initView before loadSimpleAd uses history_container as the ad host.
     */
    lateinit var no_ll_data: LinearLayout
    lateinit var history_container: FrameLayout

    fun loadSimpleAd() {
        ZYMAllAdsUtils.loadSimpleAll(this, "", history_container)
    }

    fun initView() {
        // The empty-state layout is set from this list once, at creation. An empty list shows
        // no_ll_data.
        var datas = AudioUtils.getAllAudioFiles(this)
        no_ll_data = findViewById(R.id.no_ll_data)
        history_container = findViewById(R.id.history_container)
        if (datas.size > 0){
            no_ll_data.visibility = View.GONE
        }else{
            no_ll_data.visibility = View.VISIBLE
        }
        // Needs history_container assigned above. Calling it earlier would throw
        // UninitializedPropertyAccessException.
        loadSimpleAd()

        backImageView = findViewById(R.id.toolbar_result)
        title_name = findViewById(R.id.title_name)
        recyclerView = findViewById(R.id.recyclerView)

        title_name.text = title
        val adapter = AudioAdapter()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        adapter.isEmptyViewEnable = true
        // Only the audio_cast child view starts the cast chain.
        adapter.addOnItemChildClickListener(R.id.audio_cast) { baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int ->
            var item = baseQuickAdapter.getItem(i);
            if (item is AudioFile) {
                // Saved for saveAudioHistoryData, which appends this item after a successful cast.
                AppConst.audioHistoryItem = item
                // Mode 2 route: the Cling base URL followed by the file's absolute path, resolved
                // through a content URI.
                AppConst.pathCling =
                    ClingDLNAManager.getBaseUrl(this) + FileQUtils.getFileAbsolutePath(
                        this,
                        AudioUtils.getImageContentUri(
                            this@HIYAllAudioActivity,
                            File(item.path)
                        )
                    )
                // Mode 1 route: showTP appends this raw path to the local server's baseUrl. The
                // title is the file name without its extension, so /music/a.mp3 gives a.
                AppConst.crrentPlayPath = File(item.path).path
                AppConst.crrentPlayTitle = File(item.path).nameWithoutExtension
                AppConst.pathType = 3
                // The cast waits for the ad calls. showTP is handed on as the callback of the
                // second one.
                showJiLi();
            }
        }
        adapter.setOnItemClickListener { adapter, view, position ->
            AppConst.openToupingKG
        }
        adapter.submitList(datas)
        showAdCp3()
    }

    companion object {
        /**
         * Callers pass the text for the toolbar title, which onCreate reads back under the key
         * title.
         */
        fun forward(context: Context, title: String) {
            var intent = Intent(context, HIYAllAudioActivity::class.java)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }


    /**
     * Rebuilt from the stored JSON on every save, so its contents only mirror storage after
     * saveAudioHistoryData runs.
     */
    var AudioHistorys: ArrayList<AudioFile> = ArrayList<AudioFile>()
    /**
     * Reads the stored JSON list, adds AppConst.audioHistoryItem if no entry has the same path,
     * and writes the list back. A duplicate leaves storage untouched.
     */
    fun saveAudioHistoryData() {
        AudioHistorys = ArrayList<AudioFile>()
        var AudioHistory = UserInfoModel.getAudioHistory()
        if (!TextUtils.isEmpty(AudioHistory)) {
            var gson = Gson()
            AudioHistorys = gson.fromJson(
                AudioHistory,
                object : TypeToken<ArrayList<AudioFile>?>() {}.type
            )
            var isHave = false
            // A linear scan by path. With stored paths a and b, casting b again sets isHave, and
            // nothing is written.
            for (item in AudioHistorys) {//列表中已存在则不重复添加
                if (item.path == AppConst.audioHistoryItem.path) {
                    isHave = true;
                }
            }
            if (!isHave) {
                AudioHistorys.add(AppConst.audioHistoryItem)
                UserInfoModel.setAudioHistory(gson.toJson(AudioHistorys))
            }
        } else {
            if (AppConst.audioHistoryItem != null) {
                AudioHistorys.add(AppConst.audioHistoryItem)
            }
            UserInfoModel.setAudioHistory(Gson().toJson(AudioHistorys))
        }
    }


    /**
     * Casting begins only when showCpNormal invokes showTP. Nothing else in this chain calls it.
     */
    fun showJiLi() {
        ZYMAllAdsUtils.showAdJLTurn(this, "") {
            ZYMAllAdsUtils.showCpNormal(this, "", ::showTP)
        }
    }

    /**
     * With a device set, any crrentTPWay value other than 1 or 2 does nothing.
     */
    fun showTP() {
        // With no device, it prompts and opens the picker. Nothing here retries the cast
        // afterwards, so the user has to tap cast again.
        if (AppConst.controlDevice == null) {
            showToast("请先选择设备")
            showPop()
        } else if (AppConst.crrentTPWay == "1") {
            // Mode 1 starts the local server on every cast and builds the URL from its baseUrl and
            // the path stored at tap time.
            val localServer = AppConst.getLocalServer(this);
            localServer.startServer()
            val finalUrl = localServer.baseUrl + AppConst.crrentPlayPath
            Log.e("tttt","localServer?.baseUrl:$finalUrl")
                // Playback starts only after the URI is accepted. History is saved on that same
                // success path and never on failure.
                AppConst.controlDevice?.setAVTransportURI(
                    finalUrl,
                    AppConst.crrentPlayTitle,
                    ClingPlayType.TYPE_AUDIO, object : ServiceActionCallback<Unit> {
                        override fun onSuccess(data: Unit) {
                            showToast("投放成功")
                            AppConst.controlDevice?.play()
                            saveAudioHistoryData()
                        }

                        override fun onFailure(msg: String) {
                            showToast("投放失败:${msg}")
                        }
                    })
        } else if (AppConst.crrentTPWay == "2") {
                // Mode 2 sends the prebuilt Cling URL with a fixed title string instead of the
                // file name.
                AppConst.controlDevice?.setAVTransportURI(
                    AppConst.pathCling,
                    "音频",
                    ClingPlayType.TYPE_AUDIO, object : ServiceActionCallback<Unit> {
                        override fun onSuccess(data: Unit) {
                            showToast("投放成功")
                            AppConst.controlDevice?.play()
                            saveAudioHistoryData()
                        }

                        override fun onFailure(msg: String) {
                            showToast("投放失败:${msg}")
                        }
                    })
        }
    }

    /**
     * Returns early while a picker is showing, so repeated taps do not stack popups.
     */
    fun showPop() {
        if (InputPopupView != null && InputPopupView!!.isShow)
            return
        val popupView = DeviceDialogPopup(this)

        // autoDismiss is off, and the popup closes on back press or an outside tap.
        InputPopupView =
            XPopup.Builder(this)
                .autoOpenSoftInput(false)
                .autoDismiss(false)
                .enableDrag(false)
                .popupPosition(PopupPosition.Bottom)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .asCustom(popupView)
                .show()

    }
    /**
     * Shows an ad through showCpNormal, with no callback, once the list is filled.
     */
    fun showAdCp3() {
        ZYMAllAdsUtils.showCpNormal(this)
    }

    fun initOnclickSetting() {
        // A click on the toolbar closes the screen.
        backImageView.setOnClickListener {
            finish()
        }
    }
}
