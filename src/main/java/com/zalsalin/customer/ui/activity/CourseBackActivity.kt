/*
 * Shows a screen whose only wired action is a toolbar back button that closes it. The status bar
 * is made transparent, and other code opens the screen through the companion show method.
 */
package com.zalsalin.customer.ui.activity

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.ktx.statusBarHeight
import com.zalsalin.customer.databinding.ActivityCourseBackBinding
import com.zalsalin.customer.utils.IntentUtil

class CourseBackActivity : AppCompatActivity() {
    lateinit var binding: ActivityCourseBackBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCourseBackBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ImmersionBar.with(this).transparentStatusBar().init()
        // The status bar is transparent, so the content is padded down by the status bar height to
        // stay clear of it.
        binding.reste.setPadding(0, statusBarHeight, 0, 0)
        binding.toolbarBack.setOnClickListener { finish() }
    }

    companion object {
        fun show(context: Context?) {
            IntentUtil.redirect(context, CourseBackActivity::class.java, false, null)
        }
    }
}
