/*
 * Builds a settings screen from the fragment_set layout. It wires rows to a random-number screen,
 * a random-list screen, two web pages, a feedback screen and a customer-service screen, and it
 * fills in the app version and the value from UserInfoModel.getDjid(). Tapping the profile photo
 * repeatedly opens a password dialog whose non-blank input goes to
 * GetHttpDataUtil.setWhiteListHttp. An EventBus subscription is registered in onViewCreated and
 * removed in onDestroy, and while it is active an XXLEvent of type 3 loads an ad into
 * my_container.
 */
package com.obmefen.pingfree.ui.fragment

import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ToastUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.obmefen.pingfree.AppConst
import com.obmefen.pingfree.R
import com.obmefen.pingfree.dialog.InputPasswordDialogPopup
import com.obmefen.pingfree.event.XXLEvent
import com.obmefen.pingfree.ui.activity.HIYContactCustomerServiceActivity
import com.obmefen.pingfree.ui.activity.HIYRandomListUiActivity
import com.obmefen.pingfree.ui.activity.HIYRandomUiActivity
import com.obmefen.pingfree.ui.activity.HIYWebViewActivity
import com.obmefen.pingfree.utils.DeviceUtils
import com.obmefen.pingfree.utils.GetHttpDataUtil
import com.obmefen.pingfree.utils.UserInfoModel
import com.obmefen.pingfree.utils.gg.fi.ZYMAllAdsUtils
import com.zalsalin.customer.CustomerConfig
import com.zalsalin.customer.ui.activity.SpecialCustomerServiceActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HIYSetFragment : Fragment() {

    val TAG = "SetFragment"
    private lateinit var privacyLinearLayout: LinearLayout
    private lateinit var protocolLayout: LinearLayout
    private lateinit var user_fk: LinearLayout
    private lateinit var user_kf: LinearLayout
    private lateinit var my_tv_version: TextView
    private lateinit var my_tv_dj_number: TextView

    private lateinit var function_tv_random: TextView
    private lateinit var function_tv_random_list: TextView

    private lateinit var user_iv_photo: ImageView

    /**
     * Holds the popup returned by show() so a later call can see whether it is still showing and
     * the ok callback can dismiss it.
     */
    var InputPopupView: BasePopupView? = null

    private lateinit var my_container: FrameLayout

    /**
     * Counts photo taps in the current window; it is reset either by the timer finishing or by
     * opening the dialog.
     */
    var tapCount = 0

    // Resets the photo tap counter three seconds after the first tap
    val countDownTimer: CountDownTimer = object : CountDownTimer(3000, 1000) {
        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            // Clearing the count here means taps spread over more than three seconds from the
            // first one never reach the threshold.
            tapCount = 0
            Log.i("countDownTimerstat", "" + tapCount)
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_set, container, false)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The check keeps the fragment from being registered twice if its view is created again
        // while the fragment instance stays alive.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initView(view)
    }

    fun initView(view: View) {

        privacyLinearLayout = view.findViewById(R.id.user_privacy)
        protocolLayout = view.findViewById(R.id.user_protocol)
        user_fk = view.findViewById(R.id.user_fk)
        user_kf = view.findViewById(R.id.user_kf)
        my_tv_version = view.findViewById(R.id.my_tv_version)
        my_tv_dj_number = view.findViewById(R.id.my_tv_dj_number)
        user_iv_photo = view.findViewById(R.id.user_iv_photo)
        my_container = view.findViewById(R.id.my_container)

        function_tv_random = view.findViewById(R.id.function_tv_random)
        function_tv_random_list = view.findViewById(R.id.function_tv_random_list)
        function_tv_random.setOnClickListener {
            HIYRandomUiActivity.forward(requireActivity(), "随机数生成")
        }
        function_tv_random_list.setOnClickListener {
            HIYRandomListUiActivity.forward(requireActivity(), "随机列表选择")
        }


        // The version name is read from the device each time the view is built, not cached.
        my_tv_version.text = DeviceUtils.getVersionName(requireActivity());
        my_tv_dj_number.text = UserInfoModel.getDjid();
        privacyLinearLayout.setOnClickListener {
            HIYWebViewActivity.forward(
                requireActivity(),
                AppConst.URL_PRIVACY_POLICY,
                getString(R.string.privacy_policy)
            )
        }
        protocolLayout.setOnClickListener {
            HIYWebViewActivity.forward(
                requireActivity(),
                AppConst.URL_USER_AGREEMENT,
                getString(R.string.user_agreement)
            )
        }

        // More than five taps on the photo within the timer window opens the password dialog
        user_iv_photo.setOnClickListener {
            tapCount++
            Log.i("countDownTimerstat", "" + tapCount)
            // Only the first tap of a window starts the three-second timer, so later taps do not
            // extend the window.
            if (tapCount == 1) {
                countDownTimer.start()
            }
            // Trace: tap 1 starts the timer and taps 2 to 5 only count, so the sixth tap within
            // three seconds makes tapCount 6 and opens the dialog. The count restarts at zero
            // immediately, but the running timer is not cancelled.
            if (tapCount > 5) {
                tapCount = 0
                showInputPasswordDialog()
            }

        }

        // The customer-service row is hidden unless AppConst.is_original() returns true, so its
        // click listener below is reachable only in that case.
        if (AppConst.is_original()) {
            user_kf.visibility = View.VISIBLE;
        } else {
            user_kf.visibility = View.GONE;
        }


        user_fk.setOnClickListener {
            HIYContactCustomerServiceActivity.show(requireContext())
        }

        user_kf.setOnClickListener {
            // The app id and the Djid value are handed to CustomerConfig before the
            // customer-service activity is launched.
            CustomerConfig.setDjValue(AppConst.DJ_APP_ID, UserInfoModel.getDjid());
            SpecialCustomerServiceActivity.show(requireActivity());
        }

    }

    override fun onResume() {
        Log.i("testing", "setFragment on resume")
        super.onResume()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageSimple(eventObj: XXLEvent) {
        // Only events of type 3 are acted on and all others are ignored. my_container is assigned
        // in initView, which runs on the main thread right after registration.
        if (eventObj.type == 3) {
            if (AppConst.CHANNEL.equals("CSJ")) {
                ZYMAllAdsUtils.loadSimpleNoLimitAd1(requireActivity(), "", my_container)
            } else {
                ZYMAllAdsUtils.loadSimpleAll(requireActivity(), "", my_container)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here pairs with the registration in onViewCreated, so no events reach the
        // fragment once it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    fun showInputPasswordDialog() {
        // Returns early while a previous dialog is still showing, so repeated tap bursts never
        // stack dialogs.
        if (InputPopupView != null && InputPopupView!!.isShow) {
            return
        }
        val popupView = InputPasswordDialogPopup(requireActivity())
        popupView.setListener(object : InputPasswordDialogPopup.OnInputPasswordListener {
            override fun ok(password: String) {
                // The password is trimmed before both the emptiness check and the call, so input
                // made only of spaces counts as empty and the dialog stays open.
                if (!TextUtils.isEmpty(password.trim())) {
                    InputPopupView?.dismiss()
                    GetHttpDataUtil.setWhiteListHttp(password.trim())
                } else {
                    ToastUtils.showLong("密码为空")
                }
            }

            override fun cancel() {

            }
        })
        // With auto-dismiss, back press and outside touches disabled, the only dismissal in this
        // fragment is the ok path with non-blank input.
        InputPopupView = XPopup.Builder(requireActivity())
            .autoOpenSoftInput(false)
            .autoDismiss(false)
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .asCustom(popupView)
            .show()
    }

}
