/*
 * Holds the root LinearLayout of layout activity_course_back and two of its views, each found by
 * id once when bound.
 */
package com.zalsalin.customer.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalsalin.customer.R

/** View binding of layout activity_course_back, written by hand. */
class ActivityCourseBackBinding private constructor(
    val root: LinearLayout,
    val reste: LinearLayout,
    val toolbarBack: TextView
) {
    companion object {
        /**
         * inflate passes no parent, so the caller must attach the root itself.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityCourseBackBinding =
            bind(inflater.inflate(R.layout.activity_course_back, null, false))

        /**
         * The root cast throws ClassCastException when the layout's root is not a LinearLayout,
         * and a missing id fails here rather than leaving a null field.
         */
        @JvmStatic
        fun bind(rootView: View): ActivityCourseBackBinding =
            ActivityCourseBackBinding(
                rootView as LinearLayout,
                rootView.findViewById<LinearLayout>(R.id.reste),
                rootView.findViewById<TextView>(R.id.toolbar_back)
            )
    }
}
