/*
 * Holds the root LinearLayout of layout activity_customer_detail and thirteen of its views: three
 * text fields, an image view, two LinearLayouts and seven text views. Each one is found by id once
 * in bind, so a screen can reach them later without any further lookups.
 */
package com.zalsalin.customer.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalsalin.customer.R

/** View binding of layout activity_customer_detail, written by hand. */
class ActivityCustomerDetailBinding private constructor(
    val root: LinearLayout,
    val rest: LinearLayout,
    val toolbarBack: TextView,
    val title: TextView,
    val editDesc: EditText,
    val editDescNum: TextView,
    val editPhonenum: EditText,
    val editEmail: EditText,
    val isAdv: LinearLayout,
    val tipsWx: TextView,
    val tipAli: TextView,
    val toCourse: TextView,
    val uploadPic: ImageView,
    val submit: TextView
) {
    /**
     * inflate is the entry point when there is no view yet, and bind serves a view that is already
     * inflated; both end in the same constructor call.
     */
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityCustomerDetailBinding =
            bind(inflater.inflate(R.layout.activity_customer_detail, null, false))

        /**
         * The arguments follow the constructor's order. A view whose class differs from the one
         * asked for fails here with ClassCastException, and so does a root that is not a
         * LinearLayout.
         */
        @JvmStatic
        fun bind(rootView: View): ActivityCustomerDetailBinding =
            ActivityCustomerDetailBinding(
                rootView as LinearLayout,
                rootView.findViewById<LinearLayout>(R.id.rest),
                rootView.findViewById<TextView>(R.id.toolbar_back),
                rootView.findViewById<TextView>(R.id.title),
                rootView.findViewById<EditText>(R.id.edit_desc),
                rootView.findViewById<TextView>(R.id.edit_desc_num),
                rootView.findViewById<EditText>(R.id.edit_phonenum),
                rootView.findViewById<EditText>(R.id.edit_email),
                rootView.findViewById<LinearLayout>(R.id.is_adv),
                rootView.findViewById<TextView>(R.id.tips_wx),
                rootView.findViewById<TextView>(R.id.tip_ali),
                rootView.findViewById<TextView>(R.id.to_course),
                rootView.findViewById<ImageView>(R.id.upload_pic),
                rootView.findViewById<TextView>(R.id.submit)
            )
    }
}
