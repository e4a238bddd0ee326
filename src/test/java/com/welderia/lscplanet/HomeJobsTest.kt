/*
 * Exercises the home and mall tabs of MainActivity against the backend replacement. Because the
 * home page animates without end, launchMain pauses the choreographer and frames moves the clock
 * 20 ms on every poll, so layout, animation and network answers all progress while a condition is
 * awaited. Most expected values are read straight from the app's Retrofit APIs, so assertions
 * compare the screen with what the backend holds rather than with fixed numbers.
 */
package com.welderia.lscplanet

import android.content.Intent
import android.os.Looper
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import backend.Backend
import com.welderia.lscplanet.api.AccountApi
import com.welderia.lscplanet.api.CommonApi
import com.welderia.lscplanet.api.PitApi
import com.welderia.lscplanet.api.UserApi
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.home.HomeFragmentNew
import com.welderia.lscplanet.home.RankFragment
import com.welderia.lscplanet.main.MainActivity
import com.welderia.lscplanet.main.WebActivity
import com.welderia.lscplanet.mall.MallFragment
import com.welderia.lscplanet.widget.dialog.PromptDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import java.time.Duration

/** Home (tab 0: balance, coins, rankings, notice, invite) and Mall (tab 2) of MainActivity. */
class HomeJobsTest : JobBase() {

    /**
     * Coin slots of the home layout; tests take whichever of these is visible rather than assuming
     * a fixed slot.
     */
    private val coinIds = intArrayOf(R.id.tv_miner_2, R.id.tv_miner_3, R.id.tv_miner_4, R.id.tv_miner_5,
        R.id.tv_miner_6, R.id.tv_miner_7, R.id.tv_miner_8, R.id.tv_miner_9)

    /**
     * MainActivity opens on Home. Its coins bob forever, so frames run only as the clock moves
     * (see [frames]); otherwise one idle() never ends.
     */
    private fun launchMain(): MainActivity {
        ShadowChoreographer.setPaused(true)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * first throws NoSuchElementException when no HomeFragmentNew is among the activity's
     * fragments.
     */
    private fun home(activity: MainActivity) =
        activity.supportFragmentManager.fragments.first { it is HomeFragmentNew } as HomeFragmentNew

    /** Like waitUntil, but moves the clock too, so layout passes and animations run. */
    private fun frames(condition: () -> Boolean) =
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); condition() }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /**
     * Counts the adapter's data, which can exceed the rows actually laid out on screen.
     */
    private fun rankCount(page: RankFragment) =
        (page.view!!.findViewById<RecyclerView>(R.id.rv_rank).adapter as BaseQuickAdapter<*, *>).data.size

    /**
     * Keeps only children holding a tv_nick, so any child without one is left out of the rows.
     */
    private fun rankRows(page: RankFragment): List<View> {
        val list = page.view!!.findViewById<RecyclerView>(R.id.rv_rank)
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.tv_nick) != null }
    }

    @Test
    fun balanceAndPowerShowAndReloadOnProfileRefresh() {
        signUp()
        val root = home(launchMain()).view!!
        // A new user shows a zero balance to eight decimals and 10 power once the profile answer
        // arrives.
        frames { text(root, R.id.ticketView) == "0.00000000" && text(root, R.id.tv_power) == "Power: 10" }

        val api = LSApplication.app.retrofitFactory.create(PitApi::class.java)
        // Collecting through the API bypasses the page, so the balance changes on screen only
        // after the refresh broadcast below.
        val pit = api.getPitList().blockingFirst().data!!.first()
        api.collectPit(pit.id).blockingFirst()
        LocalBroadcastManager.getInstance(root.context).sendBroadcast(Intent("action_refresh_profile"))
        frames { text(root, R.id.ticketView) == AppUtils.formatEightDecimals(pit.lsc.toDouble()) }
    }

    @Test
    fun tappingCoinCollectsItAndAddsItsAmountToBalance() {
        signUp()
        val activity = launchMain()
        val root = home(activity).view!!
        frames { coinIds.any { root.findViewById<View>(it).visibility == View.VISIBLE } && text(root, R.id.ticketView).isNotEmpty() }
        // The coin's text is its amount, read before the tap.
        val coin = coinIds.map { root.findViewById<TextView>(it) }.first { it.visibility == View.VISIBLE }
        val amount = coin.text.toString()

        coin.performClick()
        // The balance starts at zero, so after one collection it must equal the coin amount
        // exactly, and the server's lsc must match too.
        frames { text(root, R.id.ticketView) == amount }
        assertEquals(View.INVISIBLE, coin.visibility)
        val profile = LSApplication.app.retrofitFactory.create(UserApi::class.java).getUserInfo().blockingFirst().data!!
        assertEquals(amount, profile.lsc)

        // The page's view made anew (detached and attached again): the coins show on the new view
        val page = home(activity)
        // Detaching and attaching again destroys and recreates the fragment's view while the
        // fragment lives on.
        activity.supportFragmentManager.beginTransaction().detach(page).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(page).commitNow()
        val again = page.view!!
        frames { coinIds.any { again.findViewById<View>(it).visibility == View.VISIBLE } }
    }

    @Test
    fun coinCollectedElsewhereToastsServerMessageAndStaysTappable() {
        signUp()
        val root = home(launchMain()).view!!
        frames { coinIds.any { root.findViewById<View>(it).visibility == View.VISIBLE } && text(root, R.id.ticketView).isNotEmpty() }
        val coin = coinIds.map { root.findViewById<TextView>(it) }.first { it.visibility == View.VISIBLE }
        val api = LSApplication.app.retrofitFactory.create(PitApi::class.java)
        // Collecting every pit through the API first means the tapped coin is already gone on the
        // server.
        for (pit in api.getPitList().blockingFirst().data!!) api.collectPit(pit.id).blockingFirst()

        coin.performClick()
        // Each tap brings its own toast; a second toast shows the coin still answers taps after a
        // failure.
        frames { ShadowToast.shownToastCount() == 1 }
        coin.performClick()
        frames { ShadowToast.shownToastCount() == 2 }
        assertEquals("This coin has already been collected", ShadowToast.getTextOfLatestToast())
        // The failed collection leaves the balance at zero.
        assertEquals("0.00000000", text(root, R.id.ticketView))
    }

    @Test
    fun rankingPagesListLscThenPowerAsServerRanks() {
        signUp()
        val home = home(launchMain())
        val api = LSApplication.app.retrofitFactory.create(PitApi::class.java)
        // Wait until both ranking pages are added as children of the home fragment.
        frames { home.childFragmentManager.fragments.size == 2 }
        val pages = home.childFragmentManager.fragments.map { it as RankFragment }

        val byLsc = api.getRanking(1).blockingFirst().data!!
        // A page shows at most 10 entries, hence the comparison with minOf(10, size).
        frames { rankCount(pages[0]) == minOf(10, byLsc.size) && rankRows(pages[0]).isNotEmpty() }
        assertEquals("LSC", text(pages[0].view!!, R.id.tv_lsc))
        assertEquals(byLsc[0].nickName, text(rankRows(pages[0])[0], R.id.tv_nick))
        // The LSC page shows lsc to two decimals, while the power page below shows profit exactly
        // as the server sends it.
        assertEquals(AppUtils.instance.formatTwoDecimals(byLsc[0].lsc), text(rankRows(pages[0])[0], R.id.tv_profit))

        home.view!!.findViewById<View>(R.id.radio_miner_rank).performClick()
        val byPower = api.getRanking(2).blockingFirst().data!!
        frames { pages[1].view != null && rankCount(pages[1]) == minOf(10, byPower.size) && rankRows(pages[1]).isNotEmpty() }
        assertEquals("Power", text(pages[1].view!!, R.id.tv_lsc))
        assertEquals(byPower[0].profit, text(rankRows(pages[1])[0], R.id.tv_profit))
    }

    @Test
    fun rankingShowsNetworkErrorWhenServerUnreachable() {
        // Binding port 0 takes a free port and closing it at once leaves nothing listening, so
        // connections there are refused.
        val closed = ServerSocket(0).apply { close() }.localPort
        // Overrides the address set in @Before for this test only; the next test's @Before sets it
        // back.
        System.setProperty("lsc.base_url", "http://127.0.0.1:$closed/")
        val home = home(launchMain())
        frames { home.childFragmentManager.fragments.size == 2 }
        val page = home.childFragmentManager.fragments[0] as RankFragment
        frames { page.view != null && text(page.view!!, R.id.tv_empty) == "Network error, tap to retry" }
    }

    @Test
    fun noticeMarqueeOpensNoticeHtmlInWebActivity() {
        signUp()
        val activity = launchMain()
        val marquee = home(activity).view!!.findViewById<ViewGroup>(R.id.marqueeView)
        frames { marquee.childCount > 0 }
        assertEquals(backend.settings.noticeTitle, (marquee.getChildAt(0) as TextView).text.toString())

        marquee.getChildAt(0).performClick()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        // type 1 marks the notice page, where the url extra carries the notice content itself; the
        // invite test expects 0.
        assertEquals(1, web.getIntExtra("type", -1))
        assertEquals(backend.settings.noticeTitle, web.getStringExtra("title"))
        assertEquals(backend.settings.noticeContent, web.getStringExtra("url"))
    }

    @Test
    fun inviteOpensInvitePageWithTokenInWebActivity() {
        signUp()
        val activity = launchMain()
        home(activity).view!!.findViewById<View>(R.id.tv_invite).performClick()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals(0, web.getIntExtra("type", -1))
        assertEquals("Invite friends", web.getStringExtra("title"))
        val url = web.getStringExtra("url")!!
        assertEquals(backend.baseUrl() + "v1/user/extension/" + AppUtils.token, url)
        // The page shows this user's invite code: a friend registering with it adds the invite task's power
        val code = Regex("Invite code: <b>(\\w+)</b>").find(java.net.URL(url).readText())!!.groupValues[1]
        val power = { LSApplication.app.retrofitFactory.create(UserApi::class.java).getUserInfo().blockingFirst().data!!.profit }
        val before = power()
        val friend = newTel()
        LSApplication.app.retrofitFactory.create(CommonApi::class.java).sendCode(friend).blockingFirst()
        LSApplication.app.retrofitFactory.create(AccountApi::class.java)
            .register(PASSWORD, backend.baseUrl() + "img/a.png", friend, Backend.lastCode(friend), code, "test").blockingFirst()
        // One friend registering with this code raises the inviter's power by 20.
        assertEquals(before + 20, power())
    }

    @Test
    fun mallListsLocalGoodsAndTapsShowComingSoon() {
        signUp()
        val activity = launchMain()
        activity.findViewById<View>(R.id.rb_mall).performClick()
        frames { activity.supportFragmentManager.fragments.any { it is MallFragment && it.view != null } }
        val mall = activity.supportFragmentManager.fragments.first { it is MallFragment } as MallFragment
        val goods = mall.view!!.findViewById<RecyclerView>(R.id.rv_goods)
        frames { goods.childCount > 0 }
        // The mall lists 30 goods; the first row's intro, price and nick are fixed by the local
        // data.
        assertEquals(30, goods.adapter!!.itemCount)
        val first = goods.getChildAt(0)
        assertEquals("minolta相机，功能完好", text(first, R.id.tv_intro))
        assertEquals("580 LSC", text(first, R.id.tv_price))
        assertEquals("user01", text(first, R.id.tv_nick))

        first.performClick()
        // The prompt is added to the mall fragment's child fragment manager under the tag
        // "PromptDialog".
        frames { mall.childFragmentManager.findFragmentByTag("PromptDialog") != null }
        val prompt = mall.childFragmentManager.findFragmentByTag("PromptDialog") as PromptDialog
        frames { prompt.view != null }
        assertEquals("Coming soon", text(prompt.view!!, R.id.tv_content))
    }
}
