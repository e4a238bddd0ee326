/*
 * Robolectric tests that drive the account screens end to end against the backend: real-name
 * verification with ID photos, email and Google authenticator binding, login and pay passwords,
 * feedback, and income lists. Each test registers a user, opens screens from Settings or by
 * intent, types and taps, and waits with waitUntil for network work. Results are checked through
 * toasts, view state and a profile fetched fresh from the server, while the cached profile shows
 * what the app itself stored.
 */
package com.welderia.lscplanet

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import backend.Backend
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sun.net.httpserver.HttpServer
import com.welderia.library.compress.FileUtils
import com.welderia.lscplanet.api.AccountApi
import com.welderia.lscplanet.api.PitApi
import com.welderia.lscplanet.api.UserApi
import com.welderia.lscplanet.api.VerifyApi
import com.welderia.lscplanet.entity.ProfileEntity
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.main.MainActivity
import com.welderia.lscplanet.personal.AuthActivity
import com.welderia.lscplanet.personal.AuthOkFragment
import com.welderia.lscplanet.personal.FeedBackActivity
import com.welderia.lscplanet.personal.GoogleAuthActivity
import com.welderia.lscplanet.personal.IncomeActivity
import com.welderia.lscplanet.personal.RealInfoFragment
import com.welderia.lscplanet.personal.SafeCenterActivity
import com.welderia.lscplanet.personal.SetPwdActivity
import com.welderia.lscplanet.personal.SettingsActivity
import com.welderia.lscplanet.personal.UploadIDCardFragment
import com.welderia.lscplanet.widget.dialog.BindEmailDialog
import com.welderia.lscplanet.widget.dialog.GoogleCodeDialog
import com.welderia.lscplanet.widget.dialog.PhotoDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.net.InetSocketAddress
import java.time.Duration

class AccountJobsTest : JobBase() {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun string(id: Int) = app.getString(id)

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Fetched from the server on each call and blocking, so it reflects the state after the last
     * request, unlike the cached copy.
     */
    private fun profile(): ProfileEntity =
        LSApplication.app.retrofitFactory.create(UserApi::class.java).getUserInfo().blockingFirst().data!!

    /** A registered user whose profile is cached the way the Personal tab caches it. */
    private fun signedIn(): String {
        val tel = signUp()
        // Saved before any screen is built, so screens that read the cached profile see this user.
        AppUtils.saveProfile(profile())
        return tel
    }

    /** Taps a row of Settings and starts the screen it asks for. */
    private fun <T : Activity> fromSettings(row: Int, type: Class<T>): T {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(row).performClick()
        // The click only records an intent, so the target screen is built from it here; the
        // assertion fails if the row opens a different class.
        val intent = shadowOf(settings).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun shown(activity: android.support.v4.app.FragmentActivity): Fragment? {
        idle()
        return activity.supportFragmentManager.findFragmentById(R.id.layout_container)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.type(id: Int, text: String) {
        findViewById<TextView>(id).text = text
    }

    private fun View.tap(id: Int) = findViewById<View>(id).performClick()

    /** Taps an ID slot, takes the camera route of the photo dialog and hands back a picture; [meanwhile] runs while it uploads. */
    private fun takeIdPhoto(auth: AuthActivity, upload: UploadIDCardFragment, slot: Int, meanwhile: () -> Unit = {}) {
        val image = upload.requireView().findViewById<ImageView>(slot)
        image.performClick()
        idle()
        val photo = upload.childFragmentManager.findFragmentByTag(PhotoDialog::class.java.simpleName) as PhotoDialog
        photo.requireView().tap(R.id.btn_take)
        val camera = shadowOf(auth).nextStartedActivityForResult
        // The picture is written where the app told the camera to save it, under the last path
        // segment of EXTRA_OUTPUT inside FileUtils' image directory, as a 640×400 PNG.
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        FileOutputStream(File(FileUtils.getImageDir(app), output.lastPathSegment!!)).use {
            Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // The result goes back to the activity by hand, since no camera app runs under
        // Robolectric.
        shadowOf(auth).receiveResult(camera.intent, Activity.RESULT_OK, null)
        meanwhile()
        // The slot's drawable being set marks the end of the upload for this helper.
        waitUntil { image.drawable != null }
    }

    @Test
    fun realNameFormAndThreeIdPhotosPassThenThePassedPageShowsMaskedDetails() {
        signedIn()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val auth = fromSettings(R.id.tv_account_auth, AuthActivity::class.java)
        val info = (shown(auth) as RealInfoFragment).requireView()
        // Tapping next on an empty form must stop at the first check, the real name.
        info.tap(R.id.btn_next)
        assertEquals(string(R.string.input_real_name), toast())
        info.type(R.id.edt_name, "Li Wei")
        // An 18-digit ID number and a 19-digit card number, later masked to their first three and
        // last four digits.
        info.type(R.id.edt_id_number, "110101199003071234")
        info.type(R.id.edt_bank_number, "6222020200112233445")
        info.type(R.id.edt_alipay, "liwei@example.com")
        info.tap(R.id.btn_next)
        waitUntil { shown(auth) is UploadIDCardFragment }
        val upload = shown(auth) as UploadIDCardFragment
        upload.requireView().tap(R.id.btn_submit)
        assertEquals(string(R.string.id_card_front_not_empty), toast())
        // The back slot is tapped while the front picture still uploads: the picture stays in the front slot
        takeIdPhoto(auth, upload, R.id.iv_front) { upload.requireView().tap(R.id.iv_back) }
        assertNull(upload.requireView().findViewById<ImageView>(R.id.iv_back).drawable)
        for (slot in listOf(R.id.iv_back, R.id.iv_hold)) takeIdPhoto(auth, upload, slot)
        assertEquals(View.INVISIBLE, upload.requireView().findViewById<View>(R.id.tv_face_desc).visibility)
        upload.requireView().tap(R.id.btn_submit)
        waitUntil { auth.isFinishing }
        assertEquals(string(R.string.auth_ok), toast())
        // infoStatus 2 on the server marks the passed verification that the next screen shows.
        assertEquals(2, profile().infoStatus)

        // The test expects a new AuthActivity to show AuthOkFragment now that verification has
        // passed.
        val again = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        val passed = (shown(again) as AuthOkFragment).requireView()
        waitUntil { passed.text(R.id.tv_alipay).isNotEmpty() }
        // The six-character name becomes five asterisks plus its last character; the numbers keep
        // three leading and four trailing digits, with 11 and 12 asterisks between them.
        assertEquals("*****i", passed.text(R.id.tv_name))
        assertEquals("110***********1234", passed.text(R.id.tv_id_number))
        assertEquals("622************3445", passed.text(R.id.tv_bank_number))
        passed.tap(R.id.btn_buy)
        // -9 is only a default that no expected value equals, so a missing extra fails the check.
        assertEquals(1, shadowOf(again).nextStartedActivity.getIntExtra("main_options", -9))
        passed.tap(R.id.btn_idle)
        val main = shadowOf(again).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(0, main.getIntExtra("main_options", -9))
    }

    @Test
    fun safeCenterBindsTheEmailWithTheMailedCode() {
        val tel = signedIn()
        val safe = fromSettings(R.id.tv_safe_auth, SafeCenterActivity::class.java)
        val status = safe.findViewById<TextView>(R.id.tv_email_bind_status)
        assertEquals(string(R.string.unbind), status.text.toString())
        safe.findViewById<View>(R.id.layout_email_bind).performClick()
        idle()
        val dialog = safe.supportFragmentManager.findFragmentByTag(BindEmailDialog::class.java.simpleName) as BindEmailDialog
        val form = dialog.requireView()
        val email = "$tel@example.com"
        form.type(R.id.edt_email, email)
        form.tap(R.id.btn_code)
        // The code is read from the backend once it has been issued for this address.
        waitUntil { Backend.lastCode(email) != null }
        form.tap(R.id.btn_ok)
        assertEquals(string(R.string.input_email_code), toast())
        form.type(R.id.edt_email_code, Backend.lastCode(email)!!)
        form.tap(R.id.btn_ok)
        waitUntil { status.text.toString() == string(R.string.bound) }
        // After a successful bind the dialog is gone, and both the cached and the server profile
        // are updated; emailStatus 2 is the value the test expects for bound.
        assertNull(safe.supportFragmentManager.findFragmentByTag(BindEmailDialog::class.java.simpleName))
        assertEquals(2, AppUtils.getProfile()!!.emailStatus)
        assertEquals(email, profile().email)
    }

    private fun enterGoogleCode(google: GoogleAuthActivity, code: String) {
        google.findViewById<View>(R.id.btn_add).performClick()
        idle()
        val dialog = google.supportFragmentManager.findFragmentByTag(GoogleCodeDialog::class.java.simpleName) as GoogleCodeDialog
        // Only the code is typed; the waits after each call show that the dialog submits once the
        // code is entered.
        dialog.requireView().type(R.id.edt_pwd, code)
    }

    @Test
    fun googleAuthenticatorShowsTheKeyCopiesItAndBindsWithTheCurrentCode() {
        val tel = signedIn()
        val safe = fromSettings(R.id.tv_safe_auth, SafeCenterActivity::class.java)
        safe.findViewById<View>(R.id.layout_google_bind).performClick()
        // SafeCenterActivity starts the Google screen for a result, which Robolectric records but
        // does not launch, so the test builds it from the same intent.
        val request = shadowOf(safe).nextStartedActivityForResult
        val google = Robolectric.buildActivity(GoogleAuthActivity::class.java, request.intent).setup().get()
        val secret = google.findViewById<TextView>(R.id.tv_secret)
        // The key and its QR image both arrive after a request, so the test waits for both.
        waitUntil { secret.text.isNotEmpty() && google.findViewById<ImageView>(R.id.iv_qr).drawable != null }
        google.findViewById<View>(R.id.iv_copy).performClick()
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals(secret.text.toString(), clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(string(R.string.copy_ok), toast())

        // Closed before the keyboard's half-second delay has passed
        google.findViewById<View>(R.id.btn_add).performClick()
        idle()
        (google.supportFragmentManager.findFragmentByTag(GoogleCodeDialog::class.java.simpleName) as GoogleCodeDialog).requireView().tap(R.id.iv_close)
        // Advancing the main looper by a second runs any task that falls due after the dialog has
        // closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val right = Backend.googleCode(tel)!!
        // Shifting by 500000 modulo a million always gives a different six-digit code; for
        // example, 123456 becomes 623456 and 654321 becomes 154321.
        enterGoogleCode(google, ((right.toInt() + 500000) % 1000000).toString().padStart(6, '0'))
        waitUntil { toast() == "Wrong Google verification code" }
        assertFalse(google.isFinishing)
        enterGoogleCode(google, right)
        waitUntil { google.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(google).resultCode)
        // Robolectric does not pass results between the two separately built activities, so the
        // result is handed to SafeCenterActivity by hand.
        shadowOf(safe).receiveResult(request.intent, Activity.RESULT_OK, null)
        // No wait precedes this check, so the status must change as soon as RESULT_OK is received.
        assertEquals(string(R.string.bound), safe.findViewById<TextView>(R.id.tv_google_bind_status).text.toString())
        assertEquals(2, profile().googleStatus)
    }

    @Test
    fun loginPasswordChangesWithTheSmsCodeOnceBothEntriesMatch() {
        val tel = signedIn()
        val set = fromSettings(R.id.tv_pwd, SetPwdActivity::class.java)
        // The first page of SetPwdActivity picks which password to change, and the form then
        // replaces it in the same container.
        shown(set)!!.view!!.tap(R.id.tv_login_pwd)
        val form = shown(set)!!.view!!
        form.tap(R.id.btn_code)
        waitUntil { Backend.lastCode(tel) != null }
        form.type(R.id.edt_code, Backend.lastCode(tel)!!)
        form.type(R.id.edt_pwd, "Planet#2026y")
        // The confirmation differs by one character, which must be rejected.
        form.type(R.id.edt_pwd_once, "Planet#2026z")
        form.tap(R.id.btn_complete)
        assertEquals(string(R.string.twice_pwd_not_same), toast())
        form.type(R.id.edt_pwd_once, "Planet#2026y")
        form.tap(R.id.btn_complete)
        waitUntil { set.isFinishing }
        assertEquals(string(R.string.modify_ok), toast())
        // Logging in with the new password through the API proves the change reached the server.
        val login = LSApplication.app.retrofitFactory.create(AccountApi::class.java).login(tel, "Planet#2026y", "test")
        assertEquals(200, login.blockingFirst().code)
    }

    @Test
    fun payPasswordIsSetWithTheSmsCodeAndMarkedOnTheProfile() {
        val tel = signedIn()
        val set = fromSettings(R.id.tv_pwd, SetPwdActivity::class.java)
        shown(set)!!.view!!.tap(R.id.tv_pay_pwd)
        val form = shown(set)!!.view!!
        form.tap(R.id.btn_code)
        waitUntil { Backend.lastCode(tel) != null }
        form.type(R.id.edt_code, Backend.lastCode(tel)!!)
        form.type(R.id.edt_pwd, "Wallet#2026k")
        form.type(R.id.edt_pwd_once, "Wallet#2026k")
        form.tap(R.id.btn_complete)
        waitUntil { set.isFinishing }
        assertEquals(string(R.string.setting_ok), toast())
        // transPwdStatus 1 on the cached profile is what the test expects once a pay password
        // exists.
        assertEquals(1, AppUtils.getProfile()!!.transPwdStatus)
        // Verifying the password with the server confirms it was stored, not only flagged.
        val check = LSApplication.app.retrofitFactory.create(VerifyApi::class.java).verifyTransPassword("Wallet#2026k")
        assertEquals(200, check.blockingFirst().code)
    }

    @Test
    fun feedbackNeedsContentThenShowsTheSuccessPanelAndEarnsTheTaskPower() {
        signedIn()
        // Read before submitting, so the reward of 50 passed in the power extra can be checked as
        // a difference.
        val power = profile().profit
        val intent = Intent(app, FeedBackActivity::class.java).putExtra("power", 50)
        val feedback = Robolectric.buildActivity(FeedBackActivity::class.java, intent).setup().get()
        val page = feedback.window.decorView
        page.tap(R.id.tv_submit)
        assertEquals(string(R.string.feedback_content_not_empty), toast())
        page.tap(R.id.radio_other)
        page.type(R.id.edt_content, "Please add a dark theme")
        page.type(R.id.edt_mail, "reader@example.com")
        page.type(R.id.edt_weixin, "reader_wx")
        page.tap(R.id.tv_submit)
        waitUntil { page.findViewById<View>(R.id.layout_submit_ok).visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, page.findViewById<View>(R.id.tv_submit).visibility)
        assertEquals(power + 50, profile().profit)
        feedback.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(feedback).resultCode)
    }

    @Test
    fun taskIncomeListsCollectedOutputTwentyToAPage() {
        signUp()
        val pits = LSApplication.app.retrofitFactory.create(PitApi::class.java)
        // Twenty-one collections give one more entry than a page of twenty, so the second page
        // must hold exactly one.
        repeat(21) {
            Thread.sleep(150)
            pits.collectPit(pits.getPitList().blockingFirst().data!!.first().id).blockingFirst()
        }
        val intent = Intent(app, IncomeActivity::class.java).putExtra("type", true)
        val income = Robolectric.buildActivity(IncomeActivity::class.java, intent).setup().get()
        val list = income.findViewById<RecyclerView>(R.id.rvIncome)
        val adapter = list.adapter as BaseQuickAdapter<*, *>
        // The first page stops at twenty even though twenty-one entries exist.
        waitUntil { adapter.data.size == 20 }
        // The test expects scrolling to the last row to load the next page.
        list.scrollToPosition(adapter.itemCount - 1)
        waitUntil { adapter.data.size == 21 }
    }

    @Test
    fun minerIncomeShowsTheNetworkErrorAndItsRetryLoadsTheFirstPageAgain() {
        // Port 0 lets the system choose a free port, which is read back through server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Answers are consumed in order, one per request: first a code 500 failure, then a success
        // with an empty list.
        val answers = mutableListOf("{\"code\":500,\"msg\":\"Busy\"}", "{\"code\":200,\"msg\":\"ok\",\"data\":[]}")
        val pages = mutableListOf<String>()
        server.createContext("/") { exchange ->
            pages.add(exchange.requestURI.path + " " + exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            // removeAt(0) on an empty list throws, so only two requests can be answered.
            val body = answers.removeAt(0).toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // The test relies on the app taking its base URL from this property, as the recorded
            // paths show.
            System.setProperty("lsc.base_url", "http://127.0.0.1:${server.address.port}/")
            val intent = Intent(app, IncomeActivity::class.java).putExtra("type", false)
            val income = Robolectric.buildActivity(IncomeActivity::class.java, intent).setup().get()
            val adapter = income.findViewById<RecyclerView>(R.id.rvIncome).adapter as BaseQuickAdapter<*, *>
            // The first child of the adapter's empty view carries the retry text and the click.
            val empty = (adapter.emptyView as ViewGroup).getChildAt(0)
            waitUntil { empty.text(R.id.tv_empty) == string(R.string.network_exception_click_to_retry) }
            empty.performClick()
            // The retry asks for page 1 again, and the empty success shows the nothing text.
            waitUntil { empty.text(R.id.tv_empty) == string(R.string.nothing) }
            assertEquals(listOf("/v1/miner/profit page=1", "/v1/miner/profit page=1"), pages)
            empty.performClick()
            idle()
            // Tapping the empty view after a successful empty load must not send a third request.
            assertEquals(2, pages.size)
            assertFalse(income.isFinishing)
        } finally {
            server.stop(0)
        }
    }
}
