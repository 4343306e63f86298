/*
 * Reads two integers, checks them, and shows one whole number drawn from the closed range between
 * them. The title comes from the "title" extra set by forward.
 */
package com.obmefen.pingfree.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ToastUtils
import com.obmefen.pingfree.R

/** Random number tool: draws a whole number between the two bounds, both included. */
class HIYRandomUiActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hiy_random_ui)
        findViewById<TextView>(R.id.title_name).text = intent.getStringExtra("title")
        findViewById<TextView>(R.id.title_back).setOnClickListener { finish() }

        val minEditText = findViewById<EditText>(R.id.random_et_min)
        val maxEditText = findViewById<EditText>(R.id.random_et_max)
        val resultTextView = findViewById<TextView>(R.id.random_tv_result)
        findViewById<Button>(R.id.random_btn).setOnClickListener {
            // toIntOrNull returns null for empty text, non-numeric text or a value beyond Int such
            // as 3000000000, which all end in the first error toast.
            val min = minEditText.text.toString().trim().toIntOrNull()
            val max = maxEditText.text.toString().trim().toIntOrNull()
            if (min == null || max == null) {
                ToastUtils.showShort("请输入最小值和最大值")
            } else if (min > max) {
                // Equal bounds pass this check: 5 and 5 always give 5.
                ToastUtils.showShort("最小值不能大于最大值")
            } else {
                // min..max includes both ends, so 1 and 6 give 1 to 6, each equally likely;
                // negative bounds such as -3 and 2 work too.
                resultTextView.text = (min..max).random().toString()
            }
        }
    }

    companion object {
        fun forward(activity: Activity, title: String) {
            val intent = Intent(activity, HIYRandomUiActivity::class.java)
            intent.putExtra("title", title)
            activity.startActivity(intent)
        }
    }
}
