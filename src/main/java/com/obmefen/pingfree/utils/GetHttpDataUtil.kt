package com.obmefen.pingfree.utils

import android.app.Activity
import com.obmefen.pingfree.AppConst
import com.obmefen.pingfree.bean.HIYActivateBean
import com.obmefen.pingfree.bean.HIYOpenMemberBean
import com.obmefen.pingfree.bean.HIYResponseBase
import com.obmefen.pingfree.bean.HIYStartRet
import com.obmefen.pingfree.bean.HIYWhiteListBean
import com.obmefen.pingfree.event.IpRiskEvent
import com.obmefen.pingfree.network.RetryWithDelay
import com.obmefen.pingfree.network.XtmHttp
import com.obmefen.pingfree.network.XtmObserver
import io.reactivex.Observable
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import java.util.concurrent.TimeUnit

/** The outer-IP reply: the caller's address as the backend sees it, and risk "1" when it judges it risky. */
class HIYOutNetIpBean(val ip: String? = null, val risk: String? = null)

/** The backend's calls; each request is a JSON object of strings. */
interface HIYApi {
    @POST("api/outNetIp")
    fun getOutNetIP(@Body body: Map<String, String>): Observable<HIYResponseBase<HIYOutNetIpBean>>

    @POST("api/install")
    fun setInstall(@Body body: Map<String, String>): Observable<HIYResponseBase<HIYStartRet>>

    @POST("api/start")
    fun start(@Body body: Map<String, String>): Observable<HIYResponseBase<HIYStartRet>>

    @POST("api/whiteList")
    fun setWhiteList(@Body body: Map<String, String>): Observable<HIYResponseBase<HIYWhiteListBean>>

    @POST("api/unusualIp")
    fun setUnsualIp(@Body body: Map<String, String>): Observable<HIYResponseBase<HIYActivateBean>>

    @POST("api/afterSalesForm")
    fun uploadAfterSalesForm(@Body body: Map<String, String>): Observable<HIYResponseBase<HIYOpenMemberBean>>
}

object GetHttpDataUtil {
    interface OnSuccessAndFaultListener {
        fun onSuccess(result: Any)
        fun onFault()
    }

    private var apiUrl: String? = null
    private var api: HIYApi? = null

    // Built on first use, and again if AppConst.BASE_URL has changed since.
    @Synchronized
    private fun api(): HIYApi {
        val url = AppConst.BASE_URL
        if (api == null || url != apiUrl) {
            val client = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()
            api = Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(HIYApi::class.java)
            apiUrl = url
        }
        return api!!
    }

    // The install's ids, sent with every call.
    private fun params(vararg extra: Pair<String, String>): Map<String, String> = mapOf(
        "djId" to UserInfoModel.getDjid(),
        "appId" to AppConst.DJ_APP_ID.orEmpty(),
        "androidId" to AppConst.AndroidId.orEmpty(),
        "oaid" to AppConst.oaid.orEmpty(),
        "riskInfo" to AppConst.riskInfo.orEmpty(),
        "channel" to AppConst.CHANNEL.orEmpty(),
        "userAgent" to AppConst.webViewUserAgent.orEmpty()
    ) + extra

    /** Asks the backend for the outer IP and its judgement; posts IpRiskEvent, and reports a risky IP. */
    fun getOutNetIP() {
        XtmHttp.toSubscribe(api().getOutNetIP(params()), object : XtmObserver<HIYOutNetIpBean>() {
            override fun onNext(responseBase: HIYResponseBase<HIYOutNetIpBean>) {
                super.onNext(responseBase)
                if (responseBase.code == 200) {
                    val isRisk = responseBase.data.risk == "1"
                    EventBus.getDefault().post(IpRiskEvent(isRisk))
                    if (isRisk) setUnsualIpHttp(responseBase.data.ip.orEmpty())
                }
            }
        })
    }

    /** Install activation; SetInstallObserver stores the reply and posts ActiveEvent. */
    fun setInstall(activity: Activity, source: Int) {
        XtmHttp.toSubscribe(
            api().setInstall(params("source" to source.toString())).retryWhen(RetryWithDelay(2, 500)),
            SetInstallObserver(source)
        )
    }

    /** The start config of this install. */
    fun start() {
        XtmHttp.toSubscribe(api().start(params()).retryWhen(RetryWithDelay(3, 1000)), StartObserver())
    }

    /** Adds this install to the whitelist or takes it off, with the password. */
    fun setWhiteListHttp(password: String) {
        XtmHttp.toSubscribe(api().setWhiteList(params("password" to password)), SetWhiteListHttpObserver())
    }

    /** Reports an outer IP that the backend judged risky. */
    fun setUnsualIpHttp(ip: String) {
        XtmHttp.toSubscribe(api().setUnsualIp(params("ip" to ip)), SetUnsualIpHttpObserver())
    }

    fun uploadAfterSalesForm(content: String, contact: String, listener: OnSuccessAndFaultListener) {
        XtmHttp.toSubscribe(
            api().uploadAfterSalesForm(params("content" to content, "contact" to contact)),
            UploadAfterSalesFormObserver(listener)
        )
    }
}
