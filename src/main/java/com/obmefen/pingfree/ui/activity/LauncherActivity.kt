/*
 * Runs the launch screen: it fills a progress bar, asks for agreement on first launch, and waits
 * on EventBus results before moving on to TPFMainActivity. After agreement, getHttpData starts the
 * IP and device lookups, and the IpRiskEvent and ActiveEvent handlers then choose between
 * activation (callInstall), the countdown or goMainActivity. AppConst.splashIsJumpMain guards
 * startCountDownTool, so only the first caller starts the countdown. At second 11 the countdown
 * may load a splash ad through HIYS1Utils, with HIYS2Utils as the fallback. Jumps to the main
 * screen go through goMainActivity, which posts the forward and finish 500 ms later on mHandler;
 * onDestroy clears that handler.
 */
package com.obmefen.pingfree.ui.activity

import android.animation.ObjectAnimator
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.WebView

import androidx.annotation.RequiresApi

import com.google.gson.Gson
import com.obmefen.pingfree.APP
import com.obmefen.pingfree.AppConst
import com.obmefen.pingfree.R
import com.obmefen.pingfree.TPFMainActivity
import com.obmefen.pingfree.adv.AgreementDialog
import com.obmefen.pingfree.adv.DialogCallBack
import com.obmefen.pingfree.base.BaseActivity
import com.obmefen.pingfree.databinding.ActivitySplashNbBinding
import com.obmefen.pingfree.event.ActiveEvent
import com.obmefen.pingfree.event.IpRiskEvent
import com.obmefen.pingfree.helper.PushHelper
import com.obmefen.pingfree.utils.AdDynamicUtils
import com.obmefen.pingfree.utils.CountDownTool
import com.obmefen.pingfree.utils.DeviceInfoUtil
import com.obmefen.pingfree.utils.GetHttpDataUtil
import com.obmefen.pingfree.utils.ICountDown
import com.obmefen.pingfree.utils.UserInfoModel
import com.obmefen.pingfree.utils.gg.HIYC0Utils
import com.obmefen.pingfree.utils.gg.HIYS1Utils
import com.obmefen.pingfree.utils.gg.HIYS2Utils
import com.obmefen.pingfree.utils.gg.fi.EventCounterHelper
import com.umeng.commonsdk.utils.UMUtils
import com.yl.adsdk.YlLib

import io.reactivex.observers.DisposableObserver

import java.util.Timer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LauncherActivity : BaseActivity() {
    lateinit var binding:ActivitySplashNbBinding
    var TAG:String="SplashActivity"
    /**
     * Set only by startCountDownTool; goMainActivity and onDestroy both stop it so a later tick
     * does nothing.
     */
    var countDownTool: ICountDown? = null
    var isGread = false
    var isGHttp = false
    private var myProgress = 0
    /**
     * End value of the first progress animation (5 to 76); each countdown tick adds 3, so after
     * eight ticks the bar reads 100.
     */
    var progressIndex = 76
    /**
     * Set once an ad loads or closes, or goMainActivity runs; while true, the countdown's
     * finishTime skips its own jump to the main screen.
     */
    var isShowAD = false
    var disposable: DisposableObserver<Any>? = null
    var timer: Timer? = null
    /**
     * Read from the launching intent, -1 when absent; value 1 marks AppConst.isWaked, other values
     * clear isStopped and isWaked.
     */
    var position = -1
    var isKPStart = 0
    var status = 0
    var timerNumber = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_splash_nb
    }

    override fun initView(v: View, savedInstanceState: Bundle?) {
        binding= ActivitySplashNbBinding.bind(v)
        // Reset on every creation because onTick keeps adding to it.
        progressIndex=76
        if(intent!=null){
            position=intent.getIntExtra("position",-1)
            Log.e(TAG, "position=$position")
        }
        if(position!=1){//不等于1
            AppConst.isStopped=false
            AppConst.isWaked=false
        }else{
            AppConst.isWaked=true
        }
        isShowAD=false
        //判断跳转不跳转
        AppConst.splashIsJumpMain = false
        // Any exception from constructing the WebView is printed and ignored, so launch goes on.
        try {
            WebView(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // If reading the user agent throws, an empty string is stored instead of keeping a
        // previous value.
        try {
            AppConst.webViewUserAgent= DeviceInfoUtil.getWebViewUserAgent(this)
        } catch (e: Exception) {
            AppConst.webViewUserAgent = ""
        }
        // Starts the bar at 5, the same start value the animators below use.
        setProgressBar(5)
        AdDynamicUtils.getAdInto()
        UserInfoModel.setIsFirstNormal(false)
        val isFirstTime = UserInfoModel.getIsFirstTime()
        if (isFirstTime) {//第一次
            firstShowDialog()
        } else {
            // The companion counter set to -1 makes getHttpData return before any request for as
            // long as this process lives.
            httpDataRuns = -1
            // With no stored djid and getIsInfoMainactivity true, only activation runs and
            // initView returns without animating or starting the countdown.
            if (TextUtils.isEmpty(UserInfoModel.getDjid())) {
                val infoMainactivity = UserInfoModel.getIsInfoMainactivity()
                if (infoMainactivity) {
                    callInstall()
                    return
                }
            }

            if (!TextUtils.isEmpty(UserInfoModel.getRiseId())) {
                binding.myTvDjNumber1.setText(UserInfoModel.getRiseId())
            }
            AppConst.is_original=UserInfoModel.getIsOriginal()
            // Ad path: animate to 76 over 2 s and start the countdown once the animation ends.
            // Otherwise animate to 100 in 0.5 s and go straight to the main screen.
            if (!UserInfoModel.getIsCheckFlag() || AppConst.is_original) {
                val mAnimator = ObjectAnimator.ofInt(binding.pbProgress, "progress", 5, progressIndex)
                mAnimator.duration = 2000
                mAnimator.start()
                mHandler.postDelayed({
                    startCountDownTool()
                }, 2000)
            } else {
                //进进首页
                val mAnimator =ObjectAnimator.ofInt(binding.pbProgress, "progress", 5, 100)
                mAnimator.duration= 500
                mAnimator.start()
                goMainActivity()
            }
        }
    }
    //判断是否弹框
    fun firstShowDialog() {
        //在主线程延迟300毫秒执行
        mHandler.postDelayed({
            // Shown 300 ms later on the main looper; agreeing runs getHttpData, and declining
            // finishes the activity without opening the main screen.
            AgreementDialog.showDialog(this,object :DialogCallBack{
                override fun buAgree() {
                    getHttpData()
                }
                override fun disagree() {
                    finish()
                }
            })
        }, 300)
    }
    //风险判断回调,根据djid是否存在决定调用的接口
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageIpRiskEventEvent(event: IpRiskEvent) {
        // Marks the IP check as answered and cancels timer if one was set.
        isGHttp = true
        timer?.cancel()
        binding.tvTips.setText("正在加载中......")
        // The two branches differ only on first launch: a risk user still sees the agreement
        // dialog, while others go to getHttpData directly. With stored data, a missing djid
        // triggers activation and a present one starts the countdown.
        if (event.isRiskUser) {
            val isFirstTime = UserInfoModel.getIsFirstTime()
            if (isFirstTime) {//第一次
                firstShowDialog()
            } else {//有存储
                if (TextUtils.isEmpty(UserInfoModel.getDjid()) ) {
                    callInstall()
                } else {
                    startCountDownTool()
                }
            }
        } else {
            val isFirstTime = UserInfoModel.getIsFirstTime()
            if (isFirstTime) {//第一次
                getHttpData()
            } else {//有存储
                if (TextUtils.isEmpty(UserInfoModel.getDjid())) {
                    callInstall()
                } else {
                    startCountDownTool()
                }
            }
        }
    }
    //进行激活接口
    fun callInstall() {
        Log.d(TAG, "splash setInstall")
        //进行激活接口
        if (TextUtils.isEmpty(UserInfoModel.getDjid())) {
            if(!TextUtils.isEmpty(AppConst.oaid)){
                GetHttpDataUtil.setInstall(this@LauncherActivity,2)
            }else{
                DeviceInfoUtil.init(this@LauncherActivity,2)
            }
        }
    }
    /**
     * Reset to false before each splash load and read only in log lines.
     */
    var kpIsShow: Boolean = false
    /**
     * 初始化开屏
     */
    fun initKaiPing() {
        // The first splash loads only when getIsCheckFlag is false or is_original is true;
        // otherwise this method does nothing.
        AppConst.is_original=UserInfoModel.getIsOriginal()
        if (!UserInfoModel.getIsCheckFlag() || AppConst.is_original) {
            kpIsShow = false
            isShowAD = false
            kpLoadIsSuccess = 0
            kpLoadIsSuccess2 = 0
            Log.d(TAG, "SplashOneActivity 加载开屏: ")
            HIYS1Utils.init(object :HIYS1Utils.GmSplashAdListener{
                override fun onLoadFinish() {
                    Log.d(TAG, "SplashOneActivity 展示开屏 kpLoadIsSuccess2:$kpLoadIsSuccess2,kpIsShow:$kpIsShow")
                    // Setting isShowAD keeps the countdown's finishTime from leaving while the ad
                    // is on screen, and each shown ad adds one to the EventCounterHelper count.
                    isShowAD = true
                    kpLoadIsSuccess = 1
                    //View的显示与影藏
                    binding.splashAdContainer.visibility=View.VISIBLE
                    HIYS1Utils.showSplash(binding.splashAdContainer)
                    //开屏展示进行存储
                    EventCounterHelper.recordEvent()
                }

                override fun onLoadFail() {
                    Log.d(TAG, "SplashOneActivity load 报错了 ")
                    kpLoadIsSuccess = 2
                    //证明没有达到四次
                    if (EventCounterHelper.getEventCount() < 4) {
                        initKaiPing2()
                    } else {
                        Log.d(TAG, "SplashTwoActivity load 开屏结束 ")
                        if (adHandler != null) {
                            Log.d(TAG, "SplashTwoActivity adHandler 销毁动作 ")
                            adHandler.removeCallbacksAndMessages(null)
                        }
                        goMainActivity()
                    }
                }

                // A closed ad follows the same count rule as a failed load, so a shown ad can be
                // followed by the second splash.
                override fun onClose() {
                    kpLoadIsSuccess = 2
                    isShowAD = true
                    if (EventCounterHelper.getEventCount() < 4) {
                        initKaiPing2()
                    } else {
                        Log.d(TAG, "SplashTwoActivity load 开屏结束 ")
                        if (adHandler != null) {
                            Log.d(TAG, "SplashTwoActivity adHandler 销毁动作 ")
                            adHandler.removeCallbacksAndMessages(null)
                        }
                        goMainActivity()
                    }
                }
            },this,true)
            //初始化插屏广告
            showTimeAdCp()
        }
    }
    //开屏广告2初始化
    var kpStart = false
    var kpLoadIsSuccess = 0 //0：默认  1：加载成功展示  2：加载失败、关闭
    var kpLoadIsSuccess2 = 0//0默认  1:加载成功展示 2加载失败、关闭
    /**
     * The second splash loads only when is_original is true; in any other case it clears adHandler
     * and goes to main. Its fail and close handlers both end in goMainActivity, so no third
     * attempt follows.
     */
    fun initKaiPing2() {
        AppConst.is_original=UserInfoModel.getIsOriginal()
        if (AppConst.is_original) {
            kpIsShow = false
            isShowAD = false
            kpLoadIsSuccess = 0
            kpLoadIsSuccess2 = 0
            Log.d(TAG, "SplashOneActivity 加载开屏: ")
            HIYS2Utils.init(object :HIYS2Utils.GmSplashAdListener{
                override fun onLoadFinish() {
                    Log.d(TAG, "SplashTwoActivity 展示开屏:kpLoadIsSuccess:$kpLoadIsSuccess,kpIsShow:$kpIsShow")
                    isShowAD = true
                    kpLoadIsSuccess2 = 1
                    binding.splashAdContainer.visibility=View.VISIBLE
                    HIYS2Utils.showSplash(binding.splashAdContainer)
                    //开屏展示进行存储
                    EventCounterHelper.recordEvent()
                }

                override fun onLoadFail() {
                    Log.d(TAG, "SplashTwoActivity load 报错了 ")
                    kpLoadIsSuccess2 = 2
                    if (adHandler != null) {
                        Log.d(TAG, "SplashTwoActivity adHandler 销毁动作 ")
                        adHandler.removeCallbacksAndMessages(null)
                    }
                    goMainActivity()
                }

                override fun onClose() {
                    isShowAD = true
                    kpLoadIsSuccess2 = 2
                    Log.d(TAG, "SplashTwoActivity load 开屏结束 ")
                    if (adHandler != null) {
                        Log.d(TAG, "SplashTwoActivity adHandler 销毁动作 ")
                        adHandler.removeCallbacksAndMessages(null)
                    }
                    goMainActivity()
                }
            },this,true)
        } else {
            if (adHandler != null) {
                Log.d(TAG, "SplashTwoActivity adHandler 销毁动作 ")
                adHandler.removeCallbacksAndMessages(null)
            }
            goMainActivity()
        }
    }

    //插屏广告相关
    fun showTimeAdCp() {
        Log.e(TAG, "showTimeAdCp:" + HIYC0Utils.isReady())
        // Three cases: with neither flag set, the HIYC0Utils interstitial is set up and preloaded
        // if not ready; with is_original true, APP.initCp is used; with getIsCheckFlag true and
        // is_original false, nothing happens. The listener only logs.
        if (!UserInfoModel.getIsCheckFlag() && !AppConst.is_original) {
            HIYC0Utils.init(this,object :HIYC0Utils.InterstitialAdListener{
                override fun onError() {
                    Log.e(TAG, "GMCPAdNoLimitUtils onError")
                }

                override fun onSuccess() {
                    Log.e(TAG, "GMCPAdNoLimitUtils onSuccess")
                }

                override fun showVideoClosed() {
                    Log.e(TAG, "GMCPAdNoLimitUtils showVideoClosed")
                }

                override fun onShowError() {
                    Log.e(TAG, "GMCPAdNoLimitUtils onShowError")
                }

            })
            if (!HIYC0Utils.isReady()) {
                HIYC0Utils.initPreloading()
            }
        } else if (AppConst.is_original) {
            APP.initCp(this)
        }
    }

    /**
     * 进入主页
     */

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    fun goMainActivity() {
        // Stops the countdown so its finishTime cannot call here again; the delayed forward below
        // is removed by onDestroy if the activity goes away first.
        countDownTool?.stop()
        //插屏广告
        isShowAD = true
        AppConst.splashInfoShowMainCP = true
        mHandler.postDelayed({
            TPFMainActivity.forward(this)
            finish()
        },500)
    }

    var countDownTimerTwo: CountDownTimer? = null
    var mHandler = Handler(Looper.getMainLooper())
    /**
     * Cleared before each ad-driven jump to the main screen.
     */
    var adHandler = Handler(Looper.getMainLooper())
    /**
     * 倒计时
     */
    fun startCountDownTool() {
        // Only the first caller starts the countdown, even though initView, ActiveEvent and
        // IpRiskEvent can all reach here; initView sets the flag back to false on each launch.
        if (!AppConst.splashIsJumpMain) {
            AppConst.splashIsJumpMain = true
            AppConst.is_original=UserInfoModel.getIsOriginal()
            Log.e(TAG, "startCountDownTool")
            // Ads are considered only when more than 15 s have passed since the stored splash time
            // and fewer than four shows are counted; for example, a relaunch 10 s after the last
            // splash request goes straight to main.
            if (System.currentTimeMillis() - UserInfoModel.getSpTime() > 15000 && EventCounterHelper.getEventCount() < 4) {
                if (UserInfoModel.getIsCheckFlag() && !AppConst.is_original) {//进入主页
                    goMainActivity()
                } else {
                    // At second 11, onTick stores the time and requests the splash ad; finishTime
                    // opens main only if no ad has taken over.
                    countDownTool = object : CountDownTool(12) {
                        override fun finishTime() {
                            if (!isShowAD) {
                                goMainActivity()
                                setProgressBar(100)
                            }
                            countDownTool?.stop()
                        }

                        override fun onTick(second: Long) {
                            // Every tick adds 3 to the bar before the second-11 check.
                            progressIndex += 3
                            Log.e(TAG, "当前倒计时：" + "second：" + second)
                            if (second == 11L && (!UserInfoModel.getIsCheckFlag() || AppConst.is_original)) {
                                UserInfoModel.setSpTime(System.currentTimeMillis())
                                initKaiPing()
                            }
                            setProgressBar(progressIndex)
                        }
                    }
                    countDownTool!!.start()
                }
            } else {
                goMainActivity()
            }
        }
    }

    fun setProgressBar(progress: Int) {
        binding.pbProgress.setProgress(progress)
    }

    //获取外网IP
    fun getHttpData() {
        // Runs only on first launch: the first-time flag is cleared at once, so a second call
        // returns here. httpDataRuns must then be exactly 0 to go on, and it becomes 1.
        if (!UserInfoModel.getIsFirstTime()) {
            return
        }
        UserInfoModel.setIsFirstTime(false)
        if (httpDataRuns > 0) {
            return
        }
        if (httpDataRuns == -1) {
            return
        }
        httpDataRuns += 1
        UserInfoModel.setIsFirstTime(false)
        //进行IP获取接口
        GetHttpDataUtil.getOutNetIP()
        // Stores risk info and the Android ID in AppConst, then runs DeviceInfoUtil.init 1.5 s
        // later on the calling thread's looper.
        AppConst.riskInfo=YlLib.getRiskInfo(this)
        AppConst.AndroidId=DeviceInfoUtil.getAndroidId(this)
        Handler().postDelayed({  DeviceInfoUtil.init(this)}, 1500)
    }
    /**
     * In the main process, PushHelper.init runs on a new background thread; in other processes it
     * runs on the caller's thread.
     */
    fun initUmeng() {
        //友盟推送初始化
        if (UMUtils.isMainProgress(this)) {
            Thread { PushHelper.init(applicationContext) }.start()
        }else{
            PushHelper.init(applicationContext)
        }
    }
    override fun initStatus() {
        // Paired with unregister in onDestroy; both subscribers are delivered on the main thread.
        EventBus.getDefault().register(this)
    }

    /**
     * @param event
     * 这个方法将在onDestroy中自动解注册
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageVideoEvent(event: ActiveEvent) {
        Log.e(TAG, "当前接口返回结果：" + Gson().toJson(event))
        // An inactive result sends the user straight to main. An active one hides clRefresh, shows
        // the progress area, then repeats initView's split: the ad path starts the ad and push
        // SDKs and starts the countdown after 2 s, and the other path lets only the first caller
        // past splashIsJumpMain animate to 100 and open main.
        if (event.isActive) {
            binding.clRefresh.setVisibility(View.GONE)
            binding.llProgress.setVisibility(View.VISIBLE)
            if (!UserInfoModel.getIsCheckFlag() || AppConst.is_original) {
                APP.initToponInit()
                initUmeng()
                val mAnimator =
                    ObjectAnimator.ofInt(binding.pbProgress, "progress", 5, progressIndex)
                mAnimator.duration = 2000
                mAnimator.start()
                mHandler.postDelayed({
                    startCountDownTool()
                }, 2000)

            } else { //进进首页
                if (!AppConst.splashIsJumpMain) {
                    AppConst.splashIsJumpMain = true
                    val mAnimator =
                        ObjectAnimator.ofInt(binding.pbProgress, "progress", 5, 100)
                    mAnimator.duration = 500
                    mAnimator.start()
                    goMainActivity()
                }
            }
            if (!TextUtils.isEmpty(UserInfoModel.getRiseId())) {
                binding.myTvDjNumber1.setText(UserInfoModel.getRiseId())
            }
        } else {
            goMainActivity()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        if (timer != null) {
            timer!!.cancel()
        }
        // A splash that is left stops its countdown and delayed steps, so it opens no main screen.
        countDownTool?.stop()
        mHandler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * Kept in the companion, so it outlasts this activity instance: -1 blocks getHttpData, 0
         * allows one run, and 1 blocks it again.
         */
        var httpDataRuns = 0
    }

}
