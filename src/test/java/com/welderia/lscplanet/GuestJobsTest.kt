/*
 * Drives the guest screens end to end under Robolectric against the backend replacement: welcome,
 * maintenance, login, registration, password reset and the offline notice. A test launches an
 * activity, often with the very Intent the previous screen started, types into fields, clicks,
 * then polls with waitUntil so network answers on the main looper are handled before asserting.
 * Validation messages are read either from the latest toast or from the PromptDialog fragment
 * found under its class-name tag. Tests that change backend.settings put system back to 1 in a
 * finally block so later tests meet an open system.
 */
package com.welderia.lscplanet

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import backend.Backend
import com.welderia.library.crypto.Preferences
import com.welderia.lscplanet.api.AccountApi
import com.welderia.lscplanet.api.UserApi
import com.welderia.lscplanet.guest.FindPwdActivity
import com.welderia.lscplanet.guest.GustActivity
import com.welderia.lscplanet.guest.LoginActivity
import com.welderia.lscplanet.guest.MaintainActivity
import com.welderia.lscplanet.guest.OfflineActivity
import com.welderia.lscplanet.guest.RegisterActivity
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.main.MainActivity
import com.welderia.lscplanet.rongyun.RemoteLoginMessage
import com.welderia.lscplanet.rongyun.RongImManager
import com.welderia.lscplanet.widget.dialog.PhotoDialog
import com.welderia.lscplanet.widget.dialog.PromptDialog
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

class GuestJobsTest : JobBase() {

    /**
     * A getter rather than a stored value, so each access returns the application Robolectric made
     * for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun string(id: Int) = app.getString(id)

    /**
     * setup() runs the activity through create, start and resume; with no intent given, an
     * explicit one for the type is built so the activity starts as if opened directly.
     */
    private fun <T : Activity> launch(type: Class<T>, intent: Intent? = null) =
        Robolectric.buildActivity(type, intent ?: Intent(app, type)).setup().get()

    /**
     * Returns null while no PromptDialog is added or its view is not created yet, which lets
     * callers poll it inside waitUntil until the prompt appears.
     */
    private fun promptText(activity: android.support.v4.app.FragmentActivity): String? {
        val dialog = activity.supportFragmentManager.findFragmentByTag(PromptDialog::class.java.simpleName) as PromptDialog?
            ?: return null
        return dialog.view?.findViewById<TextView>(R.id.tv_content)?.text?.toString()
    }

    /**
     * Runs only what is already queued on the main looper; answers still on the network need
     * waitUntil instead.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * nextStartedActivity removes the intent it returns, so each call yields the next start, and
     * null once none are left.
     */
    private fun startedClass(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun maintainScreenShowsTheReasonTheWelcomeScreenPassed() {
        // Zero sends the welcome screen to maintenance; the finally block restores 1 even if an
        // assertion fails.
        backend.settings.system = 0
        backend.settings.reason = "Moving to new servers"
        try {
            val guest = launch(GustActivity::class.java)
            waitUntil { guest.isFinishing }
            // Passing on the Intent GustActivity started means the text checked is the reason
            // carried from the welcome screen.
            val maintain = launch(MaintainActivity::class.java, shadowOf(guest).nextStartedActivity)
            assertEquals("Moving to new servers", maintain.findViewById<TextView>(R.id.tv_maintain).text.toString())
        } finally {
            backend.settings.system = 1
        }
    }

    @Test
    fun loginChecksEmptyFieldsThenSavesTokenAndOpensMain() {
        val tel = signUp()
        // Clearing preferences after signUp means the r_token read at the end can only have been
        // written by the login below.
        Preferences.clear(app)
        val guest = launch(GustActivity::class.java)
        guest.findViewById<View>(R.id.btn_login).performClick()
        val activity = launch(LoginActivity::class.java, shadowOf(guest).nextStartedActivity)
        val phone = activity.findViewById<TextView>(R.id.edt_phone)
        val password = activity.findViewById<TextView>(R.id.edt_pwd)
        val button = activity.findViewById<TextView>(R.id.btn_login)
        // With both fields blank the phone message comes first; once the phone is filled, the next
        // click shows the password message, proving the check order.
        button.performClick()
        assertEquals(string(R.string.input_phone_number), ShadowToast.getTextOfLatestToast())
        phone.text = tel
        button.performClick()
        assertEquals(string(R.string.input_pwd), ShadowToast.getTextOfLatestToast())
        password.text = PASSWORD
        button.performClick()
        // The login request answers asynchronously; the activity finishes only after success, and
        // then the last start must be MainActivity.
        waitUntil { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, startedClass(activity))
        assertTrue(AppUtils.token.isNotEmpty())
        // Resolving the saved r_token through the backend proves it names a real cloud user rather
        // than being just non-empty.
        assertNotNull(Backend.cloudUserId(Preferences.get(app, "r_token", "")))
    }

    @Test
    fun loginFailureShowsTheServerMessageInPrompt() {
        val tel = signUp()
        val activity = launch(LoginActivity::class.java)
        activity.findViewById<TextView>(R.id.edt_phone).text = tel
        activity.findViewById<TextView>(R.id.edt_pwd).text = "Wrong#pass1"
        activity.findViewById<TextView>(R.id.btn_login).performClick()
        // The failure arrives from the server asynchronously, so poll until the prompt exists
        // before reading its text.
        waitUntil { promptText(activity) != null }
        assertEquals("Wrong phone number or password", promptText(activity))
        // A failed login must leave the screen open for another attempt.
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun registerUploadsAlbumAvatarSendsCodeAndSignsIn() {
        val tel = newTel()
        val guest = launch(GustActivity::class.java)
        guest.findViewById<View>(R.id.btn_register).performClick()
        val activity = launch(RegisterActivity::class.java, shadowOf(guest).nextStartedActivity)
        // Granting storage and camera up front keeps any permission request from standing between
        // the avatar click and the photo dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val avatar = activity.findViewById<ImageView>(R.id.iv_avatar)
        // Kept so the wait below can tell the picked image apart from the layout's original
        // drawable by identity.
        val placeholder = avatar.drawable
        avatar.performClick()
        idle()
        val photo = activity.supportFragmentManager.findFragmentByTag(PhotoDialog::class.java.simpleName) as PhotoDialog
        photo.view!!.findViewById<TextView>(R.id.btn_album).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        // Pins the request code of the album pick; the result below is delivered for this same
        // intent.
        assertEquals(24, pick.requestCode)
        val picture = File(app.cacheDir, "picked.png")
        FileOutputStream(picture).use { Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // Loading the picked picture into the avatar happens after the result, so wait until the
        // drawable is a different object from the placeholder.
        waitUntil { avatar.drawable != null && avatar.drawable !== placeholder }

        activity.findViewById<TextView>(R.id.edt_phone).text = tel
        val code = activity.findViewById<TextView>(R.id.btn_code)
        code.performClick()
        // The code button disables itself while its countdown runs; its text then reads like
        // "59s", digits followed by s.
        waitUntil { !code.isEnabled }
        assertTrue(code.text.matches(Regex("\\d+s")))
        // Backend.lastCode returns the verification code the backend issued for this phone number.
        activity.findViewById<TextView>(R.id.edt_code).text = Backend.lastCode(tel)
        activity.findViewById<TextView>(R.id.edt_pwd).text = PASSWORD
        activity.findViewById<TextView>(R.id.edt_invite).text = Backend.inviteCode()
        activity.findViewById<TextView>(R.id.btn_register).performClick()
        waitUntil { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, startedClass(activity))
        val profile = LSApplication.app.retrofitFactory.create(UserApi::class.java).getUserInfo().blockingFirst()
        // A thumb under the backend's files/ path shows the picked picture was uploaded and its
        // URL saved with the account.
        assertTrue(profile.data!!.thumb!!.startsWith(backend.baseUrl() + "files/"))
    }

    @Test
    fun registerChecksFieldsInOrderPhoneFormatPasswordCodeInviteAvatar() {
        val activity = launch(RegisterActivity::class.java)
        // Each triple holds the prompt the next click must show, then the field and value that
        // satisfy that rule; filling one field per pass makes every click fail at the following
        // rule. "12345" passes the empty check but fails the format check; the last row's value is
        // entered after its assertion and only ends the loop.
        val checks = listOf(
            Triple(R.string.input_phone_number, R.id.edt_phone, "12345"),
            Triple(R.string.phone_number_error, R.id.edt_phone, newTel()),
            Triple(R.string.password_rule, R.id.edt_pwd, PASSWORD),
            Triple(R.string.input_verify_code, R.id.edt_code, "123456"),
            Triple(R.string.input_invite, R.id.edt_invite, Backend.inviteCode()),
            Triple(R.string.avatar_not_empty, R.id.edt_invite, Backend.inviteCode())
        )
        for ((message, field, value) in checks) {
            activity.findViewById<View>(R.id.btn_register).performClick()
            idle()
            assertEquals(string(message), promptText(activity))
            (activity.supportFragmentManager.findFragmentByTag(PromptDialog::class.java.simpleName) as PromptDialog).dismiss()
            idle()
            activity.findViewById<TextView>(field).text = value
        }
    }

    @Test
    fun findPasswordChecksMatchThenResetsAndCloses() {
        val tel = signUp()
        val login = launch(LoginActivity::class.java)
        login.findViewById<View>(R.id.tv_find_pwd).performClick()
        val activity = launch(FindPwdActivity::class.java, shadowOf(login).nextStartedActivity)
        activity.findViewById<TextView>(R.id.edt_phone).text = tel
        val code = activity.findViewById<TextView>(R.id.btn_code)
        code.performClick()
        waitUntil { !code.isEnabled }
        activity.findViewById<TextView>(R.id.edt_code).text = Backend.lastCode(tel)
        activity.findViewById<TextView>(R.id.edt_pwd_one).text = "Changed#2025"
        activity.findViewById<TextView>(R.id.edt_pwd_two).text = "Changed#2026"
        activity.findViewById<TextView>(R.id.btn_login).performClick()
        // The mismatch is caught before any request, so the toast is already there right after the
        // click.
        assertEquals(string(R.string.twice_pwd_not_same), ShadowToast.getTextOfLatestToast())
        activity.findViewById<TextView>(R.id.edt_pwd_two).text = "Changed#2025"
        activity.findViewById<TextView>(R.id.btn_login).performClick()
        waitUntil { activity.isFinishing }
        assertEquals(string(R.string.modify_ok), ShadowToast.getTextOfLatestToast())
        // A direct API login with the new password answering code 200 proves the reset reached the
        // backend.
        assertEquals(200, LSApplication.app.retrofitFactory.create(AccountApi::class.java).login(tel, "Changed#2025", "test").blockingFirst().code)
    }

    @Test
    fun remoteLoginOrUnauthorizedAnswerOpensOfflineWhoseOkClearsAndReturnsToWelcome() {
        val tel = signUp()
        // Connecting with the saved r_token lets the IM client hand incoming messages to the app.
        RongImManager.connect(Preferences.get(app, "r_token", ""))
        RongIMClient.deliver(Message.obtain("system", RemoteLoginMessage("Signed in elsewhere")))
        // The remote-login text travels as the msg extra of the activity started from the
        // application context.
        assertEquals("Signed in elsewhere", shadowOf(app).nextStartedActivity.getStringExtra("msg"))

        // A fresh login of the same user with a different last argument leaves the app's saved
        // token outdated, so MainActivity's own requests draw the unauthorized answers awaited
        // below.
        LSApplication.app.retrofitFactory.create(AccountApi::class.java).login(tel, PASSWORD, "other").blockingFirst()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // peek leaves the intent queued so it can be taken and launched further down.
        waitUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == OfflineActivity::class.java.name }
        // One notice however many answers are 401
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.packageManager.getActivityInfo(ComponentName(app, OfflineActivity::class.java), 0).launchMode)
        val offline = launch(OfflineActivity::class.java, shadowOf(app).nextStartedActivity)
        assertEquals("Your account has signed in on another device", offline.findViewById<TextView>(R.id.tv_msg).text.toString())
        // Cleared so the next intent read from offline is the one its OK button starts.
        shadowOf(app).clearNextStartedActivities()
        offline.findViewById<View>(R.id.tv_ok).performClick()
        assertEquals("", AppUtils.token)
        // After OK the IM client no longer accepts messages, so deliver returns false.
        assertFalse(RongIMClient.deliver(Message.obtain("system", RemoteLoginMessage("Signed in elsewhere"))))
        val back = shadowOf(offline).nextStartedActivity
        // -2 as default tells a missing extra apart from the -1 the OK button sets.
        assertEquals(-1, back.getIntExtra("main_options", -2))
        // Handing the intent to the running MainActivity makes it start the welcome screen.
        main.newIntent(back)
        assertEquals(GustActivity::class.java.name, startedClass(main.get()))
    }
}
