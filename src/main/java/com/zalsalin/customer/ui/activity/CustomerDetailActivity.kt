/*
 * Screen for submitting either an ad complaint or a product feedback report, chosen by the integer
 * "type" intent extra that onCreate reads. onCreate inflates the layout and picks the mode; in
 * feedback mode it also shows a notice dialog whose close button unlocks after a countdown.
 * initView then builds the colored instruction text, and initListener wires the controls. The user
 * picks one image through the photo picker, which stores its Uri in selectedImageUri. On submit,
 * validateInputs checks the fields and that Uri, then the image is copied to a cache file and sent
 * with the text fields through GetHttpDataUtil.problemFeedback, whose result is shown on the UI
 * thread.
 */
package com.zalsalin.customer.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.ktx.statusBarHeight
import com.zalsalin.customer.R
import com.zalsalin.customer.databinding.ActivityCustomerDetailBinding
import com.zalsalin.customer.databinding.DialogAdviseAppBinding
import com.zalsalin.customer.utils.GetHttpDataUtil
import com.zalsalin.customer.utils.IntentUtil
import java.io.File
import java.io.FileOutputStream

class CustomerDetailActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any other method reads it, so nothing may touch it earlier.
     */
    private lateinit var binding: ActivityCustomerDetailBinding
    /**
     * Written only by the picker callback; validateInputs blocks submission while it is null.
     */
    private var selectedImageUri: Uri? = null

    /**
     * 0 selects ad complaint mode and any other value selects product feedback; it also picks the
     * adv code sent on submit.
     */
    var type: Int = 0

    companion object {

        /**
         * Opens this screen through IntentUtil.redirect; onCreate falls back to type 0 when no
         * "type" extra arrives.
         */
        fun show(context: Context?) {
            IntentUtil.redirect(context, CustomerDetailActivity::class.java, false, null)
        }
    }

    /**
     * 使用新版 Photo Picker API
     */
    private val pickMedia =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            if (uri != null) {
                // The launcher is registered as a property initializer, so registration happens
                // before the activity starts, as the activity result API requires.
                selectedImageUri = uri
                binding.uploadPic.setImageURI(uri)
                binding.uploadPic.scaleType = ImageView.ScaleType.CENTER_CROP
            } else {
                // A null uri means the picker closed without a choice; selectedImageUri is not
                // cleared here, so an earlier pick stays selected.
                Toast.makeText(this, "请选择图片！", Toast.LENGTH_SHORT).show()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCustomerDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ImmersionBar.with(this).transparentStatusBar().init()

        //将rootView的paddingtop设置为statusbar的高度，避免与状态栏重叠
        // This sets the top padding to the status bar height and resets the other three sides to
        // 0.
        binding.rest.setPadding(0, statusBarHeight, 0, 0)

        // A missing extra yields 0, which means ad complaint mode.
        type = intent.getIntExtra("type", 0)
        if (type == 0) {
            binding.isAdv.visibility = View.VISIBLE
            binding.title.text = "广告投诉"
        } else {
            binding.isAdv.visibility = View.GONE
            // Only feedback mode shows the notice dialog, and it shows it on every creation of the
            // screen.
            showAdviseAppDialog(this@CustomerDetailActivity)
            binding.title.text = "产品反馈"
        }

        initView()

        initListener()
    }

    private fun initView() {
        val tipColor = Color.parseColor("#999999")
        val blackColor = Color.parseColor("#000000")
        // Sets the counter's initial text, since the watcher only updates it after the first edit.
        binding.editDescNum.text = "0/100"

        SpannableStringBuilder().apply {
            // “打开微信点击“
            append("打开微信点击“")
            // Each span covers exactly the text just appended: the end is the new length and the
            // start subtracts that piece's character count. Editing any string therefore means
            // updating its count too. This first span runs from 0 over all 7 characters.
            setSpan(ForegroundColorSpan(tipColor), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            append("我")
            setSpan(
                ForegroundColorSpan(blackColor),
                length - 1,
                length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            // ”-点击“
            append("”-点击“")
            // ”-点击“ is 5 characters long, so length - 5 is where it begins.
            setSpan(
                ForegroundColorSpan(tipColor),
                length - 5,
                length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            // "服务"
            append("服务")
            setSpan(
                ForegroundColorSpan(blackColor),
                length - 2,
                length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            // ”-点击右上角“
            append("”-点击右上角“")
            // ”-点击右上角“ is 8 characters long.
            setSpan(
                ForegroundColorSpan(tipColor),
                length - 8,
                length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            // "账单"
            append("账单")
            setSpan(
                ForegroundColorSpan(blackColor),
                length - 2,
                length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            // ”-找到相应的订单点击进去截图包含“商户单号”的页面上传即可
            append("”-找到相应的订单点击进去截图包含“商户单号”的页面上传即可")
            // 30 characters, counting the dash and all three quote marks.
            setSpan(
                ForegroundColorSpan(tipColor),
                length - 30,
                length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )


        }.let {
            binding.tipsWx.text = SpannedString(it)
        }

        SpannableStringBuilder().apply {

            // “打开支付宝点击“
            append("打开支付宝点击“")
            setSpan(ForegroundColorSpan(tipColor), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            // "我的"
            append("我的")
            setSpan(
                ForegroundColorSpan(blackColor),
                length - 2,
                length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            // ”-点击“
            append("”-点击“")
            setSpan(
                ForegroundColorSpan(tipColor),
                length - 5,
                length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            // "账单"
            append("账单")
            setSpan(
                ForegroundColorSpan(blackColor),
                length - 2,
                length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            // ”找到相应的订单点击进去截图包含“商户单号”的页面上传即可
            append("”找到相应的订单点击进去截图包含“商户单号”的页面上传即可")
            // 29 characters, one fewer than the WeChat line because this text has no dash.
            setSpan(
                ForegroundColorSpan(tipColor),
                length - 29,
                length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

        }.let {
            binding.tipAli.text = SpannedString(it)
        }
    }

    //监听
    private fun initListener() {
        binding.toolbarBack.setOnClickListener {
            finish()
        }

        /**
         * [说明]
         * 描述文字展示已输入字数
         */
        binding.editDesc.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Counts the raw text including spaces, while submit trims it; for example, 37
                // typed characters show "37/100".
                val length = s?.length ?: 0
                binding.editDescNum.text = "$length/100"
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        binding.toCourse.setOnClickListener {
            CourseBackActivity.show(this@CustomerDetailActivity)
        }

        binding.uploadPic.setOnClickListener {
            // ImageOnly limits the picker to images, and the result arrives in the pickMedia
            // callback.
            pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }

        binding.submit.setOnClickListener {
            // validateInputs has already shown the reason, so the handler just stops.
            if (!validateInputs()) {
                return@setOnClickListener
            }
            val phonenum = binding.editPhonenum.text.toString().trim()
            val desc = binding.editDesc.text.toString().trim()
            // The mode is sent as adv: "20" for type 0 and "21" for any other type.
            val adv = if (type == 0) "20" else "21"
            val email = binding.editEmail.text.toString().trim()
            // The image is copied to a cache file on this thread before the request starts; the !!
            // relies on validateInputs having rejected a null Uri.
            GetHttpDataUtil.problemFeedback(
                phonenum, desc, adv, email, uriToFile(this, selectedImageUri!!),
                object : GetHttpDataUtil.OnSuccessAndFaultListener {
                    override fun onSuccess(t: Any) {
                        // The listener may be called off the main thread, so toasts and finish()
                        // are posted to the UI thread.
                        runOnUiThread {
                            Toast.makeText(this@CustomerDetailActivity, "提交成功~", Toast.LENGTH_SHORT).show()
                            finish()
                        }

                    }

                    // On failure the screen stays open with its input intact, so the user can
                    // submit again.
                    override fun onFault() {
                        runOnUiThread {
                            Toast.makeText(this@CustomerDetailActivity, "提交失败~", Toast.LENGTH_SHORT).show()
                        }

                    }

                })
        }
    }

    /**
     * 校验输入：
     * 1.描述不能为空
     * 2.手机号/电子邮箱至少填写一个
     * 3.有内容时进行手机号/邮箱格式校验
     * 4.图片不能为空
     */
    private fun validateInputs(): Boolean {
        val desc = binding.editDesc.text.toString().trim()
        val phonenum = binding.editPhonenum.text.toString().trim()
        val email = binding.editEmail.text.toString().trim()

        // Checks run in order and stop at the first failure, so the user sees one toast at a time.
        if (desc.isEmpty()) {
            Toast.makeText(this, "请输入描述！", Toast.LENGTH_SHORT).show()
            return false
        }

        if (phonenum.isEmpty() && email.isEmpty()) {
            Toast.makeText(this, "手机号或电子邮箱至少填写一个！", Toast.LENGTH_SHORT).show()
            return false
        }

        // Format is checked only for fields that were filled in, so one of phone or email may stay
        // blank.
        if (phonenum.isNotEmpty() && !isValidPhoneNumber(phonenum)) {
            Toast.makeText(this, "手机号格式非法~", Toast.LENGTH_SHORT).show()
            return false
        }

        if (email.isNotEmpty() && !isValidEmail(email)) {
            Toast.makeText(this, "电子邮箱格式非法~", Toast.LENGTH_SHORT).show()
            return false
        }

        if (selectedImageUri == null) {
            Toast.makeText(this, "请上传凭证~", Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    // ================= 格式校验工具方法 =================

    private fun isValidPhoneNumber(phoneNumber: String): Boolean {
        // 支持中国大陆手机号：1开头，第二位3-9
        val regex = "^1[3-9]\\d{9}$".toRegex()
        // Needs exactly 11 digits: "13812345678" passes, while "12812345678" fails on its second
        // digit.
        return regex.matches(phoneNumber)
    }

    private fun isValidEmail(email: String): Boolean {
        val emailRegex = "^(?!.*\\.\\.)[A-Za-z0-9+_.-]+(?<!\\.)@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,}$"
        return emailRegex.toRegex().matches(email)
    }

    fun uriToFile(context: Context, uri: Uri): File {
        val contentResolver = context.contentResolver
        // Named by the current time in milliseconds, so each submit writes a new file in the cache
        // directory.
        val file = File(context.cacheDir, "${System.currentTimeMillis()}.jpg")

        // If the resolver returns no stream, the copy is skipped and the file is returned empty.
        contentResolver.openInputStream(uri).use { inputStream ->
            FileOutputStream(file).use { output ->
                inputStream?.copyTo(output)
            }
        }

        return file
    }

    private fun showAdviseAppDialog(context: Context) {
        val dialogBinding = DialogAdviseAppBinding.inflate(LayoutInflater.from(context))
        // Not cancelable, so back presses and outside taps do not close it; only button1 dismisses
        // it.
        val dialog = AlertDialog.Builder(context)
            .setView(dialogBinding.root)
            .setCancelable(false)
            .create()

        //初始化一个计时器
        val buttonOriginText = dialogBinding.button1.text.toString()
        // Runs for 5 seconds with a tick each second, and the button stays disabled while ticks
        // arrive.
        val timer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the fraction, and +1 rounds up: with 4,200 ms left, 4 + 1
                // shows "5s".
                val secondsLeft = (millisUntilFinished / 1000) + 1
                dialogBinding.button1.text =
                    buttonOriginText + " (" + secondsLeft + "s)"
                dialogBinding.button1.isEnabled = false
            }

            // Re-enables the button and gives it its final label and blue background.
            override fun onFinish() {
                dialogBinding.button1.text = buttonOriginText
                dialogBinding.button1.isEnabled = true
                dialogBinding.button1.text = "我知道了"
                dialogBinding.button1.setBackgroundResource(R.drawable.bg_customer_blue)
            }
        }

        dialogBinding.button1.setOnClickListener {
            dialog.dismiss()
        }

        val tipColor = Color.parseColor("#333333")
        val tipColor2 = Color.parseColor("#666666")
        val redColor = Color.parseColor("#FC5A5A")

        SpannableStringBuilder().apply {
            // “尊敬的用户您好：
            append("尊敬的用户您好：\n\n")
            setSpan(ForegroundColorSpan(tipColor), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            // "该“产品反馈”入口，仅限反馈本app相关问题!广告相关投诉请在“广告投诉”入口反馈，在该入口提交广告投诉会被系统遗漏"
            append("该“产品反馈”入口，仅限反馈本app相关问题!广告相关投诉请在“广告投诉”入口反馈，在该入口提交广告投诉会被系统遗漏\n\n")
            // 60 characters, including the two trailing newlines.
            setSpan(
                ForegroundColorSpan(tipColor2),
                length - 60,
                length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            // "备注:请勿重复提交以免影响解决效率"
            append("备注:请勿重复提交以免影响解决效率")
            // The remark is 17 characters long and is colored red.
            setSpan(
                ForegroundColorSpan(redColor),
                length - 17,
                length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

        }.let {
            dialogBinding.dialogTips.text = SpannedString(it)
        }

        // Stops the timer when the dialog closes, so no further ticks update its views.
        dialog.setOnDismissListener {
            timer.cancel()
        }

        dialog.show()
        timer.start() // 启动倒计时

        // 设置dialog宽度
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val widthInDp = 320 // 你想要的dp宽度
            val scale = context.resources.displayMetrics.density // 获取设备的密度
            // For example, at a density of 3.0 the width is 320 × 3.0 = 960 px; the height wraps
            // the content.
            val widthInPx = (widthInDp * scale).toInt() // 将dp值转换为像素值
            window.setLayout(widthInPx, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

}
