/*
 * Tests the media list screens and casting to a DLNA renderer, with the phone's media store
 * replaced by TestMediaProvider and the TV by RendererStub. TestMediaProvider keeps one in-memory
 * SQLite table per media kind, picked by the second path segment of the URI, and add() writes a
 * real file and inserts its path and name. Each test installs a fresh provider, clears the
 * connected device and sets cast way "1". connectRenderer() points discovery at the stub,
 * searches, and connects the first device whose type matches the renderer; cast tests then click
 * the first row's button and read what the renderer recorded and what history UserInfoModel kept.
 */
package com.obmefen.pingfree

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.MediaStore.AUTHORITY
import android.provider.MediaStore.MediaColumns
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.android.cling.ClingDLNAManager
import com.android.cling.control.OnDeviceControlListener
import com.android.cling.entity.ClingDevice
import com.obmefen.stub.RendererStub
import com.obmefen.pingfree.ui.activity.HIYAllAudioActivity
import com.obmefen.pingfree.ui.activity.HIYAllImageActivity
import com.obmefen.pingfree.ui.activity.HIYAllVideoActivity
import com.obmefen.pingfree.ui.fragment.HIYImageHistoryFragment
import com.google.gson.Gson
import com.obmefen.pingfree.bean.PhotoBena
import com.obmefen.pingfree.utils.UserInfoModel
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI as AUDIOS
import android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI as IMAGES
import android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI as VIDEOS

/** The phone's media store: Robolectric's ContentResolver queries only registered providers (content://media). */
class TestMediaProvider : ContentProvider() {
    /**
     * A null path makes SQLiteDatabase.create open an in-memory database, so each provider
     * instance starts empty and nothing survives into the next test.
     */
    private val db = SQLiteDatabase.create(null)
    override fun onCreate() = true.also {
        for (t in listOf("video", "images", "audio"))
            db.execSQL("CREATE TABLE $t (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, duration INTEGER, date_added INTEGER)")
    }
    override fun query(uri: Uri, cols: Array<String>?, sel: String?, args: Array<String>?, sort: String?) =
        uri.pathSegments.getOrNull(3)?.let { db.query(uri.pathSegments[1], cols, "_id=?", arrayOf(it), null, null, null) }
            ?: db.query(uri.pathSegments[1], cols, sel, args, null, null, sort)
    /**
     * Returns the collection URI with the new row id appended, the shape query() reads back
     * through its fourth-segment branch.
     */
    override fun insert(uri: Uri, v: ContentValues?) = ContentUris.withAppendedId(uri, db.insert(uri.pathSegments[1], null, v))
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

    companion object {
        /**
         * Registered under the MediaStore authority, so contentResolver calls on the Images, Video
         * and Audio content URIs reach this provider.
         */
        fun install(): TestMediaProvider = Robolectric.setupContentProvider(TestMediaProvider::class.java, AUTHORITY)

        fun add(collection: Uri, name: String): File {
            val app = RuntimeEnvironment.getApplication()
            // Writes a small real file in filesDir, so code opening the stored path gets real
            // bytes and tests can compare their length with what the renderer fetched.
            val file = File(app.filesDir, name).apply { writeText("bytes of $name") }
            app.contentResolver.insert(collection, ContentValues().apply {
                put(MediaColumns.DATA, file.absolutePath)
                put(MediaColumns.DISPLAY_NAME, name)
            })
            return file
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class CastMediaTest {
    @Before
    fun setUp() {
        TestMediaProvider.install()
        // AppConst fields are static and outlive a test, so they are reset here; a null
        // controlDevice is the no-device case.
        AppConst.controlDevice = null
        AppConst.crrentTPWay = "1"
    }

    private fun <T : Activity> open(cls: Class<T>): T = Robolectric.buildActivity(cls, Intent().putExtra("title", "媒体")).setup().get()
    private fun rows(a: Activity) = a.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount
    private fun emptyView(a: Activity) = a.findViewById<View>(R.id.no_ll_data).visibility

    /**
     * The list is measured and laid out at 1080 by 1080 first, since
     * findViewHolderForAdapterPosition only finds holders that layout has bound.
     */
    private fun clickCast(a: Activity, buttonId: Int) {
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        val spec = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY)
        list.measure(spec, spec)
        list.layout(0, 0, 1080, 1080)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(buttonId).performClick()
    }

    @Test
    fun eachScreenListsThePhonesMediaOfItsKind() {
        for ((cls, kind) in listOf(HIYAllVideoActivity::class.java to VIDEOS,
                HIYAllImageActivity::class.java to IMAGES, HIYAllAudioActivity::class.java to AUDIOS)) {
            // Each kind goes into its own table, so every screen counts only its own two rows: the
            // image screen sees 2, not 4, even though two videos were added earlier in the loop.
            TestMediaProvider.add(kind, "a.bin")
            TestMediaProvider.add(kind, "b.bin")
            val screen = open(cls)
            assertEquals(2, rows(screen))
            assertEquals(View.GONE, emptyView(screen))
        }
    }

    @Test
    fun withNoneOfAKindTheScreenShowsTheEmptyView() {
        // Only an image is stored, so the video and audio screens must both find zero rows.
        TestMediaProvider.add(IMAGES, "only-an-image.jpg")
        for (cls in listOf(HIYAllVideoActivity::class.java, HIYAllAudioActivity::class.java)) {
            val screen = open(cls)
            assertEquals(0, rows(screen))
            assertEquals(View.VISIBLE, emptyView(screen))
        }
    }

    @Test
    fun castWithNoDeviceOpensThePickerAndSavesNothing() {
        TestMediaProvider.add(VIDEOS, "clip.mp4")
        val screen = open(HIYAllVideoActivity::class.java)
        clickCast(screen, R.id.tv_cast)
        // With no device the click opens the picker popup and shows a toast instead of casting,
        // and the video history stays empty.
        waitUntil { screen.getInputPopupView()?.isShow == true }
        assertTrue(ShadowToast.showedToast("请先选择设备"))
        assertEquals("", UserInfoModel.getVideoHistory())
    }

    private fun connectRenderer() {
        // The value RendererStub.start() returns is stored as pingfree.ssdp before the search
        // starts.
        System.setProperty("pingfree.ssdp", RendererStub.start())
        RendererStub.clear()
        val cling = ClingDLNAManager.getInstant()
        cling.searchDevices()
        // Matching on the renderer's type skips other devices the search can find, such as the
        // media server DevicesTest sees.
        val isTv = { d: ClingDevice -> d.device.type.displayString == RendererStub.RENDERER_TYPE }
        waitUntil(10000) { cling.searchDevices.value.orEmpty().any(isTv) }
        // The !! holds because the wait above already saw a matching device in the list.
        AppConst.controlDevice = cling.connectDevice(cling.searchDevices.value!!.first(isTv), object : OnDeviceControlListener {})
    }

    /**
     * Keeps the stub's records for one action name, for example "Play" or "SetAVTransportURI".
     */
    private fun received(action: String) = RendererStub.records().filter { it.action == action }

    @Test
    fun wayOneServesTheFileToTheRendererAndSavesItOnce() {
        val clip = TestMediaProvider.add(VIDEOS, "clip.mp4")
        connectRenderer()
        val screen = open(HIYAllVideoActivity::class.java)
        // Casts the same file twice, waiting first for one Play and then for two, so the single
        // history row below shows a repeat cast adds nothing.
        repeat(2) { n ->
            clickCast(screen, R.id.tv_cast)
            waitUntil(10000) { received("Play").size > n }
        }
        // The byte count equals the file length only if the renderer fetched the whole file
        // through the URI it was given.
        assertEquals(clip.length(), received("SetAVTransportURI").last().bytes) // fetched from the app's server
        assertEquals("投放成功", ShadowToast.getTextOfLatestToast())
        val history = JSONArray(UserInfoModel.getVideoHistory())
        assertEquals(1, history.length())
        assertEquals(clip.absolutePath, history.getJSONObject(0).getString("path"))
    }

    @Test
    fun wayTwoSendsTheContentPath() {
        val song = TestMediaProvider.add(AUDIOS, "song.mp3")
        connectRenderer()
        // Set after connecting but before the click, so this cast takes way "2".
        AppConst.crrentTPWay = "2"
        clickCast(open(HIYAllAudioActivity::class.java), R.id.audio_cast)
        waitUntil(10000) { received("Play").isNotEmpty() }
        // The expected URI is getBaseUrl followed by the file's absolute path, for example the
        // base URL followed by the path of song.mp3 under filesDir.
        val pathCling = ClingDLNAManager.getBaseUrl(RuntimeEnvironment.getApplication()) + song.absolutePath
        assertEquals(pathCling, received("SetAVTransportURI").last().uri)
    }

    @Test
    fun aHistoryRowCastsAgainWithoutASecondRow() {
        val photo = TestMediaProvider.add(IMAGES, "photo.jpg")
        // Seeds the image history with one entry so the fragment has a row to cast.
        UserInfoModel.setImageHistory(Gson().toJson(listOf(PhotoBena(name = "photo.jpg", path = photo.absolutePath))))
        connectRenderer()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow adds the fragment synchronously, so its list exists before clickCast looks for
        // it.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, HIYImageHistoryFragment()).commitNow()
        clickCast(host, R.id.cast)
        waitUntil(10000) { received("Play").isNotEmpty() }
        assertEquals(photo.length(), received("SetAVTransportURI").last().bytes)
        // Re-casting from history leaves the stored image history at one entry.
        assertEquals(1, JSONArray(UserInfoModel.getImageHistory()).length())
    }
}
