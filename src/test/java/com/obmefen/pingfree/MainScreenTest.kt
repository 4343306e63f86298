/*
 * Tests TPFMainActivity: tab selection and highlighting, the cast-way choice across restarts, the
 * ban dialog, the exit popup on back and the history page. start() builds a screen and records its
 * controller in open, so closeAll() closes every screen a test made. reset() sets static flags to
 * known values, since they outlive each test's application. iconColor() reads the color of the top
 * compound drawable, which tests compare with teal to tell the selected tab from the others.
 */
package com.obmefen.pingfree

import android.graphics.drawable.GradientDrawable
import android.view.KeyEvent
import android.view.View
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.obmefen.pingfree.bean.JSMVideo
import com.obmefen.pingfree.ui.activity.HIYUserCenterActivity
import com.obmefen.pingfree.ui.fragment.HIYHistoryPageFragment
import com.obmefen.pingfree.ui.fragment.HIYImageHistoryFragment
import com.obmefen.pingfree.ui.fragment.HIYVideoHistoryFragment
import com.obmefen.pingfree.utils.UserInfoModel
import com.yl.adsdk.YlAdService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * 0xFF43C4C5 is above Int.MAX_VALUE and so a Long literal; toInt() keeps its 32 bits as the
     * ARGB int the views return.
     */
    private val teal = 0xFF43C4C5.toInt()
    private val open = mutableListOf<ActivityController<TPFMainActivity>>()

    private fun start(): TPFMainActivity =
        Robolectric.buildActivity(TPFMainActivity::class.java).setup().also { open.add(it) }.get()

    private fun iconColor(button: RadioButton) =
        (button.compoundDrawables[1] as GradientDrawable).color!!.defaultColor

    /**
     * Sends a single ACTION_DOWN back key; each call in the exit test opens the popup again.
     */
    private fun back(a: TPFMainActivity) = a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

    // AppConst is static and outlives each test's application.
    @Before
    fun reset() {
        YlAdService.fill = false
        AppConst.is_original = false
        AppConst.crrentTPWay = "1"
    }

    // Closing unregisters the screens from the shared EventBus.
    @After
    fun closeAll() = open.forEach { it.close() }

    @Test
    fun opensOnHomeAndTheTabsHighlightTheirPage() {
        val a = start()
        assertEquals(0, a.viewPager.currentItem)
        assertTrue(a.mainRadioButton.isChecked)
        // The screen opens on page 0 with home checked and its icon teal.
        assertEquals(teal, iconColor(a.mainRadioButton))

        a.waterRadioButton.performClick()
        waitUntil { a.viewPager.currentItem == 1 }
        assertEquals(teal, iconColor(a.waterRadioButton))
        assertEquals(teal, a.waterRadioButton.currentTextColor)
        // Selecting another tab must take teal away from the previous one.
        assertFalse(iconColor(a.mainRadioButton) == teal)

        a.setRadioButton.performClick()
        waitUntil { a.viewPager.currentItem == 2 }
        assertEquals(teal, iconColor(a.setRadioButton))
        assertFalse(iconColor(a.waterRadioButton) == teal)

        a.userCenterImageView.performClick()
        assertEquals(HIYUserCenterActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun way2IsKeptAcrossARestart() {
        val first = Robolectric.buildActivity(TPFMainActivity::class.java).setup()
        first.get().way2.performClick()
        first.close()
        // The static is reset to "1" after closing, so the "2" read below can only come back from
        // the stored choice in UserInfoModel.
        AppConst.crrentTPWay = "1"
        start()
        assertEquals("2", AppConst.crrentTPWay)
        assertEquals("2", UserInfoModel.getWayFunction())
    }

    @Test
    fun banStatusOneShowsADialogThatBackDoesNotClose() {
        UserInfoModel.setBanStatus("1")
        start()
        // single() fails unless exactly one AlertDialog was shown.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().single()
        assertTrue(dialog.isShowing)
        // Both down and up are sent, so back handling on either event would have had its chance to
        // dismiss.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(dialog.isShowing)
    }

    @Test
    fun backOnAnOriginalInstallAsksAndTheExitChoiceMovesTheTaskBack() {
        AppConst.is_original = true
        val a = start()
        back(a)
        val first = a.exitPopupView!!
        assertTrue(first.isShow)
        first.findViewById<View>(R.id.exit_ok).performClick()
        assertFalse(first.isShow)
        // exit_ok only closes the popup and leaves the task where it is.
        assertFalse(shadowOf(a).isTaskMovedToBack)

        back(a)
        val second = a.exitPopupView!!
        assertTrue(second.isShow)
        second.findViewById<View>(R.id.exit_cancel).performClick()
        // exit_cancel is the choice that moves the task to the back.
        waitUntil { shadowOf(a).isTaskMovedToBack }
        assertFalse(second.isShow)
    }

    @Test
    fun aStoredVideoShowsUnderItsTabWhenTheHistoryPageOpens() {
        val a = start()
        // Looked up on each call, since the pager may create the history page after start.
        fun page() = a.supportFragmentManager.fragments.filterIsInstance<HIYHistoryPageFragment>().singleOrNull()
        // The pager builds every page at start; the history page adds its three lists.
        waitUntil { page()?.childFragmentManager?.fragments?.size == 3 }
        val page = page()!!
        val lists = page.childFragmentManager.fragments
        val video = lists.filterIsInstance<HIYVideoHistoryFragment>().single()
        val image = lists.filterIsInstance<HIYImageHistoryFragment>().single()
        // With no stored history the video list starts on its empty view.
        assertEquals(View.VISIBLE, video.no_ll_data.visibility)

        // As a cast from the video list screen leaves it.
        UserInfoModel.setVideoHistory(Gson().toJson(listOf(JSMVideo(name = "a", path = "/sdcard/Movies/a.mp4"))))
        // Switching to the history tab makes the video list read the stored history again.
        a.waterRadioButton.performClick()
        waitUntil { video.no_ll_data.visibility == View.GONE }
        assertEquals(1, video.recyclerView.adapter!!.itemCount)
        assertFalse(video.isHidden)
        assertTrue(image.isHidden)

        page.requireView().findViewById<View>(R.id.history_tab_image).performClick()
        waitUntil { video.isHidden && !image.isHidden }
        // The image history is empty, so the image list shows its empty view once its tab is
        // picked.
        assertEquals(View.VISIBLE, image.no_ll_data.visibility)
    }
}
