// A stand-in for the ad network's SDK, which is not served and not rebuilt: it has no fill unless a
// test sets YlAdService.fill; a filled ad is a plain placeholder (a coloured box with the word 广告
// and a close button) shown in a container (splash, banner) or in a full-screen Dialog
// (interstitial, rewarded). YlLib.kt in this package is a different stand-in (risk info).
package com.yl.adsdk

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

object YlAdService {
    /** Whether loads fill. Off by default: every load fails with no fill. */
    @JvmStatic
    var fill = false

    private var started = false
    private val main = Handler(Looper.getMainLooper())
    private val onScreen = mutableListOf<Ad>()

    /** The ads on screen now, oldest first. */
    val showing: List<Ad>
        get() = onScreen.toList()

    /** Starts the service; loads before it fail, as the SDK's do. */
    fun init() {
        started = true
    }

    /** Answers on the main thread: an ad of the unit, or a failure (not started, no fill). */
    fun load(unitId: String, listener: LoadListener) {
        main.post {
            when {
                !started -> listener.onFailed("ad service not started")
                !fill -> listener.onFailed("no fill")
                else -> listener.onLoaded(Ad(unitId))
            }
        }
    }

    /** Closes the newest ad on screen, as its close button does. */
    fun closeShowing() {
        onScreen.lastOrNull()?.close()
    }

    interface LoadListener {
        fun onLoaded(ad: Ad)
        fun onFailed(msg: String)
    }

    interface ShowListener {
        fun onShown()
        fun onClosed()
    }

    class Ad(val unitId: String) {
        private var listener: ShowListener? = null
        private var view: View? = null
        private var dialog: Dialog? = null

        /** Shows the placeholder in the container, in place of what it held (splash, banner). */
        fun showIn(container: ViewGroup, listener: ShowListener) {
            val box = placeholder(container.context)
            container.removeAllViews()
            container.addView(box, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            view = box
            shown(listener)
        }

        /** Shows the placeholder full-screen in a Dialog that only its close button closes. */
        fun showFull(activity: Activity, listener: ShowListener) {
            val d = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
            d.setCancelable(false)
            d.setContentView(placeholder(activity))
            d.show()
            dialog = d
            shown(listener)
        }

        fun close() {
            val l = listener ?: return
            listener = null
            dialog?.dismiss()
            dialog = null
            view?.let { (it.parent as? ViewGroup)?.removeView(it) }
            view = null
            onScreen.remove(this)
            l.onClosed()
        }

        private fun shown(listener: ShowListener) {
            this.listener = listener
            onScreen.add(this)
            listener.onShown()
        }

        private fun placeholder(context: Context): View {
            val box = LinearLayout(context)
            box.orientation = LinearLayout.VERTICAL
            box.gravity = Gravity.CENTER
            box.setBackgroundColor(Color.rgb(255, 213, 79))
            box.minimumHeight = (60 * context.resources.displayMetrics.density).toInt()
            val word = TextView(context)
            word.text = "广告"
            word.textSize = 20f
            word.setTextColor(Color.BLACK)
            val closeButton = Button(context)
            closeButton.text = "关闭"
            closeButton.setOnClickListener { close() }
            box.addView(word)
            box.addView(closeButton)
            return box
        }
    }
}
