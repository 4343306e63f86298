/*
 * Wraps the inflated splash layout and keeps direct references to its seven views, so callers look
 * each one up only once. inflate builds the view tree, and bind finds the children inside it.
 */
package com.obmefen.pingfree.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.obmefen.pingfree.R

/** Binding for layout activity_splash_nb, written by hand (no view binding generator here). */
class ActivitySplashNbBinding private constructor(
    val root: FrameLayout,
    val myTvDjNumber1: TextView,
    val pbProgress: ProgressBar,
    val splashAdContainer: FrameLayout,
    val tvTips: TextView,
    val clRefresh: LinearLayout,
    val llProgress: LinearLayout
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivitySplashNbBinding {
            // Inflated with no parent and attachToParent false, so the caller must set root as the
            // screen's content.
            return bind(inflater.inflate(R.layout.activity_splash_nb, null, false))
        }

        @JvmStatic
        fun bind(view: View): ActivitySplashNbBinding {
            // The root is cast to FrameLayout, so a layout whose root is another view type throws
            // ClassCastException here.
            return ActivitySplashNbBinding(
                view as FrameLayout,
                view.findViewById(R.id.my_tv_dj_number1),
                view.findViewById(R.id.pb_progress),
                view.findViewById(R.id.splash_ad_container),
                view.findViewById(R.id.tv_tips),
                view.findViewById(R.id.cl_refresh),
                view.findViewById(R.id.ll_progress)
            )
        }
    }
}
