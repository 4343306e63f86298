package com.obmefen.pingfree.bean

/** The backend's reply: code 200 on success, msg, and the call's data. */
class HIYResponseBase<T>(val code: Int, val msg: String, val data: T)
