/*
 * Loads the page named by the "url" extra into a WebView and shows the "title" extra in the title
 * bar. forward sets both extras.
 */
package com.obmefen.pingfree.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.obmefen.pingfree.R

/** Shows a page (the privacy policy or the user agreement) under a title bar. */
class HIYWebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hiy_web_view)
        findViewById<TextView>(R.id.title_name).text = intent.getStringExtra("title")
        findViewById<TextView>(R.id.title_back).setOnClickListener { finish() }
        // No WebView settings are changed, so the page runs with the defaults, which leave
        // JavaScript off.
        findViewById<WebView>(R.id.web_view).loadUrl(intent.getStringExtra("url") ?: "")
    }

    companion object {
        fun forward(activity: Activity, url: String, title: String) {
            val intent = Intent(activity, HIYWebViewActivity::class.java)
            // These keys must match the ones read in onCreate.
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            activity.startActivity(intent)
        }
    }
}
