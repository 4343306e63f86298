/*
 * Loads the problem feedback list over HTTP when the screen opens. Entries with issue id 20 or 21
 * appear in a vertical list, and a no-data view appears when none match. onCreate binds the layout
 * and then calls getData, whose success callback moves to the UI thread before touching any view.
 * A failed request changes nothing on screen.
 */
package com.zalsalin.customer.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.ktx.statusBarHeight
import com.zalsalin.customer.adapter.ItemCustomerCenterAdapter
import com.zalsalin.customer.bean.CustomerResult
import com.zalsalin.customer.databinding.ActivityCustomerServiceCenterBinding
import com.zalsalin.customer.utils.GetHttpDataUtil
import com.zalsalin.customer.utils.IntentUtil

/**
 * 客服中心
 */
class CustomerServiceCenterActivity : AppCompatActivity() {
    lateinit var binding: ActivityCustomerServiceCenterBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCustomerServiceCenterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ImmersionBar.with(this).transparentStatusBar().init()
        // Pushes the content below the now transparent status bar.
        binding.rest.setPadding(0, statusBarHeight, 0, 0)
        binding.toolbarBack.setOnClickListener { finish() }

        // Called only after binding is assigned, since the callback reads binding.
        getData()
    }

    fun getData() {
        GetHttpDataUtil.problemFeedbackList(object : GetHttpDataUtil.OnSuccessAndFaultListener {
            override fun onSuccess(t: Any) {
                // Views may only be changed on the main thread, so the result is applied there.
                runOnUiThread {
                    // Only issues with id 20 or 21 are shown here
                    val list = (t as ArrayList<CustomerResult>)
                        .filter { it.issuesId == 20L || it.issuesId == 21L }.toMutableList()
                    // For example, ids 20, 5 and 21 give two rows and show the tips, while ids 5
                    // and 7 give an empty list that hides both the list and the tips.
                    if (list.isEmpty()) {
                        binding.recyclerView.visibility = View.GONE
                        binding.noData.visibility = View.VISIBLE
                        binding.tips.visibility = View.GONE
                    } else {
                        binding.tips.visibility = View.VISIBLE
                        binding.recyclerView.visibility = View.VISIBLE
                        binding.noData.visibility = View.GONE

                        // Each successful call builds a new adapter from the filtered list,
                        // replacing any earlier one.
                        binding.recyclerView.adapter =
                            ItemCustomerCenterAdapter(this@CustomerServiceCenterActivity, list)
                        binding.recyclerView.layoutManager = LinearLayoutManager(
                            this@CustomerServiceCenterActivity,
                            RecyclerView.VERTICAL,
                            false
                        )
                    }
                }
            }

            override fun onFault() {

            }
        })
    }

    companion object {
        fun show(context: Context?) {
            IntentUtil.redirect(context, CustomerServiceCenterActivity::class.java, false, null)
        }
    }
}
