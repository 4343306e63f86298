/*
 * Tests the launch flow of LauncherActivity: the first-launch agreement dialog, activation against
 * BackendStub, and the move to TPFMainActivity. launchApp and destroyLaunched open and clean up
 * launched screens, and the static httpDataRuns counter is reset before each test. agreement()
 * lets the splash run 300 ms and returns the latest AlertDialog only while it shows, so null means
 * no agreement was asked. opensMain() keeps advancing the main looper 500 ms at a time until the
 * launcher's next started activity is the main screen.
 */
package com.obmefen.pingfree

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.obmefen.pingfree.ui.activity.LauncherActivity
import com.obmefen.pingfree.utils.UserInfoModel
import com.obmefen.stub.BackendStub
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The splash, the first-launch agreement and the activation, from the launcher intent. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Before fun setUp() {
        BackendStub.start()
        BackendStub.reset()
        // Static, so reset here or counts from earlier tests carry over.
        LauncherActivity.httpDataRuns = 0
    }

    @After fun tearDown() = destroyLaunched()

    private fun launch(): LauncherActivity = launchApp()

    private fun agreement(): AlertDialog? {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        return (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
    }

    private fun opensMain(launcher: Activity) = waitUntil(20000) {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        // nextStartedActivity removes what it returns, so each pass looks at a later start.
        shadowOf(launcher).nextStartedActivity?.component?.className == TPFMainActivity::class.java.name
    }

    @Test fun agreeActivatesAndOpensTheMainScreenAndALaterLaunchSkipsTheDialog() {
        val launcher = launch()
        agreement()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        opensMain(launcher)
        // The stored riseId must be the one the stub issued for the stored djid.
        assertEquals(BackendStub.installs.getValue(UserInfoModel.getDjid()).riseId, UserInfoModel.getRiseId())
        assertFalse(UserInfoModel.getIsFirstTime())

        // Clears the dialog record so agreement() on the second launch cannot return the first
        // one.
        ShadowDialog.reset()
        val again = launch()
        assertNull(agreement())
        opensMain(again)
    }

    @Test fun aSplashThatIsLeftOpensNoMainScreen() {
        UserInfoModel.setIsFirstTime(false)
        // A returning install: not first time and a djid already stored, so no agreement dialog.
        UserInfoModel.setDjid("returning")
        val splash = Robolectric.buildActivity(LauncherActivity::class.java).setup()
        splash.get().finish()
        splash.pause().stop().destroy()
        // Advancing 20 s after destroy runs any delayed step the splash posted; none may start the
        // main screen.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS)
        assertNull(shadowOf(splash.get()).nextStartedActivity)
    }

    @Test fun disagreeClosesTheApp() {
        val launcher = launch()
        agreement()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(launcher.isFinishing)
        // Declining sends no activation to the stub.
        assertTrue(BackendStub.installs.isEmpty())
    }

    @Test fun aFailedActivationStillOpensTheMainScreen() {
        BackendStub.stop()
        try {
            val launcher = launch()
            agreement()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            opensMain(launcher)
            // The failed activation stores no djid, yet the flow still reaches the main screen.
            assertEquals("", UserInfoModel.getDjid())
        } finally {
            BackendStub.start()
        }
    }
}
