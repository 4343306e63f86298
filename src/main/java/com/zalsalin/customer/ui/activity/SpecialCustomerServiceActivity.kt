/*
 * Shows the VIP customer-service screen: the toolbar and entry buttons are wired first, then the
 * phone and email are requested from GetHttpDataUtil, and the response callback shows them as
 * tappable links. The phone link opens the dialer and the email line copies the address when its
 * copy word is tapped. The advert-advice dialog shows a grey and orange notice, and a five-second
 * countdown keeps both of its buttons disabled. Dismissing the dialog cancels that countdown. The
 * binding is assigned in onCreate and used later by the async callback and the dialog listeners,
 * so none of them may run before onCreate.
 */
package com.zalsalin.customer.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.zalsalin.customer.R
import com.zalsalin.customer.bean.CommonConfigBean
import com.zalsalin.customer.databinding.ActivitySpecialCustomerServiceBinding
import com.zalsalin.customer.databinding.DialogAdviseAdvBinding
import com.zalsalin.customer.utils.GetHttpDataUtil
import com.zalsalin.customer.utils.IntentUtil

class SpecialCustomerServiceActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate; getCommonConfig writes through it from its callback, so calling that
     * method before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivitySpecialCustomerServiceBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySpecialCustomerServiceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ImmersionBar.with(this).transparentStatusBar().init()
        binding.toolbarBack.setOnClickListener {
            finish()
        }
        binding.toRecordCenter.setOnClickListener {
            CustomerServiceCenterActivity.show(this)
        }
        binding.adviseAdv.setOnClickListener {
            showAdviseAdvDialog(this)
        }
        binding.adviseApp.setOnClickListener {
            val intent = Intent(this, CustomerDetailActivity::class.java)
            // The only difference from the dialog's second button, which opens the same activity
            // with type 0.
            intent.putExtra("type", 1)
            startActivity(intent)
        }

        // Called after every listener is set; the screen stays usable while the response is
        // pending.
        getCommonConfig()
    }

    fun getCommonConfig() {
        GetHttpDataUtil.getCommonConfig(object : GetHttpDataUtil.OnSuccessAndFaultListener {
            override fun onSuccess(data: Any) {
                // The cast checks only ArrayList because of erasure; elements are checked as
                // CommonConfigBean when the loop reads them.
                val list = data as ArrayList<CommonConfigBean>
                if (list.size > 0) {
                    // Entries are matched by configKey; if a key appears twice, the later entry
                    // overwrites the earlier text.
                    for (bean in list) {
                        // 拿到客服电话
                        if (bean.configKey == "vip_service_phone") {
                            val numberText = SpannableString(
                                "客服电话：${bean.configValue ?: ""}"
                            )
                            // The span starts after the five-character prefix, so only the number
                            // is tappable; for value "12345" the text has length 10 and the span
                            // covers 5..10.
                            val clickStart = 5 // "客服电话："长度是5
                            val clickEnd = numberText.length
                            // Captured here so the click handler dials the raw value without the
                            // label.
                            val phone = bean.configValue ?: ""
                            numberText.setSpan(
                                object : ClickableSpan() {
                                    override fun onClick(widget: View) {
                                        val intent = Intent(Intent.ACTION_DIAL)
                                        // ACTION_DIAL only opens the dialer with the number filled
                                        // in and does not place the call, so no call permission is
                                        // needed.
                                        intent.data = Uri.parse("tel:$phone")
                                        widget.context.startActivity(intent)
                                    }

                                    // Forces blue underlined drawing whatever the theme's link
                                    // colour is.
                                    override fun updateDrawState(ds: TextPaint) {
                                        ds.color = Color.BLUE // 蓝色
                                        ds.isUnderlineText = true // 加下划线
                                    }
                                },
                                clickStart,
                                clickEnd,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            binding.customPhone.text = numberText
                            // Without LinkMovementMethod the TextView does not pass taps to
                            // ClickableSpan.
                            binding.customPhone.movementMethod = LinkMovementMethod.getInstance()
                        } else if (bean.configKey == "vip_service_email") {
                            val emailStr = bean.configValue ?: ""
                            // Four spaces separate the address from the copy word that becomes the
                            // link.
                            val fullText = "客服邮箱：$emailStr    复制"
                            val emailText = SpannableString(fullText)
                            val copyStart = fullText.indexOf("复制")
                            val copyEnd = copyStart + 2

                            emailText.setSpan(
                                object : ClickableSpan() {
                                    override fun onClick(widget: View) {
                                        val clipboard =
                                            widget.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                        // Only the address goes to the clipboard, not the label.
                                        val clip = ClipData.newPlainText("email", emailStr)
                                        clipboard.setPrimaryClip(clip)
                                        Toast.makeText(
                                            widget.context,
                                            "已复制邮箱",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }

                                    override fun updateDrawState(ds: TextPaint) {
                                        ds.color = Color.BLUE
                                        ds.isUnderlineText = true
                                    }
                                },
                                copyStart,
                                copyEnd,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            binding.customEmail.text = emailText
                            binding.customEmail.movementMethod = LinkMovementMethod.getInstance()
                        }
                    }
                }
            }

            // On failure both text views keep whatever the layout set.
            override fun onFault() {
            }

        })
    }

    fun showAdviseAdvDialog(context: Context) {

        val dialogBinding = DialogAdviseAdvBinding.inflate(LayoutInflater.from(context))
        // Not cancelable, so back and outside taps do nothing; only the two buttons dismiss it.
        val dialog = AlertDialog.Builder(context)
            .setView(dialogBinding.root)
            .setCancelable(false)
            .create()

        // Read before the timer rewrites the label with its countdown suffix.
        val originalText = dialogBinding.button1.text.toString()
        // Runs 5 seconds with a tick each second.
        val timer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division rounds down, so +1 makes the label count 5..1 instead of 4..0;
                // a tick at 4999 ms shows "5s".
                val seconds = millisUntilFinished / 1000 + 1
                dialogBinding.button1.text = "$originalText (${seconds}s)"
                // Both buttons are disabled again on each tick.
                dialogBinding.button1.isEnabled = false
                dialogBinding.button2.isEnabled = false
            }

            override fun onFinish() {
                dialogBinding.button1.text = originalText
                dialogBinding.button1.isEnabled = true
                dialogBinding.button2.isEnabled = true
                // Replaces the just-restored original label with a fixed one and switches the
                // background to blue.
                dialogBinding.button1.text = "快速退款"
                dialogBinding.button1.setBackgroundResource(R.drawable.bg_customer_blue)
            }
        }

        dialogBinding.button1.setOnClickListener {
            // Uses the activity rather than the context parameter, so this dialog always starts
            // screens from this activity.
            CourseBackActivity.show(this)
            dialog.dismiss()
        }
        dialogBinding.button2.setOnClickListener {
            val intent = Intent(this, CustomerDetailActivity::class.java)
            intent.putExtra("type", 0)
            startActivity(intent)
            dialog.dismiss()
        }


        // Grey for the body text and orange for the highlighted phrases.
        val grayColor = Color.parseColor("#666666") // 灰色
        val orangeColor = Color.parseColor("#FA8322") // 橙色

        val text = dialogBinding.dialogTips
        val spannable = SpannableStringBuilder()

        // 第一段灰色文字
        var start = spannable.length
        spannable.append("尊敬的用户您好：\n应用内广告均来自于各大公司广告推送，")
        // Each start is taken before its append, so every colour span covers only the piece just
        // added.
        spannable.setSpan(ForegroundColorSpan(grayColor), start, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // 橙色部分
        start = spannable.length
        spannable.append("我司无收费业务")
        spannable.setSpan(ForegroundColorSpan(orangeColor), start, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // 继续第二段灰色文字
        start = spannable.length
        spannable.append("。")
        spannable.setSpan(ForegroundColorSpan(grayColor), start, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // The blank lines are appended outside any span and take the TextView's default colour.
        spannable.append("\n\n")

        // 第三段灰色 + 橙色
        start = spannable.length
        spannable.append("如有订单疑问或退款需求，可在对应广告页或支付宝/微信")
        spannable.setSpan(ForegroundColorSpan(grayColor), start, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        start = spannable.length
        spannable.append("账单详情页")
        spannable.setSpan(ForegroundColorSpan(orangeColor), start, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        start = spannable.length
        spannable.append("找到商家联系方式，")
        spannable.setSpan(ForegroundColorSpan(grayColor), start, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        start = spannable.length
        spannable.append("直接向商家要求退款")
        spannable.setSpan(ForegroundColorSpan(orangeColor), start, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable.append("\n\n")
        // 第四段灰色 + 橙色
        start = spannable.length
        spannable.append("如需协助，请")
        spannable.setSpan(ForegroundColorSpan(grayColor), start, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        start = spannable.length
        spannable.append("上传订单截图")
        spannable.setSpan(ForegroundColorSpan(orangeColor), start, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        start = spannable.length
        spannable.append("，方便我们联系商家为您解决!感谢您的支持与理解!")
        spannable.setSpan(ForegroundColorSpan(grayColor), start, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // Copies the builder into an immutable spanned text.
        text.text = SpannedString(spannable)

        // 弹窗关闭时停止倒计时
        dialog.setOnDismissListener {
            // Stops further ticks from touching the dialog's buttons after it closes, whichever
            // button closed it.
            timer.cancel()
        }
        dialog.show()
        // Started after show so the countdown matches the visible dialog.
        timer.start()
        // Window sizing is applied after show, because the dialog resets its window layout when it
        // is shown.
        dialog.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val metrics = context.resources.displayMetrics
            // 320 dp in pixels; at density 3.0 the width is 960 px.
            val width = (320 * metrics.density).toInt() // 320dp 转像素
            val height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Fixed width and content height; the transparent background lets the layout's own
            // shape show.
            window.setLayout(width, height)
        }

    }

    companion object {
        fun show(context: Context?) {
            IntentUtil.redirect(context, SpecialCustomerServiceActivity::class.java, false, null)
        }
    }
}
