/*
 * Gives subclasses a fixed set-up order: the layout is inflated without a parent and set as the
 * content view, then the two hooks run.
 */
package com.obmefen.pingfree.base

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/** Inflates getLayoutId, then calls initStatus before initView, which may return early. */
abstract class BaseActivity : AppCompatActivity() {
    abstract fun getLayoutId(): Int

    abstract fun initView(v: View, savedInstanceState: Bundle?)

    open fun initStatus() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(getLayoutId(), null)
        setContentView(view)
        // initStatus runs after setContentView, so it can already reach the window and the views.
        initStatus()
        initView(view, savedInstanceState)
    }
}
