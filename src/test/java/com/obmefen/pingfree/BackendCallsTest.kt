/*
 * Drives the app's backend calls against BackendStub under Robolectric and checks what each call
 * leaves behind: events posted to EventBus, values stored in UserInfoModel and shared preferences,
 * and records the stub keeps. Before each test the stub is started and reset, the test registers
 * itself so ActiveEvent and IpRiskEvent land in events, and a bare Activity is built as context.
 * activate() is the usual first step: it starts activation through DeviceInfoUtil.init, waits for
 * the ActiveEvent and returns the stub's install record keyed by the stored djid. Tests that stop
 * the stub restart it in finally.
 */
package com.obmefen.pingfree

import android.app.Activity
import android.content.Context
import android.widget.TextView
import com.obmefen.pingfree.event.ActiveEvent
import com.obmefen.pingfree.event.IpRiskEvent
import com.obmefen.pingfree.utils.DeviceInfoUtil
import com.obmefen.pingfree.utils.GetHttpDataUtil
import com.obmefen.pingfree.utils.UserInfoModel
import com.obmefen.stub.BackendStub
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The app's backend calls against the backend stand-in, each answered by its observer. */
@RunWith(RobolectricTestRunner::class)
class BackendCallsTest {
    /**
     * Holds every event the two subscribers receive, in arrival order; tests read it with
     * single(), so an unexpected extra event fails them.
     */
    private val events = ArrayList<Any>()
    private lateinit var activity: Activity

    @Subscribe fun onActive(e: ActiveEvent) { events.add(e) }
    @Subscribe fun onRisk(e: IpRiskEvent) { events.add(e) }

    @Before fun setUp() {
        BackendStub.start()
        BackendStub.reset()
        // Registering before any backend call runs means events posted by that call reach the
        // subscribers.
        EventBus.getDefault().register(this)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * EventBus.getDefault() is a process-wide singleton, so without unregistering it would keep
     * delivering to this finished test instance.
     */
    @After fun tearDown() = EventBus.getDefault().unregister(this)

    private fun activate(): BackendStub.Install {
        DeviceInfoUtil.init(activity)
        // Activation reports its outcome through ActiveEvent rather than a return value, so the
        // wait is on the event list.
        waitUntil { events.any { it is ActiveEvent } }
        // getValue throws when the stub holds no install under the stored djid, so a djid that did
        // not come from the stub fails here.
        return BackendStub.installs.getValue(UserInfoModel.getDjid())
    }

    @Test fun activationStoresTheInstallAndStartAppliesItsConfig() {
        // Set before activation so the config handed to the new install carries original "1",
        // which getIsOriginal then reflects.
        BackendStub.settings.original = "1"
        val install = activate()
        val e = events.single() as ActiveEvent
        assertTrue(e.isActive)
        // Activation through DeviceInfoUtil.init reports source 1, while setInstall(activity, 2)
        // in the next test reports 2, so the event carries the caller's source.
        assertEquals(1, e.source)
        assertEquals(install.riseId, UserInfoModel.getRiseId())
        assertTrue(UserInfoModel.getIsOriginal())

        // Changed after activation: the ban status only appears once start() fetches the config
        // again, and it is applied both to UserInfoModel and to AppConst.
        BackendStub.settings.banStatus = "1"
        GetHttpDataUtil.start()
        waitUntil { UserInfoModel.getBanStatus() == "1" }
        assertTrue(AppConst.is_ban_status)
    }

    @Test fun activationWithTheBackendDownStillAnswers() {
        BackendStub.stop()
        try {
            GetHttpDataUtil.setInstall(activity, 2)
            // The longer explicit wait of 10000 gives the failing request room to finish before
            // the assertions run.
            waitUntil(10000) { events.isNotEmpty() }
        } finally {
            // Restarting in finally keeps the stub up for later tests even when the wait or the
            // call throws.
            BackendStub.start()
        }
        val e = events.single() as ActiveEvent
        assertFalse(e.isActive)
        assertEquals(2, e.source)
        assertEquals("", UserInfoModel.getDjid())
    }

    @Test fun whitelistTogglesOnlyWithThePassword() {
        val install = activate()
        val prefs = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE)
        GetHttpDataUtil.setWhiteListHttp("wrong")
        // ToastUtils shows its text in the toast's own view.
        waitUntil { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text == "密码错误" }
        // A wrong password must leave both sides untouched: the stored preference and the stub's
        // install record.
        assertFalse(prefs.getBoolean("is_white_list", false) || install.whiteList)

        // Reading the password from the stub's settings keeps the test from holding its own copy.
        GetHttpDataUtil.setWhiteListHttp(BackendStub.settings.whiteListPassword)
        waitUntil { prefs.getBoolean("is_white_list", false) }
        assertTrue(install.whiteList)
        // The observer fetches the start config again, which now says whitelisted.
        waitUntil { prefs.getString("white_list_state", "") == "1" }

        // Sending the right password a second time turns the whitelist off, so the call flips the
        // state rather than setting it.
        GetHttpDataUtil.setWhiteListHttp(BackendStub.settings.whiteListPassword)
        waitUntil { !prefs.getBoolean("is_white_list", true) }
        assertFalse(install.whiteList)
    }

    @Test fun riskyOuterIpIsJudgedAndReported() {
        // A lambda, so each call filters the list as it is then and sees events added after it was
        // created.
        val risks = { events.filterIsInstance<IpRiskEvent>() }
        GetHttpDataUtil.getOutNetIP()
        waitUntil { risks().isNotEmpty() }
        assertFalse(risks().single().isRiskUser)
        // A non-risky address sends no unusual-IP report.
        assertTrue(BackendStub.unusualIpReports.isEmpty())

        // Cleared so risks().single() below sees only the second judgment.
        events.clear()
        BackendStub.settings.riskyIps.add("127.0.0.1")
        GetHttpDataUtil.getOutNetIP()
        // Waits on the report, which only the risky path sends, and then checks the event posted
        // alongside it.
        waitUntil { BackendStub.unusualIpReports.isNotEmpty() }
        assertTrue(risks().single().isRiskUser)
        assertEquals("127.0.0.1", BackendStub.unusualIpReports.single()["ip"])
    }

    @Test fun afterSalesFormReachesTheBackend() {
        val install = activate()
        // Set only by onSuccess; onFault leaves it null, so a failed upload ends with the wait
        // timing out.
        var reply: Any? = null
        GetHttpDataUtil.uploadAfterSalesForm("投屏没有声音", "13812345678",
            object : GetHttpDataUtil.OnSuccessAndFaultListener {
                override fun onSuccess(result: Any) { reply = result }
                override fun onFault() {}
            })
        waitUntil { reply != null }
        val form = BackendStub.afterSalesForms.single()
        assertEquals("投屏没有声音", form["content"])
        assertEquals("13812345678", form["contact"])
        // The form carries the djId of the activated install, which is why activate() runs first.
        assertEquals(install.djId, form["djId"])
    }
}
