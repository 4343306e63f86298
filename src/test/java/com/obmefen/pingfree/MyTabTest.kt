/*
 * Robolectric tests that host HIYSetFragment in a bare FragmentActivity, click its rows, and
 * follow each started intent into the activity it names. Each test must call startMyTab first,
 * because tap and the direct findViewById calls read the host and fragment that it sets. open
 * checks the intent's target class before it builds that activity from the same intent. Toast text
 * is read through lastToast, which looks in a custom view first and falls back to the text the
 * shadow stored.
 */
package com.obmefen.pingfree

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.obmefen.pingfree.ui.activity.HIYRandomListUiActivity
import com.obmefen.pingfree.ui.activity.HIYRandomUiActivity
import com.obmefen.pingfree.ui.activity.HIYWebViewActivity
import com.obmefen.pingfree.ui.fragment.HIYSetFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The my tab (HIYSetFragment) and the screens it opens. */
@RunWith(RobolectricTestRunner::class)
class MyTabTest {

    private lateinit var host: FragmentActivity
    private lateinit var fragment: HIYSetFragment

    private fun startMyTab() {
        // setup() takes the host through create, start and resume, so the fragment committed next
        // attaches to a live view hierarchy.
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        fragment = HIYSetFragment()
        // commitNow, not commit, so that the fragment's views exist when later lines call
        // findViewById. android.R.id.content is the activity's root content frame.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    /** Clicks a row of the my tab and returns the intent of the screen it starts. */
    private fun tap(id: Int): Intent {
        host.findViewById<View>(id).performClick()
        // nextStartedActivity removes the intent from the shadow's queue, so each tap reads only
        // the intent that its own click started.
        return shadowOf(host).nextStartedActivity
    }

    /** ToastUtils puts its text in a custom view; Toast.makeText keeps it in the shadow. */
    @Suppress("DEPRECATION")
    private fun lastToast(): String? {
        // Null when no toast has been shown in this test, so an assertEquals against a message
        // fails instead of throwing.
        val toast = ShadowToast.getLatestToast() ?: return null
        return toast.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
            ?: ShadowToast.getTextOfLatestToast()
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T {
        // Comparing class names makes a row that opens another screen fail here, not later in
        // findViewById. The !! throws if the intent names no component.
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    @Test
    fun versionShowsAndPolicyRowsOpenTheirPageWithTitle() {
        startMyTab()
        // The version is compared with a fixed string, so this check must change whenever the
        // shown version does.
        assertEquals("1.0.0", host.findViewById<TextView>(R.id.my_tv_version).text.toString())
        val rows = listOf(
            Triple(R.id.user_privacy, AppConst.URL_PRIVACY_POLICY, R.string.privacy_policy),
            Triple(R.id.user_protocol, AppConst.URL_USER_AGREEMENT, R.string.user_agreement)
        )
        for ((row, url, title) in rows) {
            val page = open(HIYWebViewActivity::class.java, tap(row))
            assertEquals(host.getString(title), page.findViewById<TextView>(R.id.title_name).text.toString())
            // lastLoadedUrl is the URL the shadow WebView recorded from loadUrl. No page is
            // actually fetched.
            assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        }
    }

    @Test
    fun randomToolDrawsWithinRangeAndRefusesEmptyOrReversedBounds() {
        startMyTab()
        val tool = open(HIYRandomUiActivity::class.java, tap(R.id.function_tv_random))
        assertEquals("随机数生成", tool.findViewById<TextView>(R.id.title_name).text.toString())
        val min = tool.findViewById<EditText>(R.id.random_et_min)
        val max = tool.findViewById<EditText>(R.id.random_et_max)
        val button = tool.findViewById<View>(R.id.random_btn)
        val result = tool.findViewById<TextView>(R.id.random_tv_result)
        min.setText("1")
        max.setText("6")
        val seen = HashSet<Int>()
        // With 60 draws from 1..6 and uniform draws, the chance of seeing a single value every
        // time is 6 × (1/6)^60. So seen.size > 1 fails only when the draw is stuck.
        repeat(60) {
            button.performClick()
            val n = result.text.toString().toInt()
            assertTrue("$n out of 1..6", n in 1..6)
            seen += n
        }
        assertTrue(seen.size > 1)

        // before lets the last check show that neither refused input changed the shown result.
        val before = result.text.toString()
        max.setText("")
        button.performClick()
        assertEquals("请输入最小值和最大值", lastToast())
        min.setText("6")
        max.setText("1")
        button.performClick()
        assertEquals("最小值不能大于最大值", lastToast())
        assertEquals(before, result.text.toString())
    }

    @Test
    fun listToolPicksAnEnteredItemAndRefusesAnEmptyList() {
        startMyTab()
        val tool = open(HIYRandomListUiActivity::class.java, tap(R.id.function_tv_random_list))
        assertEquals("随机列表选择", tool.findViewById<TextView>(R.id.title_name).text.toString())
        val items = tool.findViewById<EditText>(R.id.random_list_et_items)
        val button = tool.findViewById<View>(R.id.random_list_btn)
        val result = tool.findViewById<TextView>(R.id.random_list_tv_result)
        // The blank middle and trailing lines must not count as items: each of the 20 clicks has
        // to give one of the three fruits.
        items.setText("苹果\n香蕉\n\n橘子\n")
        repeat(20) {
            button.performClick()
            assertTrue(result.text.toString() in setOf("苹果", "香蕉", "橘子"))
        }
        // Lines of only spaces are expected to count as empty, so this list is refused like an
        // empty one.
        items.setText(" \n ")
        val before = result.text.toString()
        button.performClick()
        assertEquals("请输入列表项", lastToast())
        assertEquals(before, result.text.toString())
    }

    @Test
    fun sixQuickTapsOpenThePasswordDialogAndABlankPasswordToasts() {
        startMyTab()
        val photo = host.findViewById<View>(R.id.user_iv_photo)
        // Five clicks must not build the dialog, so InputPopupView stays null until the sixth.
        repeat(5) { photo.performClick() }
        assertNull(fragment.InputPopupView)
        photo.performClick()
        // The popup may show after the click returns, so the main looper is idled until isShow
        // turns true instead of being checked at once.
        waitUntil { fragment.InputPopupView?.isShow == true }
        val popup = fragment.InputPopupView!!
        // Three spaces, not an empty string, so the check has to trim the input before it treats
        // the password as blank.
        popup.findViewById<EditText>(R.id.password_et).setText("   ")
        popup.findViewById<View>(R.id.password_btn_ok).performClick()
        assertEquals("密码为空", lastToast())
        // The dialog stays open after a blank password. Only cancel closes it, and the final wait
        // confirms that.
        assertTrue(popup.isShow)
        popup.findViewById<View>(R.id.password_btn_cancel).performClick()
        waitUntil { !popup.isShow }
    }
}
