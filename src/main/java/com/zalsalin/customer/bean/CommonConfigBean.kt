package com.zalsalin.customer.bean

/** One entry of the backend's common config, e.g. vip_service_phone. */
class CommonConfigBean(val configKey: String? = null, val configValue: String? = null)
