/*
 * Sends customer-service requests to the address in CustomerConfig and hands each result back on
 * the main thread. Each public method builds its request with url(), which appends the current
 * appId and djId, and tells call() which type to read from the reply's data field. call() runs the
 * request on OkHttp's threads and keeps the reply only when its code is 200. It then posts
 * onSuccess or onFault to the main looper, so CustomerConfig must be filled before the first
 * request.
 */
package com.zalsalin.customer.utils

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.zalsalin.customer.CustomerConfig
import com.zalsalin.customer.bean.CommonConfigBean
import com.zalsalin.customer.bean.CustomerResult
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/** The customer-service calls to the backend; listeners are called on the main thread. */
object GetHttpDataUtil {
    /**
     * Exactly one of these two methods runs for each request, and it always runs on the main
     * thread.
     */
    interface OnSuccessAndFaultListener {
        fun onSuccess(t: Any)
        fun onFault()
    }

    /**
     * One client serves every call, so connections are pooled; a connect that takes over 10 s, or
     * a read that waits over 15 s, ends in onFault.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()
    private val gson = Gson()

    // The backend's address for a path, with the install's ids as the query.
    private fun url(path: String): String =
        CustomerConfig.baseUrl + path + "?appId=" + URLEncoder.encode(CustomerConfig.appId, "UTF-8") +
                "&djId=" + URLEncoder.encode(CustomerConfig.djId, "UTF-8")

    fun getCommonConfig(listener: OnSuccessAndFaultListener) {
        // onSuccess receives an ArrayList<CommonConfigBean> read from data; a missing or null data
        // field gives null, and so onFault.
        call(Request.Builder().url(url("api/customer/commonConfig")).build(),
            object : TypeToken<ArrayList<CommonConfigBean>>() {}.type, listener)
    }

    fun problemFeedbackList(listener: OnSuccessAndFaultListener) {
        call(Request.Builder().url(url("api/customer/feedbackList")).build(),
            object : TypeToken<ArrayList<CustomerResult>>() {}.type, listener)
    }

    /** Sends a feedback with its picture; type "20" ad complaint, "21" product feedback. */
    fun problemFeedback(phone: String, desc: String, type: String, email: String, file: File, listener: OnSuccessAndFaultListener) {
        // The charset tells the server how the text parts are encoded.
        val body = MultipartBody.Builder().setType(MediaType.parse("multipart/form-data; charset=utf-8")!!)
            .addFormDataPart("phone", phone)
            .addFormDataPart("desc", desc)
            .addFormDataPart("type", type)
            .addFormDataPart("email", email)
            .addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("image/jpeg"), file))
            .build()
        // With no data type, onSuccess gets the whole reply as a JsonObject.
        call(Request.Builder().url(url("api/customer/feedback")).post(body).build(), null, listener)
    }

    // Runs the request; a reply with code 200 gives its data (as dataType, or the whole reply) to onSuccess.
    private fun call(request: Request, dataType: Type?, listener: OnSuccessAndFaultListener) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Handler(Looper.getMainLooper()).post { listener.onFault() }
            }

            override fun onResponse(call: Call, response: Response) {
                // Any exception while reading or parsing, such as a missing body, a reply that is
                // not an object or an absent code field, becomes null and so onFault.
                val result: Any? = try {
                    val reply = gson.fromJson(response.body()!!.string(), JsonObject::class.java)
                    if (reply.get("code").asInt != 200) null
                    else if (dataType == null) reply
                    else gson.fromJson<Any>(reply.get("data"), dataType)
                } catch (e: Exception) {
                    null
                } finally {
                    // finally closes the response on every path, whether or not parsing threw.
                    response.close()
                }
                Handler(Looper.getMainLooper()).post { if (result != null) listener.onSuccess(result) else listener.onFault() }
            }
        })
    }
}
