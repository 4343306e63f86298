package com.zalsalin.customer

/** What the customer-service calls need: the install's ids and the backend's address. */
object CustomerConfig {
    var appId: String = ""
    var djId: String = ""
    var baseUrl: String = System.getProperty("pingfree.backend", "http://127.0.0.1:8686/")

    fun setDjValue(appId: String?, djId: String?) {
        this.appId = appId ?: ""
        this.djId = djId ?: ""
    }
}
