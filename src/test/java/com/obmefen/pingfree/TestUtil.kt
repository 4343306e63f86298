package com.obmefen.pingfree

import com.obmefen.pingfree.ui.activity.LauncherActivity
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/** Runs the main looper until the condition holds, for replies that come from other threads. */
fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        ShadowLooper.idleMainLooper()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}

private val launched = ArrayList<ActivityController<LauncherActivity>>()

/** Launches the app's first screen; destroyLaunched ends it, so that it hears no later test's events. */
fun launchApp(): LauncherActivity = Robolectric.buildActivity(LauncherActivity::class.java).setup().also { launched.add(it) }.get()

fun destroyLaunched() {
    launched.forEach { it.pause().stop().destroy() }
    launched.clear()
}
