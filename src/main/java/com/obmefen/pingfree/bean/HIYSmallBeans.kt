package com.obmefen.pingfree.bean

/** The unusual-IP report's reply. */
class HIYActivateBean

/** The whitelist reply: status "0" added, else removed. */
class HIYWhiteListBean(val status: String? = null)

/** The after-sales form's reply. */
class HIYOpenMemberBean
