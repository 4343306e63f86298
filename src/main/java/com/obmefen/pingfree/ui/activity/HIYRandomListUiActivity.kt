/*
 * Splits the typed text into lines, trims each one, drops the empty ones, and shows one uniformly
 * chosen line. The title bar text comes from the "title" extra set by forward.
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

/** Random list tool: picks one of the entered items (one per line, blank lines skipped). */
class HIYRandomListUiActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hiy_random_list_ui)
        findViewById<TextView>(R.id.title_name).text = intent.getStringExtra("title")
        findViewById<TextView>(R.id.title_back).setOnClickListener { finish() }

        val itemsEditText = findViewById<EditText>(R.id.random_list_et_items)
        val resultTextView = findViewById<TextView>(R.id.random_list_tv_result)
        findViewById<Button>(R.id.random_list_btn).setOnClickListener {
            // For example, "a", "", " b " and "c" on four lines give [a, b, c]; lines() splits on
            // \n, \r\n and \r.
            val items = itemsEditText.text.toString().lines().map { it.trim() }.filter { it.isNotEmpty() }
            if (items.isEmpty()) {
                ToastUtils.showShort("请输入列表项")
            } else {
                // random() gives each item the same chance; a single item is always the result,
                // and a repeat of the last pick can happen.
                resultTextView.text = items.random()
            }
        }
    }

    companion object {
        /**
         * Only the title is passed; the list starts empty.
         */
        fun forward(activity: Activity, title: String) {
            val intent = Intent(activity, HIYRandomListUiActivity::class.java)
            intent.putExtra("title", title)
            activity.startActivity(intent)
        }
    }
}
