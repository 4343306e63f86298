/*
 * Holds the root LinearLayout of layout dialog_advise_adv, a text view and two buttons, found by
 * id once so a dialog can fill the text and set both buttons' handlers.
 */
package com.zalsalin.customer.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.zalsalin.customer.R

/** View binding of layout dialog_advise_adv, written by hand. */
class DialogAdviseAdvBinding private constructor(
    val root: LinearLayout,
    val dialogTips: TextView,
    val button1: Button,
    val button2: Button
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DialogAdviseAdvBinding =
            bind(inflater.inflate(R.layout.dialog_advise_adv, null, false))

        /**
         * The root must be a LinearLayout, or the cast throws ClassCastException before any lookup
         * runs.
         */
        @JvmStatic
        fun bind(rootView: View): DialogAdviseAdvBinding =
            DialogAdviseAdvBinding(
                rootView as LinearLayout,
                rootView.findViewById<TextView>(R.id.dialog_tips),
                rootView.findViewById<Button>(R.id.button1),
                rootView.findViewById<Button>(R.id.button2)
            )
    }
}
