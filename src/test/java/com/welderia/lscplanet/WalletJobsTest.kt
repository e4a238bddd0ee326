/*
 * Robolectric tests for the wallet screens: balances and paged records, recharge, withdraw with QR
 * scanning, the withdraw waiting screen, and transfers in both directions between the trading and
 * main accounts. verifiedUser prepares a user through direct API calls so the security checks
 * pass. openWallet caches that user's profile and wallet in AppUtils and opens WalletActivity, and
 * next builds each following screen from the intent the previous one started. Frames stay paused,
 * so every wait uses frames to move the clock. passChain drives the pay password, Google code and
 * SMS code dialogs that withdraw and transfer both need.
 */
package com.welderia.lscplanet

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.welderia.lscplanet.api.UserApi
import com.welderia.lscplanet.api.VerifyApi
import com.welderia.lscplanet.api.WalletApi
import com.welderia.lscplanet.api.CommonApi
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.main.MainActivity
import com.welderia.lscplanet.personal.PersonalFragment
import com.welderia.lscplanet.wallet.RecordFragment
import com.welderia.lscplanet.wallet.RechargeActivity
import com.welderia.lscplanet.wallet.TransferActivity
import com.welderia.lscplanet.wallet.WalletActivity
import com.welderia.lscplanet.wallet.WithdrawActivity
import com.welderia.lscplanet.wallet.WithdrawWaitActivity
import com.welderia.lscplanet.zxing.ui.ScannerActivity
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class WalletJobsTest : JobBase() {

    /**
     * Set on the server by verifiedUser and typed by passChain; both must use this same value.
     */
    private val payPassword = "Pay#2025xy"

    /** Frames run only as the clock moves (the home tab animates forever); see [frames]. */
    @Before
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    /** Like waitUntil, but moves the clock a frame each round so layout and animations run. */
    private fun frames(condition: () -> Boolean) = waitUntil {
        // The clock moves before each check, so even a condition that is already true costs one 20
        // ms frame.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        condition()
    }

    /**
     * A getter, so each call uses the retrofit factory that LSApplication.app holds at that
     * moment.
     */
    private val api get() = LSApplication.app.retrofitFactory

    /** A user who set a pay password, passed real-name verification and bound email and Google. */
    private fun verifiedUser(): String {
        // The steps run in the order the server checks them: pay password, bank card, face photos,
        // email, then Google. Each call blocks until its reply arrives.
        val tel = signUp()
        api.create(UserApi::class.java).setTransPassword(payPassword).blockingFirst()
        val verify = api.create(VerifyApi::class.java)
        verify.bindCard("6222020200112233", "110101199001011234", "Li Lei", "lilei@pay.test").blockingFirst()
        // One image from the backend is uploaded three times. The three returned image paths are
        // what uploadFace receives.
        val png = java.net.URL(backend.baseUrl() + "img/id.png").readBytes()
        val photos = (1..3).map {
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "id$it.png", RequestBody.create(MediaType.parse("image/png"), png)).build()
            api.create(CommonApi::class.java).uploadFile(body).blockingFirst().data!!.img!!
        }
        verify.uploadFace(photos[0], photos[1], photos[2]).blockingFirst()
        val email = "u$tel@mail.test"
        verify.sendMailCode(email).blockingFirst()
        // The email code is read back from the backend with Backend.lastCode instead of from a
        // mailbox.
        verify.verifyEmail(email, Backend.lastCode(email)).blockingFirst()
        // The secret is requested before verifyGoogle, and the code comes from Backend.googleCode
        // for the same number; a reply code other than 200 fails the setup.
        verify.getGoogleSecret().blockingFirst()
        assertEquals(200, verify.verifyGoogle(Backend.googleCode(tel)).blockingFirst().code)
        return tel
    }

    /** Saves profile and wallet as the Personal tab does, then opens the wallet card's screen. */
    private fun openWallet(lsc: Boolean, master: Boolean): WalletActivity {
        // WalletActivity reads the cached profile and wallet, so both are saved before it starts.
        // "type" picks LSC when true and ETH when false, and "master" picks the main account over
        // the trading one.
        AppUtils.saveProfile(api.create(UserApi::class.java).getUserInfo().blockingFirst().data!!)
        AppUtils.saveWallet(api.create(WalletApi::class.java).getWalletInfo().blockingFirst().data!!)
        val intent = Intent(RuntimeEnvironment.getApplication(), WalletActivity::class.java)
            .putExtra("type", lsc).putExtra("master", master)
        return Robolectric.buildActivity(WalletActivity::class.java, intent).setup().get()
    }

    /**
     * Fails if the last started activity is not T, then builds T from that intent and takes it
     * through setup, so the intent's extras reach it.
     */
    private inline fun <reified T : Activity> next(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    private fun dialogView(activity: FragmentActivity, tag: String): View? {
        // Idles 100 ms first so a dialog shown by the last click has been committed. Returns null
        // when no fragment has the tag or it has no view yet.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return activity.supportFragmentManager.findFragmentByTag(tag)?.view
    }

    private fun prompt(activity: FragmentActivity) =
        dialogView(activity, "PromptDialog")?.findViewById<TextView>(R.id.tv_content)?.text?.toString()

    /** Pay password, Google code, then an SMS code requested (twice with [resend]) and typed: the shared verification chain. */
    private fun passChain(activity: FragmentActivity, tel: String, resend: Boolean = false) {
        val pay = dialogView(activity, "PayPwdDialog")!!
        pay.findViewById<EditText>(R.id.edt_pay_pwd).setText(payPassword)
        pay.findViewById<View>(R.id.btn_next).performClick()
        // The Google code dialog appears only after the pay password is accepted, so the wait
        // checks that its view is attached before typing into it.
        frames { dialogView(activity, "GoogleCodeDialog")?.isAttachedToWindow == true }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the user reads the authenticator
        dialogView(activity, "GoogleCodeDialog")!!.findViewById<EditText>(R.id.edt_pwd).setText(Backend.googleCode(tel))
        // No button is pressed after the Google code is typed; entering the code is enough to
        // reach the SMS dialog.
        frames { dialogView(activity, "SMSCodeDialog") != null }
        val sms = dialogView(activity, "SMSCodeDialog")!!
        sms.findViewById<View>(R.id.btn_code).performClick()
        // The SMS code is sent asynchronously, so the wait ends once the backend has recorded one
        // for this number.
        frames { Backend.lastCode(tel) != null }
        if (resend) { // the countdown runs out and a new code is asked for in the same dialog
            // 61 s is longer than the send button's countdown. After the second request, the wait
            // checks that the button is disabled again while a new countdown runs.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
            sms.findViewById<View>(R.id.btn_code).performClick()
            frames { !sms.findViewById<View>(R.id.btn_code).isEnabled }
        }
        // Backend.lastCode gives the newest code, which after a resend is the second one.
        sms.findViewById<EditText>(R.id.edt_code).setText(Backend.lastCode(tel))
        sms.findViewById<View>(R.id.btn_next).performClick()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun personalCardOpensWalletWithBalancesAndPagedRecords() {
        val tel = signUp()
        // Twenty-one 1 LSC deposits on top of the opening 100 LSC make the 121 checked below.
        repeat(21) { Backend.deposit(tel, 1, 1.0) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.rb_personal).performClick()
        frames { AppUtils.wallet != null && AppUtils.getProfile() != null }
        val personal = main.supportFragmentManager.fragments.filterIsInstance<PersonalFragment>().single()
        // Page 1 is the main-account card, whose LSC link opens WalletActivity for that account.
        personal.view!!.findViewById<android.support.v4.view.ViewPager>(R.id.vp_account).currentItem = 1
        personal.view!!.findViewById<View>(R.id.tv_lsc_wallet).performClick()
        val wallet = next<WalletActivity>(main)
        assertEquals("121.00000000 LSC", text(wallet, R.id.tv_all_asset))
        // 121 LSC at 0.05 USD each gives the ≈6.05 USD shown.
        assertEquals("≈6.05 USD", text(wallet, R.id.tv_cny))
        assertEquals("Available: 121.00000000 LSC", text(wallet, R.id.tv_free_asset))
        assertEquals("Frozen: 0.00000000 LSC", text(wallet, R.id.tv_freeze_asset))
        frames { wallet.supportFragmentManager.fragments.any { it is RecordFragment } }
        val deposits = wallet.supportFragmentManager.fragments.filterIsInstance<RecordFragment>().first()
        val list = deposits.view!!.findViewById<RecyclerView>(R.id.rvRecords)
        // The first page shows 20 records; onLoadMoreRequested fetches the next page, which brings
        // the list to 22.
        frames { (list.adapter as BaseQuickAdapter<*, *>).data.size == 20 }
        deposits.onLoadMoreRequested()
        frames { (list.adapter as BaseQuickAdapter<*, *>).data.size == 22 }
    }

    @Test
    fun tradingAccountWithoutRecordsShowsEmptyList() {
        signUp()
        val wallet = openWallet(lsc = false, master = false)
        assertEquals("0.00000000 ETH", text(wallet, R.id.tv_all_asset))
        frames { wallet.supportFragmentManager.fragments.any { it is RecordFragment } }
        val income = wallet.supportFragmentManager.fragments.filterIsInstance<RecordFragment>().first()
        val list = income.view!!.findViewById<RecyclerView>(R.id.rvRecords)
        // A trading account with no records shows the adapter's empty view, whose text is the
        // nothing string.
        frames { (list.adapter as BaseQuickAdapter<*, *>).emptyView?.findViewById<TextView>(R.id.tv_empty)?.text == wallet.getString(R.string.nothing) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun rechargeShowsAddressAndQrThatCopyAndSave() {
        verifiedUser()
        // Storage permission is granted in advance, so saving does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val wallet = openWallet(lsc = true, master = true)
        wallet.findViewById<View>(R.id.tv_recharge).performClick()
        val recharge = next<RechargeActivity>(wallet)
        // Save is pressed before the QR image exists; the test only requires that the screen keeps
        // going and later saves.
        recharge.findViewById<View>(R.id.tv_save).performClick() // before the QR image has loaded
        val address = AppUtils.getProfile()!!.address!!
        // The address shown comes from the cached profile that verifiedUser's setup produced.
        frames { text(recharge, R.id.tv_address) == address }
        recharge.findViewById<View>(R.id.tv_copy).performClick()
        val clipboard = recharge.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(address, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(recharge.getString(R.string.copy_ok), ShadowToast.getTextOfLatestToast())
        // Saving is tried again only after iv_qr has a drawable, and must end with the qr_save_ok
        // toast.
        frames { recharge.findViewById<android.widget.ImageView>(R.id.iv_qr).drawable != null }
        recharge.findViewById<View>(R.id.tv_save).performClick()
        frames { ShadowToast.getTextOfLatestToast() == recharge.getString(R.string.qr_save_ok) }
    }

    @Test
    fun rechargeAsksUnverifiedUserForSecuritySteps() {
        signUp()
        val wallet = openWallet(lsc = true, master = true)
        wallet.findViewById<View>(R.id.tv_recharge).performClick()
        // A user who has not passed verification gets AuthStepDialog, and no recharge screen is
        // started.
        assertTrue(dialogView(wallet, "AuthStepDialog") != null)
        assertEquals(null, shadowOf(wallet).nextStartedActivity)
    }

    @Test
    fun withdrawToScannedAddressPassesChecksAndChainThenWaits() {
        val tel = verifiedUser()
        val wallet = openWallet(lsc = true, master = true)
        // The withdraw button is clicked on every frame until an activity starts, because it does
        // not start one until the wallet screen has finished loading.
        frames { wallet.findViewById<View>(R.id.tv_withdraw).performClick(); shadowOf(wallet).peekNextStartedActivity() != null }
        val withdraw = next<WithdrawActivity>(wallet)
        // The amount hint carries the minimum withdrawal, 10.0, and appears once the withdraw
        // settings have loaded.
        frames { withdraw.findViewById<EditText>(R.id.edt_number).hint == "At least 10.0" }
        withdraw.findViewById<View>(R.id.btn_withdraw).performClick()
        // The address check comes first, before any amount is entered.
        assertEquals(withdraw.getString(R.string.withdraw_address_not_empty), ShadowToast.getTextOfLatestToast())

        // The address comes from a QR code held before the camera.
        val target = "0x" + "5a".repeat(20)
        withdraw.findViewById<View>(R.id.iv_scanner).performClick()
        val scanIntent = shadowOf(withdraw).nextStartedActivityForResult
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val scanner = Robolectric.buildActivity(ScannerActivity::class.java, scanIntent.intent).setup().get()
        val surface = (scanner.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0) as SurfaceView
        // The fake holder's callbacks are called by hand so the scanner opens its camera preview
        // as if the surface had appeared.
        val holder = shadowOf(surface).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        // Passing one frame that holds the target's QR code is enough for the scanner to decode it
        // and finish.
        scannerCamera(scanner).invokePreviewCallback(qrFrame(target))
        assertTrue(scanner.isFinishing)
        // The scanner's result code and intent are handed back to the withdraw screen, which puts
        // the address in edt_address.
        shadowOf(withdraw).receiveResult(scanIntent.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        assertEquals(target, text(withdraw, R.id.edt_address))

        // Both "." and "5" fall below the minimum and give the same prompt.
        withdraw.findViewById<EditText>(R.id.edt_number).setText(".")
        withdraw.findViewById<View>(R.id.btn_withdraw).performClick()
        assertEquals("A withdrawal must be at least 10.00000000 LSC", prompt(withdraw))
        withdraw.findViewById<EditText>(R.id.edt_number).setText("5")
        withdraw.findViewById<View>(R.id.btn_withdraw).performClick()
        assertEquals("A withdrawal must be at least 10.00000000 LSC", prompt(withdraw))
        withdraw.findViewById<EditText>(R.id.edt_number).setText("20.12345678")
        frames { text(withdraw, R.id.tv_count) == "20.12345678" }
        // tv_count repeats the typed amount to eight decimals, and the fee shown for 20.12345678
        // LSC is 0.00100000.
        assertEquals("0.00100000", text(withdraw, R.id.tv_service_fee))
        withdraw.findViewById<View>(R.id.btn_withdraw).performClick()
        passChain(withdraw, tel, resend = true)
        frames { withdraw.isFinishing }
        val waiting = shadowOf(withdraw).nextStartedActivity
        assertEquals(WithdrawWaitActivity::class.java.name, waiting.component!!.className)
        // After the chain the whole amount is held in the main account's unableLsc, which is read
        // from the server.
        assertEquals(20.12345678, api.create(WalletApi::class.java).getWalletInfo().blockingFirst().data!!.main.unableLsc, 1e-9)
    }

    @Test
    fun withdrawClosedBySystemShowsMaintenancePrompt() {
        signUp()
        // Closing withdrawals on the backend is restored in finally, so later tests sharing that
        // backend see them open even if an assert fails.
        backend.settings.withdraw = 0
        try {
            val wallet = openWallet(lsc = true, master = true)
            // Clicks each frame until a prompt appears, which must be system_maintain with no
            // screen started.
            frames { wallet.findViewById<View>(R.id.tv_withdraw).performClick(); prompt(wallet) != null }
            assertEquals(wallet.getString(R.string.system_maintain), prompt(wallet))
            assertEquals(null, shadowOf(wallet).nextStartedActivity)
        } finally {
            backend.settings.withdraw = 1
        }
    }

    @Test
    fun withdrawWaitShowsAccountEmailAndCancelPrompt() {
        verifiedUser()
        AppUtils.saveProfile(api.create(UserApi::class.java).getUserInfo().blockingFirst().data!!)
        // The screen reads the email from the cached profile, so the profile is saved before it is
        // built.
        val intent = Intent(RuntimeEnvironment.getApplication(), WithdrawWaitActivity::class.java).putExtra("type", 2)
        val waiting = Robolectric.buildActivity(WithdrawWaitActivity::class.java, intent).setup().get()
        assertEquals(AppUtils.getProfile()!!.email, text(waiting, R.id.tv_email))
        waiting.findViewById<View>(R.id.tv_cancel).performClick()
        assertEquals(waiting.getString(R.string.cancel_withdraw_prompt), prompt(waiting))
    }

    @Test
    fun transferFromTradingToMainShowsFeeAndMovesCoins() {
        val tel = verifiedUser()
        // Moves 40 LSC from main to trading before the screen opens: main drops from 100 to 60 and
        // trading holds 40.
        api.create(WalletApi::class.java).transferToTrans(1, "40").blockingFirst()
        val wallet = openWallet(lsc = true, master = false)
        frames { wallet.findViewById<View>(R.id.tv_withdraw).performClick(); shadowOf(wallet).peekNextStartedActivity() != null }
        val transfer = next<TransferActivity>(wallet)
        // The second tab picks the direction from trading to main, whose available balance is the
        // 40 LSC.
        transfer.findViewById<ViewGroup>(R.id.tabLayout).getChildAt(1).performClick()
        assertEquals("Available: 40.00000000 LSC", text(transfer, R.id.tv_transfer_money1))
        transfer.findViewById<EditText>(R.id.edt_transfer_number1).setText(".")
        transfer.findViewById<View>(R.id.btn_transfer).performClick()
        // "." counts as not more than zero, and 50 is more than the 40 available; both are refused
        // with a prompt before the chain starts.
        assertEquals(transfer.getString(R.string.transfer_number_more_than_zero), prompt(transfer))
        transfer.findViewById<EditText>(R.id.edt_transfer_number1).setText("50")
        transfer.findViewById<View>(R.id.btn_transfer).performClick()
        assertEquals(transfer.getString(R.string.transfer_lsc_balance_not_enough), prompt(transfer))
        transfer.findViewById<EditText>(R.id.edt_transfer_number1).setText("30")
        // Moving 30 LSC costs 0.003 ETH, paid from main ETH, so the asserts expect trading 10,
        // main 90 LSC and main ETH 1 - 0.003 = 0.997.
        frames { text(transfer, R.id.tv_transfer_fee) == "Fee: 0.00300000 ETH" }
        transfer.findViewById<View>(R.id.btn_transfer).performClick()
        passChain(transfer, tel)
        frames { prompt(transfer) == transfer.getString(R.string.transfer_ok) }
        val after = api.create(WalletApi::class.java).getWalletInfo().blockingFirst().data!!
        assertEquals(10.0, after.trans.lsc, 1e-9)
        assertEquals(90.0, after.main.lsc, 1e-9)
        assertEquals(0.997, after.main.eth, 1e-9)
    }

    @Test
    fun transferFromMainToTradingMovesCoins() {
        val tel = verifiedUser()
        // 0.5 ETH frozen by a pending withdrawal, 0.0025 paid as its fee: 0.4975 of the 0.9975 are free
        api.create(WalletApi::class.java).withdraw(2, 0.5, "0x" + "5a".repeat(20)).blockingFirst()
        val wallet = openWallet(lsc = false, master = false)
        wallet.findViewById<View>(R.id.tv_recharge).performClick()
        val transfer = next<TransferActivity>(wallet)
        // The transfer-all control fills in the free 0.4975 ETH; a smaller 0.4 is then typed and
        // moved, so trading ETH becomes 0.4.
        transfer.findViewById<View>(R.id.tv_transfer_all2).performClick()
        assertEquals("0.49750000", text(transfer, R.id.edt_transfer_number2))
        transfer.findViewById<EditText>(R.id.edt_transfer_number2).setText("0.4")
        transfer.findViewById<View>(R.id.btn_transfer).performClick()
        passChain(transfer, tel)
        frames { prompt(transfer) == transfer.getString(R.string.transfer_ok) }
        assertEquals(0.4, api.create(WalletApi::class.java).getWalletInfo().blockingFirst().data!!.trans.eth, 1e-9)
    }

    /**
     * Reads ScannerActivity's private camera field through reflection; its shadow lets the test
     * call the preview callback directly.
     */
    private fun scannerCamera(scanner: ScannerActivity) =
        shadowOf(ScannerActivity::class.java.getDeclaredField("camera").let { it.isAccessible = true; it.get(scanner) as android.hardware.Camera })

    /** A 640x480 NV21 preview frame showing the QR code of the text on white. */
    private fun qrFrame(content: String): ByteArray {
        val width = 640
        val height = 480
        // A 400x400 matrix in which each true cell is a dark module.
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 400, 400)
        // NV21 is a full-size luminance plane followed by half as many chroma bytes: 640x480 gives
        // 307200 bytes set to 255 (white) plus 153600 bytes set to 128 (no color).
        val frame = ByteArray(width * height * 3 / 2) { if (it < width * height) 255.toByte() else 128.toByte() }
        for (y in 0 until 400) for (x in 0 until 400) {
            // Dark modules set luminance to 0, offset by 120 and 40 so the code sits centered:
            // (640 - 400) / 2 = 120 and (480 - 400) / 2 = 40.
            if (matrix.get(x, y)) frame[(y + 40) * width + x + 120] = 0
        }
        return frame
    }
}
