/*
 * Tests device discovery and connection from the home tab and the device screen, with RendererStub
 * answering the search and Robolectric's ConnectivityManager shadow reporting Wi-Fi or mobile
 * data. Each test starts the stub, stores its address as pingfree.ssdp, clears its records and the
 * connected device. searches() counts the M-SEARCH requests the stub recorded and found() reads
 * the discovered device list, so tests can tell whether a search ran, what it found and what the
 * list shows. The Wi-Fi test walks permission denial, grant, search, tap to connect and refresh in
 * order, each step relying on the state the previous one left.
 */
package com.obmefen.pingfree

import android.Manifest
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.cling.ClingDLNAManager
import com.obmefen.pingfree.ui.activity.HIYDeviceActivity
import com.obmefen.pingfree.ui.fragment.HIYHomePageFragment
import com.obmefen.stub.RendererStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DevicesTest {
    @Before
    fun setUp() {
        System.setProperty("pingfree.ssdp", RendererStub.start())
        RendererStub.clear()
        AppConst.controlDevice = null
    }

    /**
     * Either way the network is connected: off Wi-Fi means connected mobile data, not no network.
     */
    private fun wifi(on: Boolean) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val type = if (on) ConnectivityManager.TYPE_WIFI else ConnectivityManager.TYPE_MOBILE
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true))
    }

    private fun searches() = RendererStub.records().count { it.action == "M-SEARCH" }
    /**
     * Null until a search has posted a device list.
     */
    private fun found() = ClingDLNAManager.getInstant().searchDevices.value?.size

    private fun homeTab(): Pair<TPFMainActivity, View> {
        val main = Robolectric.buildActivity(TPFMainActivity::class.java).setup().get()
        // A lambda, so each call looks again, since the home fragment's view may appear only after
        // setup.
        val home = { main.supportFragmentManager.fragments.firstOrNull { it is HIYHomePageFragment }?.view }
        waitUntil { home() != null }
        return main to home()!!
    }

    /** Lays the list out and returns its rows. */
    private fun rows(list: RecyclerView): List<View> {
        // Only rows that fit in the 1080 by 1080 layout become children, so rows beyond it are not
        // returned.
        val spec = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY)
        list.measure(spec, spec)
        list.layout(0, 0, 1080, 1080)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun name(row: View) = row.findViewById<TextView>(R.id.tv_device_name).text.toString()

    @Test
    fun onWifiTheHomeTabListsOnlyTheRendererAndATapConnectsIt() {
        wifi(true)
        val (main, home) = homeTab()
        // Location denied: the explanation, the system request, no search.
        home.findViewById<View>(R.id.iv_wifi).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The permission request follows the dialog's positive button and may arrive after posted
        // work, hence the wait.
        waitUntil { shadowOf(main).lastRequestedPermission != null }
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())
        // Robolectric does not answer the request, so the denial is fed to the activity directly.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // The sleep and the looper drain give any search started by the denial time to reach the
        // stub and any UI update time to run before asserting neither happened.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, searches())
        assertEquals(View.GONE, home.findViewById<View>(R.id.ll_home_top_two).visibility)

        // Granted: the search finds the renderer and the media server; only the renderer is listed.
        shadowOf(main.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        home.findViewById<View>(R.id.iv_wifi).performClick()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ll_home_top_two).visibility)
        val list = home.findViewById<RecyclerView>(R.id.recyclerView)
        // One search in total shows the denied tap sent none and this tap sent exactly one.
        waitUntil { searches() == 1 && found() == 2 && list.adapter?.itemCount == 1 }
        assertEquals(listOf("PingFree TV"), rows(list).map(::name))

        rows(list)[0].performClick()
        // controlDevice is set as soon as the row is tapped, while the success toast arrives
        // later.
        assertNotNull(AppConst.controlDevice)
        waitUntil { ShadowToast.getTextOfLatestToast() == "连接成功" }
        assertEquals(View.VISIBLE, rows(list)[0].findViewById<View>(R.id.tv_device_connected).visibility)

        // Refresh searches again and lists it again.
        home.findViewById<View>(R.id.ll_refresh).performClick()
        // Refresh sends a second M-SEARCH and the list still shows the renderer once.
        waitUntil { searches() == 2 && list.adapter?.itemCount == 1 }
        assertEquals(listOf("PingFree TV"), rows(list).map(::name))
    }

    @Test
    fun offWifiAToastAsksForItAndNothingIsSearched() {
        wifi(false)
        val (_, home) = homeTab()
        // Both the Wi-Fi icon and refresh check the network first and only toast.
        for (id in listOf(R.id.iv_wifi, R.id.ll_refresh)) {
            home.findViewById<View>(id).performClick()
            assertEquals("请先连接wifi", ShadowToast.getTextOfLatestToast())
        }
        // Gives any search started by the taps time to reach the stub before counting.
        Thread.sleep(300)
        assertEquals(0, searches())
        assertEquals(View.GONE, home.findViewById<View>(R.id.ll_home_top_two).visibility)
    }

    @Test
    fun theSearchEntryOpensTheDeviceScreenWhichConnectsTheRenderer() {
        wifi(true)
        val (main, home) = homeTab()
        home.findViewById<View>(R.id.ll_search_dev).performClick()
        // The activity may start after posted work, so peek waits without consuming and
        // nextStartedActivity then takes the intent.
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(HIYDeviceActivity::class.java.name, intent.component!!.className)

        // Built from the captured intent so the screen gets whatever extras the home tab put on
        // it.
        val screen = Robolectric.buildActivity(HIYDeviceActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { searches() == 1 && found() == 2 && list.adapter?.itemCount == 1 }
        rows(list)[0].performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "连接成功" }
        assertNotNull(AppConst.controlDevice)
        assertEquals(View.VISIBLE, rows(list)[0].findViewById<View>(R.id.tv_device_connected).visibility)
    }
}
