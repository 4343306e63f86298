/*
 * Holds the root LinearLayout of layout activity_special_customer_service and its six text views,
 * found by id once so a screen can set their texts and click handlers directly.
 */
package com.zalsalin.customer.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalsalin.customer.R

/** View binding of layout activity_special_customer_service, written by hand. */
class ActivitySpecialCustomerServiceBinding private constructor(
    val root: LinearLayout,
    val toolbarBack: TextView,
    val toRecordCenter: TextView,
    val customPhone: TextView,
    val customEmail: TextView,
    val adviseAdv: TextView,
    val adviseApp: TextView
) {
    companion object {
        /**
         * With a null parent and attach set to false, the caller must make the root its content
         * view itself.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivitySpecialCustomerServiceBinding =
            bind(inflater.inflate(R.layout.activity_special_customer_service, null, false))

        /**
         * Each lookup runs on the root, so every id must lie inside this layout, and a root that
         * is not a LinearLayout makes the cast throw.
         */
        @JvmStatic
        fun bind(rootView: View): ActivitySpecialCustomerServiceBinding =
            ActivitySpecialCustomerServiceBinding(
                rootView as LinearLayout,
                rootView.findViewById<TextView>(R.id.toolbar_back),
                rootView.findViewById<TextView>(R.id.to_record_center),
                rootView.findViewById<TextView>(R.id.custom_phone),
                rootView.findViewById<TextView>(R.id.custom_email),
                rootView.findViewById<TextView>(R.id.advise_adv),
                rootView.findViewById<TextView>(R.id.advise_app)
            )
    }
}
