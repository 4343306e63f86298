package com.zalsalin.customer.bean

/** One feedback this install sent: issuesId 20 ad complaint, 21 product feedback. */
class CustomerResult(
    val issuesId: Long = 0,
    val content: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val createTime: String? = null
)
