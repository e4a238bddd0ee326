/*
 * Drives MainActivity and WebActivity under Robolectric against the test backend. It covers tab
 * switching and reloads, the update dialog chosen by server version and download link, the double
 * back press that exits, and the main_options extra. Frames are paused before each test, so layout
 * and posted work advance only through step, which moves the main looper clock 20 ms, and through
 * frames, which takes a step before every condition check inside waitUntil. Most tests sign up
 * first, so the activity starts with a signed-in user. trappingExit swaps the JVM security manager
 * so that System.exit throws instead of ending the run, and keeps the requested status in
 * exitStatus.
 */
package com.welderia.lscplanet

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import com.welderia.library.crypto.Preferences
import com.welderia.lscplanet.adapter.TaskAdapter
import com.welderia.lscplanet.api.MinerApi
import com.welderia.lscplanet.base.BaseFragment
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.helper.NotificationHelper
import com.welderia.lscplanet.home.HomeFragmentNew
import com.welderia.lscplanet.mall.MallFragment
import com.welderia.lscplanet.main.MainActivity
import com.welderia.lscplanet.main.WebActivity
import com.welderia.lscplanet.miner.MinerFragmentNew
import com.welderia.lscplanet.miner.TasksFragment
import com.welderia.lscplanet.personal.PersonalFragment
import com.welderia.lscplanet.rongyun.RemoteLoginMessage
import com.welderia.lscplanet.rongyun.RongImManager
import com.welderia.lscplanet.widget.LSToolbar
import com.welderia.lscplanet.widget.dialog.UpdateDialog
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_miner_new.*
import kotlinx.android.synthetic.main.fragment_task.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.security.Permission
import java.time.Duration

class MainJobsTest : JobBase() {

    /**
     * Read again on every access, so it always returns the application of the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Frames run only when the clock moves, so the endless animations of the home page end. */
    @Before
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    /** Moves the clock one frame: a pending layout pass holds back the posted work until its frame runs. */
    private fun step() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /**
     * A frame is advanced before each check, so a condition that depends on layout can become
     * true; the time limit is whatever waitUntil uses by default.
     */
    private fun frames(condition: () -> Boolean) = waitUntil { step(); condition() }

    /**
     * Class objects of BaseFragment pages that are added and not hidden, in fragment manager
     * order; dialogs and other fragments are skipped, so a single visible tab yields a one-element
     * list.
     */
    private fun shownPages(activity: MainActivity) = activity.supportFragmentManager.fragments
        .filter { it is BaseFragment && it.isAdded && !it.isHidden }.map { it.javaClass }

    /**
     * Found by its class-name tag; the cast throws if the miner tab has not been added yet, so
     * callers must open that tab first.
     */
    private fun miner(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentByTag(MinerFragmentNew::class.java.name) as MinerFragmentNew

    /**
     * JUnit builds a new instance for each test, so this starts null in every test and only
     * checkExit sets it.
     */
    private var exitStatus: Int? = null

    /** Runs the block with System.exit answered by a SecurityException; the status asked for goes to exitStatus. */
    private fun trappingExit(block: () -> Unit) {
        val previous = System.getSecurityManager()
        // checkPermission allows everything, including the later call that puts the previous
        // manager back, so only exit is intercepted.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(code: Int) {
                exitStatus = code
                // Throwing here stops System.exit, so the code that called exit gets the exception
                // and the test keeps running.
                throw SecurityException("exit")
            }
        })
        try {
            block()
        } finally {
            // Restored even when the block throws, so the trap never outlives the block.
            System.setSecurityManager(previous)
        }
    }

    @Test
    fun tabsShowTheirPagesAndMinerRetapReloadsTheShownPage() {
        signUp()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // One frame lets the first layout pass run before the shown pages are read.
        step()
        assertEquals(listOf(HomeFragmentNew::class.java), shownPages(activity))
        // Each tap must leave exactly its own page visible, which also checks that the page shown
        // before it was hidden.
        for ((tab, page) in listOf(activity.rb_mall to MallFragment::class.java,
                activity.rb_personal to PersonalFragment::class.java, activity.rb_miner to MinerFragmentNew::class.java)) {
            tab.performClick()
            frames { shownPages(activity) == listOf(page) }
        }
        val miner = miner(activity)
        // Page 2 of the miner pager holds TasksFragment; the next wait lasts until that fragment
        // has a view.
        miner.vp_miner.currentItem = 2
        frames { miner.childFragmentManager.fragments.any { it is TasksFragment && it.view != null } }
        val tasks = miner.childFragmentManager.fragments.first { it is TasksFragment } as TasksFragment
        val adapter = tasks.rv_task.adapter as TaskAdapter
        frames { adapter.data.isNotEmpty() }
        val task = adapter.data.first { it.click == 1 && it.name == "Install an app" }
        // Finishes the task through the API instead of the UI, so only a reload can change what
        // the adapter shows.
        LSApplication.app.retrofitFactory.create(MinerApi::class.java).doTask(task.taskId).blockingFirst()
        // Tapping the tab that is already shown reloads its visible page; the wait passes only
        // once the reloaded data marks the task finished.
        activity.rb_miner.performClick()
        frames { adapter.data.first { it.taskId == task.taskId }.finish == 1 }
    }

    @Test
    fun otherServerVersionWithWebLinkShowsUpdateDialogWhoseButtonOpensIt() {
        signUp()
        val settings = backend.settings
        // Saved so the finally block can put them back.
        val (version, desc) = settings.version to settings.versionDesc
        // A server version different from the app's own, so the update check has something to
        // offer.
        settings.version = "9.9.9"
        settings.versionDesc = "Faster mining"
        try {
            // An ftp link: the first activity must show no dialog for it.
            settings.downloadUrl = "ftp://files.example/lsc.apk"
            val ftp = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // The ticket text is taken as the sign that the home page has loaded; the real-time
            // sleep and one more frame then give a late dialog time to appear before the test
            // asserts there is none.
            frames { ftp.findViewById<TextView>(R.id.ticketView).text.isNotEmpty() }
            Thread.sleep(300)
            step()
            assertNull(ftp.supportFragmentManager.findFragmentByTag(UpdateDialog::class.java.simpleName))

            settings.downloadUrl = "https://files.example/lsc.apk"
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // The dialog is looked up by its simple class name and counts only once its view
            // exists.
            frames { activity.supportFragmentManager.findFragmentByTag(UpdateDialog::class.java.simpleName)?.view != null }
            val dialog = activity.supportFragmentManager.findFragmentByTag(UpdateDialog::class.java.simpleName)!!.view!!
            assertEquals("Faster mining", dialog.findViewById<TextView>(R.id.tv_update_content).text.toString())
            dialog.findViewById<TextView>(R.id.tv_update).performClick()
            // Robolectric records started intents instead of running them, so the next started
            // activity is the one the update button launched.
            val open = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, open.action)
            assertEquals("https://files.example/lsc.apk", open.dataString)
        } finally {
            settings.version = version
            settings.versionDesc = desc
            // Restores the saved version and description and clears the link, so these settings
            // don't reach later tests.
            settings.downloadUrl = ""
        }
    }

    @Test
    fun backTwiceWithinTwoSecondsExitsClearingNotificationPreferencesAndIm() {
        signUp()
        // Connects IM with the stored r_token, so the exit path has a connection to tear down.
        RongImManager.connect(Preferences.get(app, "r_token", ""))
        NotificationHelper.instance.showNotification(1, "system", "Deposit", "Deposit", "2 ETH", R.mipmap.ic_launcher)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // One notification must exist before the exit, so that its removal can be seen.
        assertEquals(1, notifications.allNotifications.size)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        trappingExit {
            // The first press only shows the hint toast.
            activity.onBackPressed()
            assertEquals(app.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast())
            // Past the 2 s window on both the Robolectric and the real clock.
            ShadowSystemClock.advanceBy(Duration.ofMillis(2500))
            Thread.sleep(2100)
            // Cleared so that the next assertion can only see a toast from the next press.
            ShadowToast.reset()
            // This press comes after the window, so it counts as a first press again: another
            // toast, no exit and no finish.
            activity.onBackPressed()
            assertEquals(app.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast())
            assertNull(exitStatus)
            assertFalse(activity.isFinishing)
            // The third press comes within 2 s of the second, so exit is called; the trap turns it
            // into the SecurityException that is swallowed here.
            try {
                activity.onBackPressed()
            } catch (expected: SecurityException) {
            }
        }
        // Status 0 was requested, and the exit path finished the activity, removed the
        // notification, emptied the token and left IM refusing a delivered message.
        assertEquals(0, exitStatus)
        assertTrue(activity.isFinishing)
        assertEquals(0, notifications.allNotifications.size)
        assertEquals("", AppUtils.token)
        assertFalse(RongIMClient.deliver(Message.obtain("system", RemoteLoginMessage("Signed in elsewhere"))))
    }

    @Test
    fun mainOptionsZeroOpensMallAndOneOpensMinerList() {
        signUp()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        activity.rb_miner.performClick()
        frames { activity.supportFragmentManager.findFragmentByTag(MinerFragmentNew::class.java.name)?.view != null }
        // Moved off page 0, so the later check proves that option 1 sets the pager back to page 0.
        miner(activity).vp_miner.currentItem = 1
        // newIntent delivers the extra to the running activity, the same path as when that
        // activity is reused, instead of building a new one.
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra("main_options", 0))
        frames { shownPages(activity) == listOf(MallFragment::class.java) }
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra("main_options", 1))
        frames { shownPages(activity) == listOf(MinerFragmentNew::class.java) && miner(activity).vp_miner.currentItem == 0 }
    }

    @Test
    fun webActivityLoadsTheUrlOrRendersTheHtmlUnderItsTitle() {
        // A plain Activity serves only as the starting context; the intents it starts are read
        // back through its shadow.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        WebActivity.openUrl(host, "Invite", backend.baseUrl() + "img/invite.png")
        val page = Robolectric.buildActivity(WebActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The WebView is the first child of the container.
        val pageView = page.findViewById<android.view.ViewGroup>(R.id.layout_web_container).getChildAt(0) as WebView
        // URL mode loads the link itself.
        assertEquals(backend.baseUrl() + "img/invite.png", shadowOf(pageView).lastLoadedUrl)
        val toolbar = page.findViewById<LSToolbar>(R.id.toolbar)
        // The title is a TextView child of the toolbar that holds the given text.
        assertTrue((0 until toolbar.childCount).any { (toolbar.getChildAt(it) as? TextView)?.text == "Invite" })
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        // Tapping the toolbar's navigation ImageButton finishes the page.
        assertTrue(page.isFinishing)

        WebActivity.openHtml(host, "Notice", "<h3>Welcome</h3>")
        val html = Robolectric.buildActivity(WebActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val htmlView = html.findViewById<android.view.ViewGroup>(R.id.layout_web_container).getChildAt(0) as WebView
        // HTML mode passes the markup to loadDataWithBaseURL instead of loading a URL.
        assertEquals("<h3>Welcome</h3>", shadowOf(htmlView).lastLoadDataWithBaseURL.data)
    }
}
