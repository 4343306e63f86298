/*
 * Binds each CustomerResult of a list the caller owns to one row of item_customer_center, filling
 * four text views from the record. Count and binding read the list each time, so a caller that
 * changes it must notify the adapter itself.
 */
package com.zalsalin.customer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalsalin.customer.R
import com.zalsalin.customer.bean.CustomerResult

/** One feedback record of the record centre: its kind (issue id 20 or 21), content, contact and time. */
class ItemCustomerCenterAdapter(
    private val context: Context,
    private val list: MutableList<CustomerResult>
) : RecyclerView.Adapter<ItemCustomerCenterAdapter.ViewHolder>() {

    /**
     * Looks up the four row views once per inflated row, so each later bind reuses them.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val type: TextView = view.findViewById(R.id.item_customer_type)
        val content: TextView = view.findViewById(R.id.item_customer_content)
        val contact: TextView = view.findViewById(R.id.item_customer_contact)
        val time: TextView = view.findViewById(R.id.item_customer_time)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_customer_center, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        // Only issuesId 20 gets the ad-complaint label; any other value, including the default 0,
        // gets the product-feedback label.
        holder.type.text = if (item.issuesId == 20L) "广告投诉" else "产品反馈"
        holder.content.text = item.content ?: ""
        // A null or empty phone or email is dropped before the join with two spaces; with both
        // missing, the label stands alone.
        holder.contact.text = "联系方式：" +
            listOf(item.phone, item.email).filter { !it.isNullOrEmpty() }.joinToString("  ")
        holder.time.text = "提交时间：" + (item.createTime ?: "")
    }
}
