/*
 * Robolectric tests for MainActivity's Personal tab and for the Settings and About screens reached
 * from it, each starting from a fresh user made by signUp. openPersonal clicks the tab and waits
 * until the nickname and LSC asset texts fill in. Tests then check views, dialogs looked up by
 * tag, and the profile read back from the server with serverProfile. pauseFrames stops the
 * Choreographer before each test, so every wait must go through step, which moves the main looper
 * clock 20 ms; await polls a condition and keeps pending UI work running. openSettings follows the
 * intent started by the settings icon and builds SettingsActivity from it, so its extras reach the
 * new screen.
 */
package com.welderia.lscplanet

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.support.v4.content.LocalBroadcastManager
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import com.welderia.lscplanet.api.UserApi
import com.welderia.lscplanet.entity.ProfileEntity
import com.welderia.lscplanet.guest.GustActivity
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.main.MainActivity
import com.welderia.lscplanet.personal.AboutActivity
import com.welderia.lscplanet.personal.PersonalFragment
import com.welderia.lscplanet.personal.SettingsActivity
import com.welderia.lscplanet.widget.dialog.AlertDialog
import com.welderia.lscplanet.widget.dialog.NickNameDialog
import com.welderia.lscplanet.widget.dialog.PayPwdDialog
import com.welderia.lscplanet.widget.dialog.PhotoDialog
import kotlinx.android.synthetic.main.activity_about.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_settings.*
import kotlinx.android.synthetic.main.fragment_personal.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

class PersonalJobsTest : JobBase() {

    /**
     * A getter, so each use reads LSApplication.instance as it is at that moment rather than a
     * value captured when the test object was built.
     */
    private val app get() = LSApplication.instance

    /** The Home tab runs endless view animations: frames run only as [step] moves the clock. */
    @Before
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    /**
     * With the Choreographer paused, advancing the looper clock is the only way that frames,
     * delayed posts and animations run.
     */
    private fun step() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /**
     * Gives up after 10 s of wall-clock time with an IllegalStateException from check. Each round
     * moves the looper 20 ms and sleeps 10 ms of real time, so network replies on other threads
     * can arrive between checks.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            step()
            Thread.sleep(10)
        }
    }

    /**
     * Returns the controller as well, so tests can later switch tabs or deliver a new intent to
     * the same MainActivity. single() fails if the tab added no PersonalFragment or added more
     * than one.
     */
    private fun openPersonal(): Pair<ActivityController<MainActivity>, PersonalFragment> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        activity.rb_personal.performClick()
        step()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<PersonalFragment>().single()
        // The nickname and the asset line are filled by separate loads, so waiting on both means
        // the profile and the wallet have arrived; the step after it lets the work they post run,
        // such as showing dialogs.
        await { fragment.tv_nick.text.isNotEmpty() && fragment.tv_asset_lsc.text.isNotEmpty() }
        step()
        return controller to fragment
    }

    /**
     * Asks the server directly and blocks, so UI values can be compared with stored state. data!!
     * throws if the reply carries no data.
     */
    private fun serverProfile(): ProfileEntity =
        LSApplication.app.retrofitFactory.create(UserApi::class.java).getUserInfo().blockingFirst().data!!

    private fun openSettings(personal: PersonalFragment): SettingsActivity {
        personal.iv_setting.performClick()
        val intent = shadowOf(personal.activity).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
    }

    @Test
    fun profileShowsNicknameBadgeAvatarAndAsksForFirstPayPassword() {
        val tel = signUp()
        val (_, personal) = openPersonal()
        // A new user's nickname is "User" plus the last four digits of the number signUp returned,
        // for example a number ending 4321 gives "User4321".
        assertEquals("User" + tel.takeLast(4), personal.tv_nick.text.toString())
        assertEquals(app.getString(R.string.no_auth), personal.tv_auth.text.toString())
        assertEquals(serverProfile().thumb, AppUtils.avatar)
        // A user without a pay password is shown PayPwdDialog as soon as the tab opens. The cast
        // throws if that dialog is absent.
        val dialog = personal.childFragmentManager.findFragmentByTag("PayPwdDialog") as PayPwdDialog
        assertEquals(app.getString(R.string.set_pay_pwd), dialog.view!!.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun payPasswordDialogChecksEmptyAndRuleThenSetsPasswordAndStopsAsking() {
        signUp()
        val (main, personal) = openPersonal()
        val dialog = personal.childFragmentManager.findFragmentByTag("PayPwdDialog") as PayPwdDialog
        val field = dialog.view!!.findViewById<EditText>(R.id.edt_pay_pwd)
        val next = dialog.view!!.findViewById<TextView>(R.id.btn_next)
        // The checks come in order: an empty field shows input_pwd, and "short1" breaks the rule
        // and shows pwd_hint_new. Neither call reaches the server, so transPwdStatus stays 0.
        next.performClick()
        assertEquals(app.getString(R.string.input_pwd), ShadowToast.getTextOfLatestToast())
        field.setText("short1")
        next.performClick()
        assertEquals(app.getString(R.string.pwd_hint_new), ShadowToast.getTextOfLatestToast())
        assertEquals(0, serverProfile().transPwdStatus)
        field.setText(PASSWORD)
        next.performClick()
        // Saving runs asynchronously, so the setting_ok toast is the signal to wait for before
        // reading the server status, which is now 1.
        await { ShadowToast.getTextOfLatestToast() == app.getString(R.string.setting_ok) }
        assertEquals(1, serverProfile().transPwdStatus)
        // Leaving the tab and coming back runs the pay-password check again; with status 1 no
        // PayPwdDialog is added.
        main.get().rb_home.performClick()
        main.get().rb_personal.performClick()
        step()
        assertNull(personal.childFragmentManager.findFragmentByTag("PayPwdDialog"))
    }

    @Test
    fun assetsFillAccountCardsAndTotalsAndRefreshOnWalletBroadcast() {
        val tel = signUp()
        val (main, personal) = openPersonal()
        // The assets are read only after AppUtils.wallet is filled, so the asserts below see
        // loaded numbers.
        await { AppUtils.wallet != null }
        assertEquals(app.getString(R.string.transfer_asset), personal.tv_asset_label.text.toString())
        // Page 0 of vp_account is the trading account and starts empty. The label and the asset
        // lines follow the selected page, in the form "amount to eight decimals ≈ USD to two
        // decimals".
        assertEquals("0.00000000 ≈ 0.00 USD", personal.tv_asset_lsc.text.toString())
        personal.vp_account.currentItem = 1
        step()
        assertEquals(app.getString(R.string.master_asset), personal.tv_asset_label.text.toString())
        // On the main page, 100 LSC shows as 5.00 USD, which is 0.05 USD each, and 1 ETH shows as
        // 2000.00 USD.
        assertEquals("100.00000000 ≈ 5.00 USD", personal.tv_asset_lsc.text.toString())
        assertEquals("1.00000000 ≈ 2000.00 USD", personal.tv_asset_eth.text.toString())
        val card = personal.vp_account.getChildAt(1).findViewById<TextView>(R.id.tv_eth).text.toString()
        // Only the start of the card's ETH text is checked, so anything after 1.00250000 on the
        // card is not tested.
        assertTrue(card, card.startsWith("1.00250000"))

        // Deposits 20 LSC on the server, raising main LSC from 100 to 120 as the await below
        // confirms; the screen does not show it until the refresh broadcast arrives.
        Backend.deposit(tel, 1, 20.0)
        LocalBroadcastManager.getInstance(main.get()).sendBroadcast(Intent("action_refresh_wallet"))
        await { AppUtils.wallet!!.main.lsc == 120.0 }
        // After the refresh the pager is back on page 0. At 0.05 USD each, 120 LSC then shows as
        // 6.00 USD on page 1.
        assertEquals(0, personal.vp_account.currentItem)
        assertEquals(app.getString(R.string.transfer_asset), personal.tv_asset_label.text.toString())
        assertEquals("0.00000000 ≈ 0.00 USD", personal.tv_asset_lsc.text.toString())
        personal.vp_account.currentItem = 1
        step()
        assertEquals("120.00000000 ≈ 6.00 USD", personal.tv_asset_lsc.text.toString())
    }

    @Test
    fun nicknameDialogKeepsEmptyNameAndSavesNewOne() {
        signUp()
        val (_, personal) = openPersonal()
        personal.tv_nick.performClick()
        step()
        // The dialog opens pre-filled with the current nickname shown on the tab.
        val dialog = personal.childFragmentManager.findFragmentByTag("NickNameDialog") as NickNameDialog
        val field = dialog.view!!.findViewById<EditText>(R.id.edt_nick_name)
        assertEquals(personal.tv_nick.text.toString(), field.text.toString())
        field.setText("")
        dialog.view!!.findViewById<TextView>(R.id.btn_next).performClick()
        step()
        // An empty name is rejected without closing the dialog, so it is still added after the
        // click.
        assertTrue(dialog.isAdded)
        field.setText("Orbiter")
        dialog.view!!.findViewById<TextView>(R.id.btn_next).performClick()
        // The new name appears in three places: on the tab, on the server and in the profile
        // cached by AppUtils.
        await { personal.tv_nick.text.toString() == "Orbiter" }
        assertEquals("Orbiter", serverProfile().nickName)
        assertEquals("Orbiter", AppUtils.getProfile()!!.nickName)
    }

    @Test
    fun settingsShowsAccountAndVersionAndChangesAvatarFromAlbum() {
        val tel = signUp()
        val (_, personal) = openPersonal()
        val settings = openSettings(personal)
        // The account shows the first three and last four digits with four asterisks between, for
        // example 13812345678 becomes 138****5678.
        assertEquals(tel.take(3) + "****" + tel.takeLast(4), settings.tv_account.text.toString())
        assertEquals("1.0.0", settings.tv_version.text.toString())

        settings.ivAvatar.performClick()
        step()
        val photo = settings.supportFragmentManager.findFragmentByTag("PhotoDialog") as PhotoDialog
        photo.view!!.findViewById<TextView>(R.id.btn_album).performClick()
        val request = shadowOf(settings).lastRequestedPermission
        // The album button asks for permissions that include CAMERA. A zero-filled IntArray
        // answers PERMISSION_GRANTED for every requested permission, after which the app starts
        // ACTION_PICK for a result.
        assertTrue(request.requestedPermissions.contains(Manifest.permission.CAMERA))
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size))
        val gallery = shadowOf(settings).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)

        val picture = File(app.cacheDir, "picked.png")
        // Writes a real 800x600 PNG into the cache dir and returns its file URI as the picked
        // image, so the upload has a readable file.
        picture.outputStream().use { Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(settings).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // The avatar counts as uploaded once AppUtils.avatar holds a path with "/files/"; the
        // server's thumb must then match it.
        await { AppUtils.avatar.contains("/files/") }
        assertEquals(AppUtils.avatar, serverProfile().thumb)
        settings.onBackPressed()
        // Going back after the avatar change leaves SettingsActivity with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
    }

    @Test
    fun logoutAsksFirstThenClearsPreferencesAndReturnsToWelcome() {
        signUp()
        val (main, personal) = openPersonal()
        val settings = openSettings(personal)
        settings.tv_logout.performClick()
        step()
        var alert = settings.supportFragmentManager.findFragmentByTag("AlertDialog") as AlertDialog
        assertEquals(app.getString(R.string.log_out), alert.view!!.findViewById<TextView>(R.id.tv_msg).text.toString())
        // Cancelling the alert keeps the token and starts no activity.
        alert.view!!.findViewById<TextView>(R.id.tv_cancel).performClick()
        step()
        assertTrue(AppUtils.token.isNotEmpty())
        assertNull(shadowOf(settings).nextStartedActivity)

        settings.tv_logout.performClick()
        step()
        alert = settings.supportFragmentManager.findFragmentByTag("AlertDialog") as AlertDialog
        alert.view!!.findViewById<TextView>(R.id.tv_determine).performClick()
        // Confirming clears the token at once, before any looper step. It then starts an intent
        // whose main_options extra is -1; the -2 default tells a missing extra apart from that
        // value.
        assertEquals("", AppUtils.token)
        val back = shadowOf(settings).nextStartedActivity
        assertEquals(-1, back.getIntExtra("main_options", -2))
        // Given that intent, MainActivity starts GustActivity and finishes itself.
        main.newIntent(back)
        assertEquals(GustActivity::class.java.name, shadowOf(main.get()).nextStartedActivity.component!!.className)
        assertTrue(main.get().isFinishing)
    }

    @Test
    fun aboutCopiesContactToClipboard() {
        // About is reachable without signing up, so SettingsActivity is built with no intent and
        // no user.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.tv_about.performClick()
        val about = Robolectric.buildActivity(AboutActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        about.tv_copy.performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copying puts the about_contact_value_label string into the first item of the primary
        // clip.
        assertEquals(app.getString(R.string.about_contact_value_label), clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
