/*
 * Follows a login through the UI into the personal tab, then a recharge message from the IM
 * client, which must post one notification carrying the message's title and text and make the
 * account cards show the new total. logout first so the UI login is what connects IM again. The
 * deposit reaches the backend before the message is delivered, so the refreshed total already
 * includes it.
 */
package com.welderia.lscplanet

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.widget.TextView
import backend.Backend
import com.welderia.lscplanet.guest.LoginActivity
import com.welderia.lscplanet.main.MainActivity
import com.welderia.lscplanet.personal.PersonalFragment
import com.welderia.lscplanet.rongyun.RechargeMessage
import com.welderia.lscplanet.rongyun.RongImManager
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_personal.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

class ImJobsTest : JobBase() {

    /** The total each account card of the personal page shows. */
    private fun cardTotals(personal: PersonalFragment) = (0 until personal.vp_account.childCount)
        .map { personal.vp_account.getChildAt(it).findViewById<TextView>(R.id.tv_eth).text.toString() }

    /** Frames run only when the clock moves (20 ms steps), so the endless animations of the home page end. */
    @Before
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    private fun frames(condition: () -> Boolean) = waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); condition() }

    @Test
    fun loginConnectsImAndRechargeMessageNotifiesAndRefreshesWallet() {
        val tel = signUp()
        RongImManager.logout()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.edt_phone.setText(tel)
        login.edt_pwd.setText(PASSWORD)
        login.btn_login.performClick()
        frames { login.isFinishing }
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        main.rb_personal.performClick()
        frames { main.supportFragmentManager.findFragmentByTag(PersonalFragment::class.java.name) != null }
        val personal = main.supportFragmentManager.findFragmentByTag(PersonalFragment::class.java.name) as PersonalFragment
        // A new account's card shows 1.00250000; startsWith ignores whatever follows the number.
        frames { cardTotals(personal).any { it.startsWith("1.00250000") } }

        // Adds 2.0 on the backend: 1.0025 + 2.0 gives the 3.00250000 awaited below.
        Backend.deposit(tel, 2, 2.0)
        assertTrue(RongIMClient.deliver(Message.obtain("system", RechargeMessage("2 ETH reached your wallet", "Deposit received"))))
        val app = RuntimeEnvironment.getApplication()
        // single() fails unless exactly one notification was posted.
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("Deposit received", shadowOf(notification).contentTitle)
        assertEquals("2 ETH reached your wallet", shadowOf(notification).contentText)
        frames { cardTotals(personal).any { it.startsWith("3.00250000") } }
    }
}
