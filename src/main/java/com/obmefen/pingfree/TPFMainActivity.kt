/*
 * Hosts the three-tab main screen: a NoScrollViewPager of home, history and settings fragments
 * kept in step with a bottom RadioGroup, where a page change checks the matching button and a
 * checked button sets the pager page. onCreate binds views, resets the per-day flags in the
 * funmark preferences, wires the pager and radio listeners, then either shows a blocking dialog or
 * updates launch flags from UserInfoModel. When AppConst.is_original is set, back opens an exit
 * popup whose buttons set isExitApp before calling showExitCpAdData, and the HIYC2Utils callbacks
 * read that flag to decide whether to send the task to the background. onDestroy unregisters from
 * EventBus and, when AppConst.openToupingKG is set, shuts down ClingDLNAManager and stops
 * AppConst.controlDevice.
 */
package com.obmefen.pingfree

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.android.cling.ClingDLNAManager
import com.android.cling.control.ServiceActionCallback
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.ktx.navigationBarHeight
import com.gyf.immersionbar.ktx.statusBarHeight
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.obmefen.pingfree.dialog.ExitDialogPopup
import com.obmefen.pingfree.event.FunctionCPTwoEvent
import com.obmefen.pingfree.event.XXLEvent
import com.obmefen.pingfree.ui.activity.HIYUserCenterActivity
import com.obmefen.pingfree.ui.adapter.MainFragmentAdapter
import com.obmefen.pingfree.ui.fragment.HIYHistoryPageFragment
import com.obmefen.pingfree.ui.fragment.HIYHomePageFragment
import com.obmefen.pingfree.ui.fragment.HIYSetFragment
import com.obmefen.pingfree.utils.ElseUtil
import com.obmefen.pingfree.utils.ScreenUtils
import com.obmefen.pingfree.utils.UserInfoModel
import com.obmefen.pingfree.utils.gg.HIYC2Utils
import com.obmefen.pingfree.utils.gg.fi.ZYMAllAdsUtils
import com.obmefen.pingfree.widget.NoScrollViewPager

import java.util.Calendar

import me.shetj.base.ktx.showToast

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TPFMainActivity : AppCompatActivity() {

    val TAG = "MainActivity"
    lateinit var topLinearLayout: LinearLayout
    lateinit var userCenterImageView: ImageView
    /**
     * Kept so showExitDialog can return early instead of opening a second popup while this one is
     * showing.
     */
    var exitPopupView: BasePopupView? = null

    lateinit var viewPager: NoScrollViewPager
    lateinit var bottomRadioGroup: RadioGroup
    lateinit var mainRadioButton: RadioButton
    lateinit var waterRadioButton: RadioButton
    lateinit var setRadioButton: RadioButton

    /**
     * Only the popup's cancel button sets this to true; showExitCpAdData and the HIYC2Utils
     * callbacks read it to decide whether to move the task to the back.
     */
    var isExitApp:Boolean = false

    lateinit var my_tv_dj_number: TextView

    lateinit var way1: Button
    lateinit var way2: Button
    lateinit var way3: Button

    /**
     * Filled once in initViewpagerSetting, so its order fixes the page indexes: 0 home, 1 history,
     * 2 settings. Both the pager listener and the radio listener depend on these indexes.
     */
    private val fragments: MutableList<Fragment> = mutableListOf()

    companion object{
        // No FLAG_ACTIVITY_NEW_TASK is added, so callers are expected to pass an Activity context.
        fun forward(context: Context){
            context.startActivity(Intent(context, TPFMainActivity::class.java))
        }

    }


    /**
     * API 23 is required because initRadioGroupSetting calls Context.getColor, which was added in
     * that level.
     */
    @RequiresApi(23)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (!UserInfoModel.getIsCurrChannel().equals("0")){
            AppConst.openToupingKG = true
        }else{
            AppConst.openToupingKG = true
        }
        // Both system bars become transparent, which is why initView pads the top bar and the
        // bottom RadioGroup by the bar heights.
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).transparentNavigationBar().init()

        // The guard is needed because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Order matters: initView assigns the lateinit views that the later init calls use, and
        // reading any of them earlier throws UninitializedPropertyAccessException.
        initView()
        initFunMark()
        initViewpagerSetting()
        initRadioGroupSetting()
        userCenterImageView.setOnClickListener{
            startActivity(Intent(this, HIYUserCenterActivity::class.java))
        }


        // A ban status of "1" shows the blocking dialog and skips the launch-flag updates in the
        // else branch.
        if (UserInfoModel.getBanStatus().equals("1")) {
            showAlertDialog()
        }else{
            // Without braces, only the is_install assignment depends on this condition;
            // setIsInfoMainactivity(true) runs on every launch that is not banned.
            if (!AppConst.is_original || UserInfoModel.getIsCurrChannel().equals("0"))
                AppConst.is_install = false
            UserInfoModel.setIsInfoMainactivity(true)

        }

    }

    /**
     * Builds a dialog that back or an outside touch cannot cancel; its only button kills the app's
     * own process.
     */
    fun showAlertDialog() {
        val alertDialog: Dialog = AlertDialog.Builder(this)
            .setMessage("设备异常！！")
            .setPositiveButton(
                "确定"
            ) {
                    dialog, which -> android.os.Process.killProcess(android.os.Process.myPid()) }
            .create()

        alertDialog.setCancelable(false)
        // Returning true for KEYCODE_SEARCH consumes that key. Other keys get default handling,
        // and setCancelable(false) keeps that handling from closing the dialog.
        alertDialog.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_SEARCH
        } )
        alertDialog.show()
    }

    fun initView() {
        topLinearLayout = findViewById<LinearLayout>(R.id.main_top)
        userCenterImageView = findViewById<ImageView>(R.id.main_userCenter)
        viewPager = findViewById<NoScrollViewPager>(R.id.viewPager)
        bottomRadioGroup = findViewById<RadioGroup>(R.id.radiogroup)
        mainRadioButton = findViewById<RadioButton>(R.id.button_main)
        waterRadioButton = findViewById<RadioButton>(R.id.button_water)
        setRadioButton = findViewById<RadioButton>(R.id.button_set)

        way1 = findViewById<Button>(R.id.way1)
        way2 = findViewById<Button>(R.id.way2)
        way3 = findViewById<Button>(R.id.way3)
        // Starts from "1" and switches to the saved choice only when it is present, because
        // TextUtils.isEmpty treats both null and "" as empty.
        AppConst.crrentTPWay = "1"
        if (!TextUtils.isEmpty(UserInfoModel.getWayFunction())) {
            AppConst.crrentTPWay = UserInfoModel.getWayFunction()
        }

        // Each button sets both the in-memory AppConst value and the persisted one, so the check
        // above restores the choice on the next launch.
        way1.setOnClickListener {
            AppConst.crrentTPWay = "1"
            UserInfoModel.setWayFunction("1")
        }
        way2.setOnClickListener {
            AppConst.crrentTPWay = "2"
            UserInfoModel.setWayFunction("2")
        }
        way3.setOnClickListener {
            AppConst.crrentTPWay = "3"
            UserInfoModel.setWayFunction("3")
        }


        my_tv_dj_number = findViewById<TextView>(R.id.my_tv_dj_number)
        if (!TextUtils.isEmpty(UserInfoModel.getRiseId())) {
            my_tv_dj_number.text = UserInfoModel.getRiseId()
        }

        // dip2px converts dp to pixels, and the system-bar heights keep the top bar and the bottom
        // tabs from sitting under the transparent bars.
        topLinearLayout.setPadding(0, statusBarHeight, 0, ScreenUtils.dip2px(12, this))
        bottomRadioGroup.setPadding(0, ScreenUtils.dip2px(10, this), 0, navigationBarHeight)
        // These starting icons match page 0 being selected, the same drawables that the
        // button_main branch of initRadioGroupSetting sets.
        ElseUtil.setDrawableForRadioButton(mainRadioButton, this, R.drawable.home, 30, 30)
        ElseUtil.setDrawableForRadioButton(waterRadioButton, this, R.drawable.water, 30, 30)
        ElseUtil.setDrawableForRadioButton(setRadioButton, this, R.drawable.my, 30, 30)
    }

    fun initViewpagerSetting() {
        fragments.add(HIYHomePageFragment())
        fragments.add(HIYHistoryPageFragment())
        fragments.add(HIYSetFragment())
        val adapter = MainFragmentAdapter(supportFragmentManager, fragments)
        viewPager.adapter = adapter
        // A limit of 3 covers all three pages, so each fragment stays created while the user
        // switches tabs.
        viewPager.currentItem = 0
        viewPager.offscreenPageLimit = 3
        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Any position above 1 falls to the settings tab. The XXLEvent number is the position
            // plus one; for example, position 1 checks button_water and posts XXLEvent(2).
            override fun onPageSelected(position: Int) {
                when(position){
                    0 -> {
                        // Checking a button fires the radio listener, which sets the pager to the
                        // page it is already on. The cycle stops there because RadioGroup.check
                        // does nothing for the id that is already checked.
                        bottomRadioGroup.check(R.id.button_main)
                        EventBus.getDefault().post(XXLEvent(1))
                    }
                    1 -> {
                        bottomRadioGroup.check(R.id.button_water)
                        EventBus.getDefault().post(XXLEvent(2))
                    }
                    else -> {
                        bottomRadioGroup.check(R.id.button_set)
                        EventBus.getDefault().post(XXLEvent(3))
                    }
                }

                // Runs after every page selection, whichever tab was chosen.
                ZYMAllAdsUtils.showCpNormal(this@TPFMainActivity)
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    fun initRadioGroupSetting() {
        // Each branch sets the pager page and then restyles all three buttons, so exactly one
        // shows its selected drawable and the color_43C4C5 text while the other two use
        // default_gray.
        bottomRadioGroup.setOnCheckedChangeListener { radioGroup, id ->
            when(id){
                R.id.button_main -> {
                    viewPager.currentItem = 0
                    ElseUtil.setDrawableForRadioButton(mainRadioButton, this, R.drawable.home, 30, 30)
                    mainRadioButton.setTextColor(this.getColor(R.color.color_43C4C5))
                    ElseUtil.setDrawableForRadioButton(setRadioButton, this, R.drawable.my, 30, 30)
                    setRadioButton.setTextColor(this.getColor(R.color.default_gray))
                    ElseUtil.setDrawableForRadioButton(waterRadioButton, this, R.drawable.water, 30, 30)
                    waterRadioButton.setTextColor(this.getColor(R.color.default_gray))
                }
                R.id.button_water -> {
                    viewPager.currentItem = 1
                    ElseUtil.setDrawableForRadioButton(mainRadioButton, this, R.drawable.home_unselected, 30, 30)
                    mainRadioButton.setTextColor(this.getColor(R.color.default_gray))
                    ElseUtil.setDrawableForRadioButton(setRadioButton, this, R.drawable.my, 30, 30)
                    setRadioButton.setTextColor(this.getColor(R.color.default_gray))
                    ElseUtil.setDrawableForRadioButton(waterRadioButton, this, R.drawable.waterselected, 30, 30)
                    waterRadioButton.setTextColor(this.getColor(R.color.color_43C4C5))
                }
                else -> {
                    viewPager.currentItem = 2
                    ElseUtil.setDrawableForRadioButton(mainRadioButton, this, R.drawable.home_unselected, 30, 30)
                    mainRadioButton.setTextColor(this.getColor(R.color.default_gray))
                    ElseUtil.setDrawableForRadioButton(setRadioButton, this, R.drawable.myselected, 30, 30)
                    setRadioButton.setTextColor(this.getColor(R.color.color_43C4C5))
                    ElseUtil.setDrawableForRadioButton(waterRadioButton, this, R.drawable.water, 30, 30)
                    waterRadioButton.setTextColor(this.getColor(R.color.default_gray))
                }
            }
        }
    }

    fun initFunMark() {
        val preferences = getSharedPreferences("funmark", MODE_PRIVATE)
        // The default -1 never equals a date (year * 1000 + day of year), so the first launch
        // always resets the flags.
        val localdate = preferences.getInt("localdate", -1)
        // Encodes the date as year * 1000 + day of year; day 41 of year Y gives Y * 1000 + 41.
        // Because a day of year never exceeds 366, each date yields a distinct value.
        val day = Calendar.getInstance().let { it[Calendar.YEAR] * 1000 + it[Calendar.DAY_OF_YEAR] }
        Log.i("testing", "$localdate,$day")
        // Reset the per-day feature flags once the date changes
        if (localdate != day) {
            // The cleared flags and the new date go into one editor, and apply saves them together
            // in the background.
            val editor = preferences.edit()
            editor.putBoolean("signal", false)
            editor.putBoolean("check", false)
            editor.putBoolean("guard", false)
            editor.putBoolean("fast", false)
            editor.putBoolean("monitor", false)
            editor.putBoolean("speed", false)
            editor.putBoolean("safe", false)
            editor.putInt("localdate", day)
            editor.apply()
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before anything is shown, so later resumes skip this block until
        // other code sets it again.
        if (AppConst.splashInfoShowMainCP) {
            AppConst.splashInfoShowMainCP = false
            if (!UserInfoModel.getIsCheckFlag() || AppConst.is_original) {
                ZYMAllAdsUtils.showCpNormal(this)
                // Under these conditions showCpNormal runs a second time in the same resume.
                // isWaked limits that extra call to one for as long as AppConst keeps the value.
                if (AppConst.is_original && !AppConst.isWaked && !UserInfoModel.getIsCurrChannel().equals("0")) {
                    AppConst.isWaked = true
                    ZYMAllAdsUtils.showCpNormal(this)
                }
            }
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back opens the exit popup only when is_original is set, and returning true consumes the
        // key so the activity is not finished; otherwise default back handling applies.
        if (AppConst.is_original && keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            showExitDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    fun showExitDialog() {
        if (exitPopupView?.isShow == true) {
            return
        }
        isExitApp = false
        // Runs before the popup appears, so the HIYC2Utils listener is registered and preloading
        // has started before any button reaches showExitCpAdData.
        initExitCpAdData()
        val popup = ExitDialogPopup(this)
        popup.setListener( object : ExitDialogPopup.OnExitClickListener{
            // ok and closeDialog keep the app open, and only cancel marks it to leave; all three
            // then go through showExitCpAdData.
            override fun ok() {
                isExitApp = false
                showExitCpAdData()
            }

            override fun cancel() {
                isExitApp = true
                showExitCpAdData()
            }

            override fun closeDialog() {
                isExitApp = false
                showExitCpAdData()
            }

        })
        // Back presses and outside touches are both disabled here, so neither can close the popup.
        exitPopupView = XPopup.Builder(this)
            .autoOpenSoftInput(false)
            .autoDismiss(false)
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .asCustom(popup)
            .show()
    }

    fun initExitCpAdData() {
        HIYC2Utils.init(this, object : HIYC2Utils.InterstitialAdListener{
            override fun onSuccess() {

            }

            // Whether the shown content is closed or fails to show, an exit choice moves the task
            // to the back rather than finishing the activity.
            override fun showVideoClosed() {
                if (isExitApp) {
                    moveTaskToBack(true)
                }
            }

            override fun onShowError() {
                if (isExitApp) {
                    moveTaskToBack(true)
                }
            }

            override fun onError() {

            }

        })
        // Preloading with AppConst.GMCPAd_ID_IN starts only when HIYC2Utils reports it is not
        // ready.
        if (!HIYC2Utils.isReady()) {
            HIYC2Utils.initPreloading(AppConst.GMCPAd_ID_IN)
        }
    }

    /**
     * When HIYC2Utils is ready, leaving the app waits for its callbacks. Otherwise an exit choice
     * moves the task to the back at once, and the other choices do nothing.
     */
    fun showExitCpAdData() {
        if (HIYC2Utils.isReady()) {
            HIYC2Utils.showInterstitialFullAd(this)
        } else if (isExitApp) {
            moveTaskToBack(true)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Mirrors the guarded register in onCreate, so a subscriber that was never registered is
        // not unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Stops the local file service and destroys the DLNA manager, then asks the selected
        // device to stop and reports the result in a toast; with no device selected, a toast is
        // shown instead.
        if(AppConst.openToupingKG){
            ClingDLNAManager.stopLocalFileService(this)
            ClingDLNAManager.getInstant().destroy()
            if (AppConst.controlDevice == null) {
                showToast("请先选择设备")
            } else {
                AppConst.controlDevice?.stop(object : ServiceActionCallback<Unit> {
                    override fun onSuccess(result: Unit) {
                        showToast("停止成功")
                    }

                    override fun onFailure(msg: String) {
                        showToast("停止失败")
                    }
                })
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageCPTwo(cpTwoEvent: FunctionCPTwoEvent) {
    }

}
