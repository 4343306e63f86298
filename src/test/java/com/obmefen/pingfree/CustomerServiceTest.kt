/*
 * Tests the customer-service screens against BackendStub on port 8686. Before each test a djId
 * built from System.nanoTime gives the install its own feedback list, so sent() counts only this
 * test's submissions. submit() fills the complaint form, optionally answers the picture request
 * with a registered content URI, taps submit and drains the main looper, returning the form
 * activity. The tests cover field validation, the ad notice dialog's delay and where its buttons
 * lead, the contact lines and the clipboard copy, feedback reaching the record centre, and the
 * empty state for an install with no records.
 */
package com.obmefen.pingfree

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obmefen.stub.BackendStub
import com.zalsalin.customer.CustomerConfig
import com.zalsalin.customer.R
import com.zalsalin.customer.ui.activity.CourseBackActivity
import com.zalsalin.customer.ui.activity.CustomerDetailActivity
import com.zalsalin.customer.ui.activity.CustomerServiceCenterActivity
import com.zalsalin.customer.ui.activity.SpecialCustomerServiceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.Duration

/** The customer-service screens against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CustomerServiceTest {
    /**
     * Used both as the description sent and as the content read back from the record centre.
     */
    private val issue = "广告关不掉"

    @Before
    fun newInstall() {
        BackendStub.start(8686)
        // Unique per test, e.g. "dj-" followed by the nanosecond clock, so feedback left in the
        // running stub by earlier tests is not counted.
        CustomerConfig.setDjValue("test-app", "dj-" + System.nanoTime())
    }

    private fun sent(): Int = BackendStub.feedbacks(CustomerConfig.djId).size

    /** Fills the ad-complaint form, picks a picture if asked, and taps submit. */
    private fun submit(desc: String, phone: String, email: String, pic: Boolean = true): CustomerDetailActivity {
        val a = Robolectric.buildActivity(CustomerDetailActivity::class.java).setup().get()
        a.findViewById<EditText>(R.id.edit_desc).setText(desc)
        a.findViewById<EditText>(R.id.edit_phonenum).setText(phone)
        a.findViewById<EditText>(R.id.edit_email).setText(email)
        if (pic) {
            // Encodes an 8 by 8 bitmap as PNG so the picked picture has valid image bytes.
            val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            val uri = Uri.parse("content://pingfree.test.picker/proof.png")
            // Robolectric's content resolver answers reads of this URI with the PNG bytes.
            shadowOf(a.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(png.toByteArray()) }
            a.findViewById<View>(R.id.upload_pic).performClick()
            // The upload tap must have started an activity for result; its intent is answered with
            // RESULT_OK and the URI as data, as the picker would.
            val request = shadowOf(a).nextStartedActivityForResult.intent
            shadowOf(a).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
        }
        a.findViewById<View>(R.id.submit).performClick()
        // Runs the work posted by the submit tap, so toasts and finishing are visible to the
        // caller.
        shadowOf(Looper.getMainLooper()).idle()
        return a
    }

    @Test
    fun formChecksEachFieldAndSendsNothing() {
        // Every rejected case must show its toast and leave the form open.
        fun check(toast: String, desc: String, phone: String, email: String, pic: Boolean = true) {
            val a = submit(desc, phone, email, pic)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            assertFalse(a.isFinishing)
        }
        // The cases run in order so each passes the checks before its own: the third has a
        // description and a phone number and fails only the phone format check.
        check("请输入描述！", "", "13812345678", "")
        check("手机号或电子邮箱至少填写一个！", issue, "", "")
        check("手机号格式非法~", issue, "12812345678", "")
        check("电子邮箱格式非法~", issue, "", "user@example")
        check("请上传凭证~", issue, "13812345678", "", pic = false)
        // None of the rejected forms reached the stub.
        assertEquals(0, sent())
    }

    @Test
    fun adNoticeWaitsFiveSecondsThenLeadsOn() {
        val a = Robolectric.buildActivity(SpecialCustomerServiceActivity::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        a.findViewById<View>(R.id.advise_adv).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val refund = dialog.findViewById<Button>(R.id.button1)
        val complain = dialog.findViewById<Button>(R.id.button2)
        // At 4900 ms both buttons are still disabled and at 5100 ms both are enabled, so they
        // unlock between those two times.
        looper.idleFor(Duration.ofMillis(4900))
        assertFalse(refund.isEnabled || complain.isEnabled)
        looper.idleFor(Duration.ofMillis(200))
        assertTrue(refund.isEnabled && complain.isEnabled)
        assertEquals("快速退款", refund.text.toString())
        refund.performClick()
        assertEquals(CourseBackActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        a.findViewById<View>(R.id.advise_adv).performClick()
        // Six seconds passes the delay, so button2 is enabled before it is clicked.
        looper.idleFor(Duration.ofSeconds(6))
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.button2).performClick()
        val form = shadowOf(a).nextStartedActivity
        assertEquals(CustomerDetailActivity::class.java.name, form.component!!.className)
        // The complaint button opens the form with type 0; the default of -1 makes a missing extra
        // fail.
        assertEquals(0, form.getIntExtra("type", -1))
    }

    @Test
    fun serviceShowsContactsAndFeedbackReachesRecordCentre() {
        // The contact values are put on the stub before the screen is built, so the fetched lines
        // show them.
        BackendStub.setConfig("vip_service_phone", "4001234567")
        BackendStub.setConfig("vip_service_email", "help@pingfree.test")
        val service = Robolectric.buildActivity(SpecialCustomerServiceActivity::class.java).setup().get()
        val email = service.findViewById<TextView>(R.id.custom_email)
        waitUntil { email.text.contains("help@pingfree.test") }
        assertEquals("客服电话：4001234567", service.findViewById<TextView>(R.id.custom_phone).text.toString())
        (email.text as Spanned).getSpans(0, email.text.length, ClickableSpan::class.java)[0].onClick(email)
        val clip = service.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("help@pingfree.test", clip.getItemAt(0).text.toString())

        val form = submit(issue, "13812345678", "user@example.com")
        // A successful submit finishes the form, and the success toast is checked after.
        waitUntil { form.isFinishing }
        assertEquals("提交成功~", ShadowToast.getTextOfLatestToast())
        assertEquals(1, sent())

        val centre = Robolectric.buildActivity(CustomerServiceCenterActivity::class.java).setup().get()
        val list = centre.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { list.adapter?.itemCount == 1 }
        // Laying the list out at 1080 by 1920 creates its child views, so getChildAt(0) is the
        // first record.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val item = list.getChildAt(0)
        assertEquals("广告投诉", item.findViewById<TextView>(R.id.item_customer_type).text.toString())
        assertEquals(issue, item.findViewById<TextView>(R.id.item_customer_content).text.toString())

        // A new djId with no feedback makes the record centre show its no_data view.
        CustomerConfig.setDjValue("test-app", "dj-none-" + System.nanoTime())
        val empty = Robolectric.buildActivity(CustomerServiceCenterActivity::class.java).setup().get()
        waitUntil { empty.findViewById<View>(R.id.no_data).visibility == View.VISIBLE }
    }
}
