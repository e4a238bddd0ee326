/*
 * Exercises the miner tab end to end: the stats header, the gates on the miner list, buying
 * through the pay-password, Google and SMS dialogs, the result screen, starting and viewing
 * miners, and the task list. Setup goes straight through Retrofit (funding, buying, starting
 * miners, verifying a user), while the behaviour under test is driven by clicks. openMinerTab
 * opens the tab, page moves the ViewPager and returns the page with its list, row scrolls a
 * position into view and returns a view from it, and prompt reads and closes a PromptDialog.
 * Backend switches that a test turns off are turned back on in a finally block.
 */
package com.welderia.lscplanet

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import backend.Backend
import com.chad.library.adapter.base.BaseQuickAdapter
import com.welderia.lscplanet.api.CommonApi
import com.welderia.lscplanet.api.MinerApi
import com.welderia.lscplanet.api.UserApi
import com.welderia.lscplanet.api.VerifyApi
import com.welderia.lscplanet.api.WalletApi
import com.welderia.lscplanet.entity.MinerEntity
import com.welderia.lscplanet.entity.MinerResultEntity
import com.welderia.lscplanet.entity.MyMinerEntity
import com.welderia.lscplanet.entity.TaskEntity
import com.welderia.lscplanet.main.MainActivity
import com.welderia.lscplanet.main.WebActivity
import com.welderia.lscplanet.miner.BuyMinerActivity
import com.welderia.lscplanet.miner.BuyResultActivity
import com.welderia.lscplanet.miner.MinerFragmentNew
import com.welderia.lscplanet.miner.MinerListFragment
import com.welderia.lscplanet.miner.MyMinersFragment
import com.welderia.lscplanet.miner.TasksFragment
import com.welderia.lscplanet.miner.WorkingActivity
import com.welderia.lscplanet.personal.FeedBackActivity
import com.welderia.lscplanet.personal.SetPwdActivity
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_miner_new.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class MinerJobsTest : JobBase() {

    /**
     * The app's own singleton, used for resource strings and as the context of built intents.
     */
    private val app get() = LSApplication.instance
    /**
     * create builds a new service from the factory on each call, and blockingFirst makes every
     * setup request finish before the next step runs.
     */
    private val api get() = LSApplication.app.retrofitFactory

    /** The Home tab runs endless view animations; frames only run when the clock is moved. */
    @Before
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    /** Like waitUntil, but moves the clock so the paused frames (layout) run too; slow frames get more time. */
    private fun frames(condition: () -> Boolean) =
        waitUntil(30000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); condition() }

    private fun openMinerTab(): Pair<MainActivity, MinerFragmentNew> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.rb_miner.performClick()
        // The tap only schedules the switch; the fragment, found by its class-name tag, is ready
        // once its view exists.
        frames { activity.supportFragmentManager.findFragmentByTag(MinerFragmentNew::class.java.name)?.view != null }
        return activity to activity.supportFragmentManager.findFragmentByTag(MinerFragmentNew::class.java.name) as MinerFragmentNew
    }

    /** Shows the pager page and waits for its list. */
    private inline fun <reified T : Fragment> page(miner: MinerFragmentNew, index: Int): Pair<T, RecyclerView> {
        miner.vp_miner.currentItem = index
        // Pager pages are child fragments of MinerFragmentNew, so they are looked up by type in
        // its childFragmentManager.
        frames { miner.childFragmentManager.fragments.any { it is T && it.view != null } }
        val page = miner.childFragmentManager.fragments.first { it is T } as T
        // TasksFragment keeps its list in rv_task, and both miner pages keep theirs in rv_miners.
        return page to page.view!!.findViewById(if (page is TasksFragment) R.id.rv_task else R.id.rv_miners)
    }

    private fun row(list: RecyclerView, position: Int, id: Int = R.id.tv_buy): View {
        // View holders exist only for rows that are laid out, so the row is scrolled into view and
        // frames run until its holder is bound.
        list.scrollToPosition(position)
        frames { list.findViewHolderForAdapterPosition(position) != null }
        // An id of 0 returns the whole row; any other id returns the child with that id, which is
        // tv_buy by default.
        return list.findViewHolderForAdapterPosition(position)!!.itemView.let { if (id == 0) it else it.findViewById(id) }
    }

    /**
     * Star-projected because the pages hold different entity types; this is the data list the
     * adapter is showing.
     */
    private fun items(list: RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).data

    /**
     * Null while the dialog is not added and also before its view has been created.
     */
    private fun dialog(manager: FragmentManager, tag: String): View? = manager.findFragmentByTag(tag)?.view

    /** Waits for the PromptDialog, returns its message and closes it. */
    private fun prompt(manager: FragmentManager): String {
        frames { dialog(manager, "PromptDialog") != null }
        val view = dialog(manager, "PromptDialog")!!
        view.findViewById<View>(R.id.btn_submit).performClick()
        // Waiting for removal stops the next prompt call from finding this same dialog; the kept
        // view reference still gives the message after the dialog closes.
        frames { manager.findFragmentByTag("PromptDialog") == null }
        return view.findViewById<TextView>(R.id.tv_content).text.toString()
    }

    private fun toTrading(type: Int, amount: String) =
        assertEquals(200, api.create(WalletApi::class.java).transferToTrans(type, amount).blockingFirst().code)

    private fun buy(type: Int = 1, id: Int = 1): MinerResultEntity =
        api.create(MinerApi::class.java).buyMiner(type, 1, id).blockingFirst().data!!

    private fun myMiners(): List<MyMinerEntity> = api.create(MinerApi::class.java).getMyMiners().blockingFirst().data!!

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** A user with a pay password, real-name verification, email and Google bound. */
    private fun verifiedUser(): String {
        val tel = signUp()
        api.create(UserApi::class.java).setTransPassword(PASSWORD).blockingFirst()
        val verify = api.create(VerifyApi::class.java)
        // Each step blocks, in this order: pay password, card, face photos, email, then Google;
        // the buy test below is driven with a user set up this way.
        verify.bindCard("6222020200112233", "110101199001011234", "Li Lei", "lilei@pay.test").blockingFirst()
        val png = RequestBody.create(MediaType.parse("image/png"), byteArrayOf(1, 'P'.toByte(), 'N'.toByte(), 'G'.toByte()))
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "id.png", png).build()
        // The img path returned for the uploaded file is reused for all three face images.
        val photo = api.create(CommonApi::class.java).uploadFile(body).blockingFirst().data!!.img!!
        verify.uploadFace(photo, photo, photo).blockingFirst()
        val email = "m$tel@pay.test"
        verify.sendMailCode(email).blockingFirst()
        // The email code comes from Backend.lastCode, and the Google code below comes from
        // Backend.googleCode for the same phone number.
        verify.verifyEmail(email, Backend.lastCode(email)).blockingFirst()
        verify.getGoogleSecret().blockingFirst()
        // Only the code of this last step is asserted.
        assertEquals(200, verify.verifyGoogle(Backend.googleCode(tel)).blockingFirst().code)
        return tel
    }

    private fun buyScreen(): BuyMinerActivity {
        // The first listed miner, passed under "data" just as a list row passes it when opening
        // this screen.
        val mini = api.create(MinerApi::class.java).getMiners().blockingFirst().data!![0]
        return Robolectric.buildActivity(BuyMinerActivity::class.java,
            Intent(app, BuyMinerActivity::class.java).putExtra("data", mini)).setup().get()
    }

    @Test
    fun headerShowsStatsAndPullOrTabRetapReloadsTheShownPage() {
        signUp()
        // Funds the account so the buy calls below succeed.
        toTrading(1, "100")
        val (activity, miner) = openMinerTab()
        frames { miner.tv_miner.text.isNotEmpty() }
        // A new user starts with 0 miners and the backend's base power in the header.
        assertEquals(app.getString(R.string.miner_count).format(0), miner.tv_miner.text.toString())
        assertEquals(app.getString(R.string.power_count_1).format(backend.settings.basePower), miner.tv_power.text.toString())
        val (_, list) = page<MyMinersFragment>(miner, 1)
        // The empty text proves the page has loaded before anything is bought.
        frames { list.findViewById<TextView>(R.id.tv_empty)?.text == app.getString(R.string.no_miner_yet) }
        buy()
        // First reload path: pull to refresh picks up the miner bought through the API.
        miner.smartRefreshLayout.autoRefresh()
        frames { items(list).size == 1 }
        buy()
        // Second reload path: tapping the miner tab that is already shown reloads the visible
        // page, which takes the count to 2.
        activity.rb_miner.performClick()
        frames { items(list).size == 2 }
    }

    @Test
    fun failedTabRetapTellsTheRefreshFailedAndALaterFailedLoadDoesNot() {
        // Binds a free port and closes it at once, so the base URL points at a port this test does
        // not serve; it is set before the activity is built.
        System.setProperty("lsc.base_url", "http://127.0.0.1:" + java.net.ServerSocket(0).use { it.localPort } + "/")
        val (activity, miner) = openMinerTab()
        val failed = { list: RecyclerView -> list.findViewById<TextView>(R.id.tv_empty)?.text == app.getString(R.string.network_exception_click_to_retry) }
        val (_, miners) = page<MinerListFragment>(miner, 0)
        // The first automatic load fails with only the retry text shown.
        frames { failed(miners) }
        activity.rb_miner.performClick()
        // A failed reload started by the tab tap is reported with a toast.
        frames { ShadowToast.showedToast(app.getString(R.string.refresh_fail)) }
        ShadowToast.reset()
        val (_, list) = page<MyMinersFragment>(miner, 1)
        frames { failed(list) }
        // The failed first load of page 1 shows the retry text but no toast; only the retap of the
        // tab reports a failed refresh.
        assertFalse(ShadowToast.showedToast(app.getString(R.string.refresh_fail)))
    }

    @Test
    fun buyTapPassesSystemFlagStockAndBuyLimitGatesBeforeOpeningBuyScreen() {
        signUp()
        toTrading(2, "1")
        // Three purchases with buy(2, 2) are made before the list is opened; row 1 later answers
        // with its buy limit.
        repeat(3) { buy(2, 2) }
        // With the miner switch off, a buy tap stops at the maintenance prompt; finally turns the
        // switch back on.
        backend.settings.miner = 0
        try {
            val (_, closed) = openMinerTab()
            val (list, rows) = page<MinerListFragment>(closed, 0)
            // The gates read systemEntity, so the wait covers both that entity and all three rows.
            frames { closed.systemEntity != null && items(rows).size == 3 }
            row(rows, 0).performClick()
            assertEquals(app.getString(R.string.system_maintain), prompt(list.childFragmentManager))
        } finally {
            backend.settings.miner = 1
        }
        val (activity, miner) = openMinerTab()
        val (list, rows) = page<MinerListFragment>(miner, 0)
        frames { miner.systemEntity != null && items(rows).size == 3 }
        // The runtime text of row 1, read from the whole row (id 0).
        assertEquals("Lifetime: 60 days", text(row(rows, 1, 0), R.id.tv_runtime))
        // Row 2 stops at stock and row 1 at its buy limit, and only row 0 gets through to the buy
        // screen.
        row(rows, 2).performClick()
        assertEquals(app.getString(R.string.stock_not_enough), prompt(list.childFragmentManager))
        row(rows, 1).performClick()
        assertEquals(app.getString(R.string.miner_buy_disable), prompt(list.childFragmentManager))
        row(rows, 0).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(BuyMinerActivity::class.java.name, intent.component!!.className)
        assertEquals("Mini Miner", intent.getParcelableExtra<MinerEntity>("data").name)
    }

    @Test
    fun buyChecksBalanceThenPayPasswordGoogleAndSmsAndShowsTheOrder() {
        val tel = verifiedUser()
        // 50 goes into the type-1 balance, which is enough for the LSC price, while the payment
        // used on the first tap fails its balance check.
        toTrading(1, "50")
        val buy = buyScreen()
        val fm = buy.supportFragmentManager
        buy.findViewById<View>(R.id.btn_next).performClick()
        // That first tap fails on balance before any password is asked for.
        assertEquals(app.getString(R.string.transfer_eth_balance_not_enough), prompt(fm))
        buy.findViewById<View>(R.id.radio_lsc).performClick()
        // A wrong pay password and then the right one; each round waits for either a toast or the
        // Google dialog, whichever that answer brings.
        for (password in listOf("Wrong#2025x", PASSWORD)) {
            buy.findViewById<View>(R.id.btn_next).performClick()
            frames { dialog(fm, "PayPwdDialog") != null }
            dialog(fm, "PayPwdDialog")!!.findViewById<EditText>(R.id.edt_pay_pwd).setText(password)
            dialog(fm, "PayPwdDialog")!!.findViewById<View>(R.id.btn_next).performClick()
            frames { ShadowToast.getTextOfLatestToast() != null || dialog(fm, "GoogleCodeDialog") != null }
        }
        // The right password raised no toast, so the latest toast is still the one from the wrong
        // password.
        assertEquals("Wrong pay password", ShadowToast.getTextOfLatestToast())
        frames { dialog(fm, "GoogleCodeDialog") != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // Typing the Google code alone moves the flow on to the SMS dialog; no button is pressed.
        dialog(fm, "GoogleCodeDialog")!!.findViewById<EditText>(R.id.edt_pwd).setText(Backend.googleCode(tel))
        frames { dialog(fm, "SMSCodeDialog") != null }
        val sms = dialog(fm, "SMSCodeDialog")!!
        sms.findViewById<View>(R.id.btn_code).performClick()
        // Waits until the backend holds an SMS code for the phone number before reading it.
        frames { Backend.lastCode(tel) != null }
        sms.findViewById<EditText>(R.id.edt_code).setText(Backend.lastCode(tel))
        sms.findViewById<View>(R.id.btn_next).performClick()
        var result: Intent? = null
        // nextStartedActivity takes the intent off the shadow's queue, so it is stored in result
        // as soon as it appears.
        frames { shadowOf(buy).nextStartedActivity?.also { result = it } != null }
        assertEquals(BuyResultActivity::class.java.name, result!!.component!!.className)
        val order = result!!.getParcelableExtra<MinerResultEntity>("data")
        // The order carries the name, type 1 and a price of 50.0, the same amount that was moved
        // to trading.
        assertEquals(listOf("Mini Miner", 1, 50.0), listOf(order.name, order.type, order.price))
        // The server also lists the miner among the user's miners.
        assertEquals(listOf("Mini Miner"), myMiners().map { it.name })
    }

    @Test
    fun unverifiedBuyerIsSentToTheFirstAuthStepAndTheBackArrowCloses() {
        signUp()
        val buy = buyScreen()
        // Without a pay password or verification, the tap shows AuthStepDialog instead of a
        // payment step.
        buy.findViewById<View>(R.id.btn_next).performClick()
        frames { dialog(buy.supportFragmentManager, "AuthStepDialog") != null }
        dialog(buy.supportFragmentManager, "AuthStepDialog")!!.findViewById<View>(R.id.tv_set).performClick()
        val next = shadowOf(buy).nextStartedActivity
        assertEquals(SetPwdActivity::class.java.name, next.component!!.className)
        assertEquals(3, next.getIntExtra("step", 0))
        val toolbar = buy.findViewById<android.view.ViewGroup>(R.id.toolbar)
        // A tap on the toolbar body must not close the screen; only its navigation ImageButton
        // does.
        toolbar.performClick()
        assertFalse(buy.isFinishing)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(buy.isFinishing)
    }

    @Test
    fun buyResultShowsTheOrderAndItsButtonOpensMyMiners() {
        signUp()
        toTrading(1, "50")
        // The tab is opened before buying, so the already open activity can be checked after the
        // result button is tapped.
        val (activity, miner) = openMinerTab()
        // Bought through the API; the result screen is then given this order directly.
        val order = buy()
        val result = Robolectric.buildActivity(BuyResultActivity::class.java,
            Intent(app, BuyResultActivity::class.java).putExtra("data", order)).setup().get()
        val root = result.window.decorView
        assertEquals("Mini Miner", text(root, R.id.tv_name))
        assertEquals(app.getString(R.string.buy_numbers).format(1), text(root, R.id.tv_number))
        assertEquals(app.getString(R.string.order_sn).format(order.orderNumber), text(root, R.id.tv_order))
        // The price is shown with three decimals and the LSC unit, so 50 becomes "50.000 LSC".
        assertEquals(app.getString(R.string.cast_count).format("50.000 LSC"), text(root, R.id.tv_money))
        root.findViewById<View>(R.id.btn_view_miner).performClick()
        // Robolectric only records the started MainActivity intent; the pager move checked next
        // happens in the activity that is already open.
        assertEquals(MainActivity::class.java.name, shadowOf(result).nextStartedActivity.component!!.className)
        frames { miner.vp_miner.currentItem == 1 }
        val (_, list) = page<MyMinersFragment>(miner, 1)
        frames { items(list).size == 1 }
        // The row button of a new miner reads click_to_run.
        assertEquals(activity.getString(R.string.click_to_run), (row(list, 0) as TextView).text.toString())
    }

    @Test
    fun idleMinerStartsAfterConfirmAndARunningOneOpensItsDetail() {
        signUp()
        toTrading(1, "50")
        buy()
        val (activity, miner) = openMinerTab()
        val (mine, list) = page<MyMinersFragment>(miner, 1)
        frames { items(list).size == 1 }
        // A newly bought miner shows 30 days left.
        assertEquals("Time left: 30 d", text(row(list, 0, 0), R.id.tv_count))
        row(list, 0).performClick()
        frames { dialog(mine.childFragmentManager, "AlertDialog") != null }
        // Tapping an idle miner asks for confirmation first.
        assertEquals(app.getString(R.string.start_miner), text(dialog(mine.childFragmentManager, "AlertDialog")!!, R.id.tv_msg))
        dialog(mine.childFragmentManager, "AlertDialog")!!.findViewById<View>(R.id.tv_determine).performClick()
        // After the confirmation, the row button switches to view_run and the server marks the
        // miner open.
        frames { (row(list, 0) as TextView).text == app.getString(R.string.view_run) }
        assertEquals(listOf(1), myMiners().map { it.open })
        row(list, 0).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WorkingActivity::class.java.name, intent.component!!.className)
        // Tapping a running miner opens WorkingActivity with that same miner as "data".
        assertEquals(myMiners()[0].id, intent.getParcelableExtra<MyMinerEntity>("data").id)
    }

    @Test
    fun runningMinerShowsOutputPowerAndTotalWhileAnIdleOneClosesWithTheMessage() {
        signUp()
        toTrading(1, "100")
        buy()
        buy()
        // Destructured in server order: the first miner is started below and the second is left
        // idle.
        val (running, idle) = myMiners()
        api.create(MinerApi::class.java).startMiner(running.id).blockingFirst()
        val work = Robolectric.buildActivity(WorkingActivity::class.java,
            Intent(app, WorkingActivity::class.java).putExtra("data", running)).setup().get()
        val root = work.window.decorView
        frames { text(root, R.id.tv_lsc).isNotEmpty() }
        assertEquals(app.getString(R.string.my_power).format(10f), text(root, R.id.tv_power))
        // The output must have five decimals and the total eight, as the regexes require.
        assertTrue(text(root, R.id.tv_miner_out).matches(Regex("\\d+\\.\\d{5}")))
        assertTrue(text(root, R.id.tv_lsc), text(root, R.id.tv_lsc).matches(Regex("Mined in total: \\d+\\.\\d{8} LSC")))
        val stopped = Robolectric.buildActivity(WorkingActivity::class.java,
            Intent(app, WorkingActivity::class.java).putExtra("data", idle)).setup().get()
        // The screen for the idle miner closes itself, and its toast carries the message.
        frames { stopped.isFinishing }
        assertEquals("This miner is not running", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tasksOpenInvitePageRewardInstallAndVideoAndStartFeedback() {
        signUp()
        // A task value of 0 puts every task behind the maintenance prompt until finally sets it
        // back to 1.
        backend.settings.task = 0
        try {
            val (_, closed) = openMinerTab()
            val (tasks, list) = page<TasksFragment>(closed, 2)
            // Waits for all five task rows and for systemEntity, which the maintenance gate reads.
            frames { closed.systemEntity != null && items(list).size == 5 }
            row(list, 2, 0).performClick()
            assertEquals(app.getString(R.string.system_maintain), prompt(tasks.childFragmentManager))
        } finally {
            backend.settings.task = 1
        }
        val (activity, miner) = openMinerTab()
        val (tasks, list) = page<TasksFragment>(miner, 2)
        // Read again on every call, so each wait sees the data after reloads.
        val data = { items(list).map { it as TaskEntity } }
        frames { miner.systemEntity != null && data().size == 5 }
        row(list, 0, 0).performClick()
        val invite = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, invite.component!!.className)
        // The invite row opens WebActivity with the base URL, the extension path and the current
        // token.
        assertEquals(backend.baseUrl() + "v1/user/extension/" + com.welderia.lscplanet.helper.AppUtils.instance.token,
            invite.getStringExtra("url"))
        row(list, 1, 0).performClick()
        // Row 1 is not available yet and only shows a prompt.
        assertEquals(app.getString(R.string.come_soon), prompt(tasks.childFragmentManager))
        row(list, 2, 0).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        // Row 2 opens an external view intent and shows as finished only after three seconds of
        // clock have passed since the launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        frames { data()[2].finish == 1 }
        row(list, 3, 0).performClick()
        // Row 3 finishes at once, and the header power then reads 25.
        frames { data()[3].finish == 1 && miner.tv_power.text == app.getString(R.string.power_count_1).format(25) }
        row(list, 3, 0).performClick()
        // A second tap on a finished task only shows the mission_has_completed prompt.
        assertEquals(app.getString(R.string.mission_has_completed), prompt(tasks.childFragmentManager))
        row(list, 4, 0).performClick()
        val feedback = shadowOf(activity).nextStartedActivity
        assertEquals(FeedBackActivity::class.java.name, feedback.component!!.className)
        // The feedback screen is given the task's power, 50.
        assertEquals(50, feedback.getIntExtra("power", 0))
        api.create(CommonApi::class.java).submitFeedback(1, "Fine", "", "").blockingFirst()
        // Feedback is sent through the API, then RESULT_OK is handed back as if the screen had
        // closed; the power goes from 25 to 75 with the 50 added.
        shadowOf(activity).receiveResult(feedback, Activity.RESULT_OK, null)
        frames { data()[4].finish == 1 && miner.tv_power.text == app.getString(R.string.power_count_1).format(75) }
    }
}
