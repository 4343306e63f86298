// Stand-in for the app's own backend server, which is not rebuilt: a small NanoHTTPD server on loopback,
// at the port of the app's backend setting (system property pingfree.backend, default
// http://127.0.0.1:8686/). It does the backend's work for the app's calls (outer IP and its risk, install
// activation, start config, whitelist, unusual-IP report, after-sales form) and for the customer-service
// module's (common config, feedback with its picture, feedback list). Every reply is {code, msg, data}.
package com.obmefen.stub

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

object BackendStub {
    /** What the stand-in answers; a test may change any of it at any time. Flags are "1" for on. */
    class Settings {
        @Volatile var appId = "pingfree"
        @Volatile var original = "0"
        @Volatile var checkFlag = "0"
        @Volatile var currChannel = "0"
        @Volatile var cpmlimt = 10
        @Volatile var rewardlimt = 10
        @Volatile var banStatus = "0"
        @Volatile var adDelay = "0"
        @Volatile var motivationVideo = "0"
        @Volatile var baiduId = ""
        @Volatile var buryingEnable = "0"
        @Volatile var lockSwitch = "0"
        // The app keeps original on only while custom equals its stored request id ("" on a fresh install).
        @Volatile var custom = ""
        @Volatile var adUnitList: List<AdUnit> = emptyList()
        /** Outer IPs judged risky. */
        val riskyIps: MutableSet<String> = ConcurrentHashMap.newKeySet()
        @Volatile var whiteListPassword = "pingfree"
        /** The customer module's common config, key to value. */
        val commonConfig: MutableMap<String, String> = ConcurrentHashMap(mapOf(
            "vip_service_phone" to "4008001234", "vip_service_email" to "service@pingfree.example"
        ))
    }

    class AdUnit(val adType: String, val adId: String)

    class Install(
        val djId: String, val riseId: String, val fields: Map<String, String>, val ip: String,
        @Volatile var whiteList: Boolean = false
    )

    class Feedback(
        val appId: String, val djId: String, val issuesId: Long, val content: String, val phone: String,
        val email: String, val createTime: String, val pictureName: String, val picture: ByteArray
    )

    @Volatile var settings = Settings()
    /** Registered installs by djId. */
    val installs: MutableMap<String, Install> = ConcurrentHashMap()
    /** Unusual-IP reports and after-sales forms: the request's fields (reports also get remoteIp). */
    val unusualIpReports: MutableList<Map<String, String>> = CopyOnWriteArrayList()
    val afterSalesForms: MutableList<Map<String, String>> = CopyOnWriteArrayList()
    val allFeedbacks: MutableList<Feedback> = CopyOnWriteArrayList()

    /** The feedback stored under an install (djId). */
    fun feedbacks(djId: String): List<Feedback> = allFeedbacks.filter { it.djId == djId }

    /** Sets one entry of the customer module's common config. */
    fun setConfig(key: String, value: String) {
        settings.commonConfig[key] = value
    }

    private val gson = Gson()
    private val nextRiseId = AtomicLong(100001)
    private var server: NanoHTTPD? = null

    /** The port of the app's backend setting. */
    fun settingPort(): Int =
        URI(System.getProperty("pingfree.backend", "http://127.0.0.1:8686/")).port.let { if (it == -1) 80 else it }

    /** Starts serving on 127.0.0.1:port; does nothing if already serving. Stored data outlives stop/start. */
    @Synchronized
    fun start(port: Int = settingPort()) {
        if (server?.isAlive == true) return
        val s = Server(port)
        s.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false)
        server = s
    }

    @Synchronized
    fun stop() {
        server?.stop()
        server = null
    }

    /** Default settings and nothing stored. */
    fun reset() {
        settings = Settings()
        installs.clear(); unusualIpReports.clear(); afterSalesForms.clear(); allFeedbacks.clear()
    }

    @JvmStatic
    fun main(args: Array<String>) {
        start(args.firstOrNull()?.toInt() ?: settingPort())
        Thread.currentThread().join()
    }

    private fun config(i: Install): Map<String, Any> {
        val s = settings
        return linkedMapOf(
            "appId" to s.appId, "djId" to i.djId, "riseId" to i.riseId, "adUnitList" to s.adUnitList,
            "original" to s.original, "currChannel" to s.currChannel, "cpmlimt" to s.cpmlimt,
            "rewardlimt" to s.rewardlimt, "banStatus" to s.banStatus, "adDelay" to s.adDelay,
            "motivationVideo" to s.motivationVideo, "baiduId" to s.baiduId, "checkFlag" to s.checkFlag,
            "buryingEnable" to s.buryingEnable, "lockSwitch" to s.lockSwitch,
            "isWhiteList" to if (i.whiteList) "1" else "0", "custom" to s.custom
        )
    }

    private class Server(port: Int) : NanoHTTPD("127.0.0.1", port) {
        override fun serve(session: IHTTPSession): Response {
            val files = HashMap<String, String>()
            if (session.method == Method.POST) session.parseBody(files)
            // JSON bodies come as postData; query and multipart fields as parms.
            val body: Map<String, String> = files["postData"]
                ?.let { gson.fromJson(it, object : TypeToken<Map<String, String>>() {}.type) } ?: emptyMap()
            val query = session.parameters.mapValues { it.value.firstOrNull() ?: "" }
            val djId = body["djId"] ?: query["djId"] ?: ""
            val install = installs[djId]
            return when (session.uri) {
                "/api/outNetIp" -> {
                    val ip = session.remoteIpAddress
                    reply(200, "ok", mapOf("ip" to ip, "risk" to if (ip in settings.riskyIps) "1" else "0"))
                }
                "/api/install" -> {
                    val i = Install(
                        UUID.randomUUID().toString().replace("-", "").take(16),
                        nextRiseId.getAndIncrement().toString(), body, session.remoteIpAddress
                    )
                    installs[i.djId] = i
                    reply(200, "ok", config(i))
                }
                "/api/start" -> if (install == null) reply(404, "未知的安装", null) else reply(200, "ok", config(install))
                "/api/whiteList" -> when {
                    install == null -> reply(404, "未知的安装", null)
                    body["password"] != settings.whiteListPassword -> reply(403, "密码错误", null)
                    else -> {
                        install.whiteList = !install.whiteList
                        // "0": now on the whitelist, "1": taken off.
                        reply(200, "ok", mapOf("status" to if (install.whiteList) "0" else "1"))
                    }
                }
                "/api/unusualIp" -> {
                    unusualIpReports.add(body + ("remoteIp" to session.remoteIpAddress))
                    reply(200, "ok", emptyMap<String, String>())
                }
                "/api/afterSalesForm" -> {
                    afterSalesForms.add(body)
                    reply(200, "ok", emptyMap<String, String>())
                }
                "/api/customer/commonConfig" -> reply(200, "ok",
                    settings.commonConfig.map { mapOf("configKey" to it.key, "configValue" to it.value) })
                "/api/customer/feedback" -> {
                    val picture = files["file"]?.let { File(it).readBytes() }
                    if (picture == null) reply(400, "缺少图片", null) else {
                        allFeedbacks.add(Feedback(
                            query["appId"] ?: "", djId, query["type"]?.toLongOrNull() ?: 0, query["desc"] ?: "",
                            query["phone"] ?: "", query["email"] ?: "",
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date()),
                            query["file"] ?: "", picture
                        ))
                        reply(200, "ok", emptyMap<String, String>())
                    }
                }
                "/api/customer/feedbackList" -> reply(200, "ok", allFeedbacks
                    .filter { it.appId == (query["appId"] ?: "") && it.djId == djId }
                    .map { mapOf("issuesId" to it.issuesId, "content" to it.content, "phone" to it.phone,
                        "email" to it.email, "createTime" to it.createTime) })
                else -> newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json",
                    gson.toJson(mapOf("code" to 404, "msg" to "no such path")))
            }
        }

        private fun reply(code: Int, msg: String, data: Any?): Response =
            newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8",
                gson.toJson(mapOf("code" to code, "msg" to msg, "data" to data)))
    }
}
