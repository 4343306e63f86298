/*
 * Checks the feedback text locally, sends it with the optional contact through
 * GetHttpDataUtil.uploadAfterSalesForm, and shows a toast for the outcome. The screen closes only
 * when the upload reports success.
 */
package com.obmefen.pingfree.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ToastUtils
import com.obmefen.pingfree.R
import com.obmefen.pingfree.utils.GetHttpDataUtil

/** The feedback form: content and contact go to the backend as an after-sales form. */
class HIYContactCustomerServiceActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hiy_contact_customer_service)
        findViewById<TextView>(R.id.title_name).text = getString(R.string.my_feedback)
        findViewById<TextView>(R.id.title_back).setOnClickListener { finish() }

        val contentEditText = findViewById<EditText>(R.id.feedback_et_content)
        val contactEditText = findViewById<EditText>(R.id.feedback_et_contact)
        findViewById<Button>(R.id.feedback_btn_submit).setOnClickListener {
            // Both fields are trimmed, so input made only of spaces counts as empty and nothing is
            // sent.
            val content = contentEditText.text.toString().trim()
            if (content.isEmpty()) {
                ToastUtils.showShort("请输入反馈内容")
                return@setOnClickListener
            }
            // The contact is not checked and may be sent empty.
            GetHttpDataUtil.uploadAfterSalesForm(
                content,
                contactEditText.text.toString().trim(),
                object : GetHttpDataUtil.OnSuccessAndFaultListener {
                    // result is not read; any success reply closes the form.
                    override fun onSuccess(result: Any) {
                        ToastUtils.showShort("提交成功")
                        finish()
                    }

                    // On failure the form stays open with its text, so the user can submit again.
                    override fun onFault() {
                        ToastUtils.showShort("提交失败")
                    }
                })
        }
    }

    companion object {
        /**
         * Needs no extras; the form always starts empty.
         */
        fun show(context: Context) {
            context.startActivity(Intent(context, HIYContactCustomerServiceActivity::class.java))
        }
    }
}
