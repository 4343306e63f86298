/*
 * Builds a waiting dialog in code, with no title bar and a vertical, centred layout that shows a
 * spinner above one line of text.
 */
package com.obmefen.pingfree.ui.widget

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A small waiting dialog: a spinner and [text]. */
class LoadingDiaLog(activity: Activity, text: String) : Dialog(activity) {
    init {
        // This must run before setContentView, or Android throws when the window feature is
        // requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Converts 24 dp to pixels. On a density-3 screen that is 24 * 3 = 72 px on each side.
        val padding = (24 * activity.resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(activity))
            addView(TextView(activity).apply { this.text = text })
        })
        // A tap outside does not close it, but the back key still can, since cancelable keeps its
        // default.
        setCanceledOnTouchOutside(false)
    }
}
