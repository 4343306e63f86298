/*
 * Runs the app inside Robolectric as a scripted session and prints what it shows. start() prepares
 * the backend, renderer, network, permissions and media, launches the app, and then alternates
 * taps with settle(). settle() advances the main looper, turns each activity the app started into
 * a controller, ends the ones that are finishing, and prints the screen whenever describe()
 * differs from lastScreen. describe() lists every showing dialog, while tap() searches the last
 * one before the top activity.
 */
package com.obmefen.pingfree.start

import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Intent
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.obmefen.pingfree.TestMediaProvider
import com.obmefen.stub.BackendStub
import java.io.File
import com.obmefen.stub.RendererStub
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo

/**
 * The app's start: the stand-in backend and renderer on loopback, then the app launched as Android
 * would (APP, then the launcher intent's activity), its main looper run, and each screen that it
 * shows printed until it rests. -Dtaps="a,b" are the user's taps, each done once the app rests: a
 * view's text, id:<name>, id:<name>=<text> (typed into that field), back, launch (the app's icon
 * again) or pick:<file> (the file chosen in the open picker); <tap>*N taps N times at once, and
 * <tap>! does the next tap at once, before the app rests.
 * -Dbackend.<setting>=<value> sets a setting of the backend stand-in (-Dbackend.original=1);
 * -Dbackend=off starts no backend; -Dwifi=off starts without Wi-Fi (else on "PingFree-WiFi");
 * -Dgrant=off grants no permission; -Dmedia=<folder> puts the folder's videos, images and music in
 * the media store.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AppStart {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Every controller in start order; finished ones stay listed, so top() skips those whose
     * activity is finishing.
     */
    private val activities = mutableListOf<ActivityController<out Activity>>()
    /**
     * Kept across settle() calls, so a tap that leaves the screen unchanged prints nothing.
     */
    private var lastScreen = ""
    private var toasts = 0

    @Test
    fun start() {
        if (System.getProperty("backend") != "off") BackendStub.start()
        for (name in System.getProperties().stringPropertyNames().filter { it.startsWith("backend.") }) {
            // For -Dbackend.original=1 the field is original; an unknown name throws
            // NoSuchFieldException, and isAccessible lets private fields be set.
            val field = BackendStub.Settings::class.java.getDeclaredField(name.removePrefix("backend.")).apply { isAccessible = true }
            val value = System.getProperty(name)
            // Int fields get value.toInt(), so "1" becomes the Int 1 and a non-number throws;
            // every other field gets the raw string.
            field.set(BackendStub.settings, if (field.type == Int::class.java) value.toInt() else value)
        }
        System.setProperty("pingfree.ssdp", RendererStub.start())
        if (System.getProperty("wifi") != "off") {
            val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(wifi)
            val network = ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("PingFree-WiFi") }
            shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(network)
        }
        if (System.getProperty("grant") != "off") {
            val info = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PERMISSIONS)
            shadowOf(app).grantPermissions(*info.requestedPermissions!!)
        }
        System.getProperty("media")?.let { addMedia(File(it)) }
        launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        settle()
        // Taps are split on commas and trimmed, so -Dtaps=" OK , back,," gives OK and then back,
        // and no tap can contain a comma.
        for (tap in System.getProperty("taps", "").split(",").map { it.trim() }.filter { it.isNotEmpty() }) {
            println("== tap: $tap")
            val each = tap.removeSuffix("!")
            // For OK*3!, each is OK*3 and OK is tapped 3 times; with no star the count is 1, and a
            // non-number after the star also gives 1.
            repeat(each.substringAfterLast('*', "1").toIntOrNull() ?: 1) { tap(each.substringBeforeLast('*')) }
            // A trailing ! skips settle(), so the next tap runs before the work queued on the main
            // looper.
            if (!tap.endsWith("!")) settle()
        }
        println("== rest")
    }

    private fun addMedia(folder: File) {
        TestMediaProvider.install()
        for (file in folder.listFiles().orEmpty().sorted()) {
            // Extensions match case-insensitively, so CLIP.MP4 counts as a video; any other
            // extension is skipped by continue.
            val store = when (file.extension.lowercase()) {
                "mp4", "mkv", "avi", "mov", "3gp" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                "jpg", "jpeg", "png", "gif", "webp" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                "mp3", "wav", "m4a", "aac", "flac", "ogg" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                else -> continue
            }
            app.contentResolver.insert(store, ContentValues().apply {
                put(MediaStore.MediaColumns.DATA, file.absolutePath)
                put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            })
        }
    }

    private fun launch(intent: Intent) {
        // Intents with no component, or for another package, are printed but not started.
        if (intent.component == null || intent.component!!.packageName != app.packageName) {
            println("intent to another app: ${intent.action} ${intent.data ?: ""}")
            return
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        println("started: ${type.simpleName}")
        activities.add(Robolectric.buildActivity(type, intent).setup())
    }

    private fun top(): Activity? = activities.lastOrNull { !it.get().isFinishing }?.get()

    private fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** Runs the main looper in steps of 250 ms of app time until the screen stays the same for 20 s. */
    private fun settle() {
        var still = 0
        while (still < 80) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(15)
            // Starts every activity the app asked for since the last step, in order, until the
            // queue is empty.
            while (true) launch(shadowOf(app).nextStartedActivity ?: break)
            // Pauses, stops and destroys each finishing activity, so its onPause, onStop and
            // onDestroy run.
            activities.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
            val screen = describe()
            // Any change resets the count, so settle() returns only after 80 unchanged steps in a
            // row.
            if (screen != lastScreen) {
                println(screen)
                lastScreen = screen
                still = 0
            } else still++
            ShadowToast.shownToastCount().let { n ->
                if (n > toasts) println("toast: " + ShadowToast.getTextOfLatestToast().orEmpty().ifEmpty { toastText() })
                toasts = n
            }
        }
    }

    private fun toastText(): String = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString().orEmpty()

    private fun describe(): String {
        val activity = top() ?: return "screen: none (the app has closed)"
        val lines = mutableListOf("screen: ${activity.javaClass.simpleName} | " + texts(activity.window.decorView).joinToString(" | "))
        dialogs().forEach { lines.add("  dialog: " + texts(it.window!!.decorView).joinToString(" | ")) }
        return lines.joinToString("\n")
    }

    private fun texts(view: View): List<String> {
        // A hidden view hides its whole subtree, and a WebView is reported by its URL without
        // walking its children.
        if (!view.isShown) return emptyList()
        if (view is WebView) return listOf("web page: " + view.url)
        // Buttons and fields count as text views; blank ones are left out, and so are ones
        // getGlobalVisibleRect finds wholly off screen.
        if (view is TextView) return listOf(view.text.toString().trim()).filter { it.isNotEmpty() && view.getGlobalVisibleRect(Rect()) }
        if (view !is ViewGroup) return emptyList()
        return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    }

    private fun tap(tap: String) {
        if (tap == "launch") return launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // Read before the activity, so the top dialog is searched first and back goes to it.
        val dialog = dialogs().lastOrNull()
        val activity = top() ?: error("no screen to tap")
        if (tap.startsWith("pick:")) {
            val uri = Uri.parse("content://picked" + tap.removePrefix("pick:"))
            shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { File(tap.removePrefix("pick:")).inputStream() }
            val asked = shadowOf(activity).peekNextStartedActivityForResult() ?: error("no picker is open")
            return shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        if (tap == "back") {
            if (dialog != null) dialog.onBackPressed() else {
                activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            }
            return
        }
        val roots = listOfNotNull(dialog?.window?.decorView, activity.window.decorView)
        // For id:edit_email=a@b the search key is id:edit_email and a@b is typed; any tap holding
        // = is split this way, even plain text.
        val view = roots.firstNotNullOfOrNull { find(it, tap.substringBefore('=')) } ?: error("nothing to tap named '$tap'")
        if (tap.contains('=')) return (view as TextView).setText(tap.substringAfter('='))
        var target: View = view
        // Climbs to the nearest clickable ancestor, since a label inside a clickable row may not
        // be clickable itself; with none, the outermost view gets the click.
        while (!target.isClickable && target.parent is View) target = target.parent as View
        target.performClick()
    }

    private fun find(view: View, tap: String): View? {
        if (!view.isShown) return null
        // An id: name the app's resources lack gives 0, so the tap is then matched as plain text,
        // id: prefix included.
        val id = if (tap.startsWith("id:")) app.resources.getIdentifier(tap.substring(3), "id", app.packageName) else 0
        if (id != 0 && view.id == id) return view
        if (id == 0 && view is TextView && view.text.toString().trim() == tap && view.getGlobalVisibleRect(Rect())) return view
        if (view !is ViewGroup) return null
        return (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), tap) }
    }
}
