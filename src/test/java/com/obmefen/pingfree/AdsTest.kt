/*
 * Checks the ad flows against YlAdService, whose fill flag decides whether ads are given and whose
 * showing list holds the ads on screen. Each test sets stored user values and drives the looper
 * until an ad shows or a screen opens. It then closes ads with closeShowing and checks the stored
 * counters. tearDown resets fill and closes any ad left showing, so the next test starts clean.
 */
package com.obmefen.pingfree

import android.app.Activity
import android.view.ViewGroup
import com.obmefen.pingfree.ui.activity.LauncherActivity
import com.obmefen.pingfree.utils.AdDynamicUtils
import com.obmefen.pingfree.utils.UserInfoModel
import com.obmefen.pingfree.utils.gg.LZYCPCounterHelper
import com.obmefen.pingfree.utils.gg.fi.EventCounterHelper
import com.obmefen.pingfree.utils.gg.fi.ZYMAllAdsUtils
import com.yl.adsdk.YlAdService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    @After
    fun tearDown() {
        destroyLaunched()
        YlAdService.fill = false
        while (YlAdService.showing.isNotEmpty()) YlAdService.closeShowing()
    }

    /** Runs the launch's delays and countdown (500 ms of clock per step) until the condition holds. */
    private fun advanceUntil(condition: () -> Boolean) =
        waitUntil(30000) { ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); condition() }

    private fun launch(): LauncherActivity {
        // setSpTime(0) runs before every launch, so each launch starts from the same stored value.
        UserInfoModel.setSpTime(0)
        return launchApp()
    }

    /**
     * peek leaves the intent queued, so repeated checks keep seeing it.
     */
    private fun opensMain(launcher: Activity) =
        shadowOf(launcher).peekNextStartedActivity()?.component?.className == TPFMainActivity::class.java.name

    @Test
    fun withNoFillTheRewardedAndInterstitialCallbacksStillRun() {
        // Without fill set true, done turns true only once the rewarded complete callback and then
        // the interstitial callback have both run.
        AdDynamicUtils.getAdInto()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var done = false
        ZYMAllAdsUtils.showAdJLTurn(activity, "", complete = {
            ZYMAllAdsUtils.showCpNormal(activity, "") { done = true }
        })
        waitUntil { done }
        assertTrue(YlAdService.showing.isEmpty())
        // With nothing shown, nothing was counted.
        assertEquals(0, LZYCPCounterHelper.prefs.getInt(LZYCPCounterHelper.KEY_EVENT_COUNT, 0))
    }

    @Test
    fun filledSplashShowsIsCountedAndItsCloseOpensMainUntilFourShows() {
        UserInfoModel.setIsFirstTime(false)
        UserInfoModel.setDjid("dj-1")
        YlAdService.fill = true
        val launcher = launch()
        advanceUntil { YlAdService.showing.isNotEmpty() }
        assertEquals(1, launcher.findViewById<ViewGroup>(R.id.splash_ad_container)!!.childCount)
        // The shown splash is counted once, and the main screen waits for it to close.
        assertEquals(1, EventCounterHelper.getEventCount())
        assertFalse(opensMain(launcher))

        YlAdService.closeShowing()
        advanceUntil { opensMain(launcher) }
        assertEquals(0, launcher.findViewById<ViewGroup>(R.id.splash_ad_container)!!.childCount)

        // Four shows today: the next launch goes to the main screen with no splash.
        repeat(3) { EventCounterHelper.recordEvent() }
        val fifth = launch()
        advanceUntil { opensMain(fifth) }
        assertTrue(YlAdService.showing.isEmpty())
        // The count stays 4, so a launch that skips the splash records nothing.
        assertEquals(4, EventCounterHelper.getEventCount())
    }

    @Test
    fun rewardedAdShowsWhenInterstitialsReachTheRewardLimit() {
        // With a limit of 2, the first close must leave nothing showing, and the second must bring
        // one more ad.
        UserInfoModel.setRewardLimit(2)
        AdDynamicUtils.getAdInto()
        YlAdService.fill = true
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var closed = 0
        repeat(2) { n ->
            ZYMAllAdsUtils.showCpNormal(activity, "") { closed++ }
            waitUntil { YlAdService.showing.size == 1 }
            YlAdService.closeShowing()
            waitUntil { closed == n + 1 }
            if (n == 0) {
                // Idling the looper lets any follow-up ad appear before the check that none did.
                ShadowLooper.idleMainLooper()
                assertTrue(YlAdService.showing.isEmpty())
            }
        }
        // The second show reached the limit: a rewarded ad shows and the count starts again.
        waitUntil { YlAdService.showing.size == 1 }
        // The default of -1 tells a missing key apart from a count reset to 0.
        assertEquals(0, LZYCPCounterHelper.prefs.getInt(LZYCPCounterHelper.KEY_EVENT_COUNT, -1))
    }
}
