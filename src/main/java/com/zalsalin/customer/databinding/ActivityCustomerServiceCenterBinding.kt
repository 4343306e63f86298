/*
 * Holds the root LinearLayout of layout activity_customer_service_center, plus another
 * LinearLayout, three text views and a RecyclerView, each found by id once.
 */
package com.zalsalin.customer.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalsalin.customer.R

/** View binding of layout activity_customer_service_center, written by hand. */
class ActivityCustomerServiceCenterBinding private constructor(
    val root: LinearLayout,
    val rest: LinearLayout,
    val toolbarBack: TextView,
    val tips: TextView,
    val recyclerView: RecyclerView,
    val noData: TextView
) {
    companion object {
        /**
         * The inflater gets no parent, so layout attributes on the root take effect only once the
         * caller attaches it.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityCustomerServiceCenterBinding =
            bind(inflater.inflate(R.layout.activity_customer_service_center, null, false))

        /**
         * A view that is missing from the layout or has another class fails here, not later when
         * its field is used.
         */
        @JvmStatic
        fun bind(rootView: View): ActivityCustomerServiceCenterBinding =
            ActivityCustomerServiceCenterBinding(
                rootView as LinearLayout,
                rootView.findViewById<LinearLayout>(R.id.rest),
                rootView.findViewById<TextView>(R.id.toolbar_back),
                rootView.findViewById<TextView>(R.id.tips),
                rootView.findViewById<RecyclerView>(R.id.recycler_view),
                rootView.findViewById<TextView>(R.id.no_data)
            )
    }
}
