/*
 * Hosts four tab fragments in one container and switches between them by showing the one for the
 * checked radio button's tag and hiding the current one. At start it also compares the server
 * version with the installed one and may offer an update. Two back presses within two seconds end
 * the process, and new intents can open the guest screen or select a tab.
 */
package com.welderia.lscplanet.main

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.view.View
import com.welderia.library.crypto.Fragments
import com.welderia.library.crypto.Preferences
import com.welderia.library.crypto.Toasts
import com.welderia.lscplanet.R
import com.welderia.lscplanet.base.BaseActivity
import com.welderia.lscplanet.guest.GustActivity
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.helper.NotificationHelper
import com.welderia.lscplanet.miner.MinerFragmentNew
import com.welderia.lscplanet.mvp.presenter.BasicPresenter
import com.welderia.lscplanet.rongyun.RongImManager
import com.welderia.lscplanet.widget.dialog.UpdateDialog
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    private val basicPresenter by lazy { BasicPresenter(this) }
    // lazy calls the factory once, so each index keeps the same fragment for the activity's life;
    // the indices must match the radio button tags.
    private val fragments by lazy(FragmentFactory)


    // Index of the visible fragment; the tab listener hides it before storing the new index.
    private var currentIndex = 0
    override fun getLayoutId() = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fragments.showHide(supportFragmentManager, R.id.layout_container, fragments[currentIndex], null)
        rg_tab.setOnCheckedChangeListener { group, checkId ->
            val index = group.findViewById<View>(checkId).tag.toString().toInt()
            Fragments.showHide(supportFragmentManager, R.id.layout_container, fragments[index], fragments[currentIndex])
            currentIndex = index
        }
        basicPresenter.loadSystemInfo { entity ->
            if (AppUtils.getVersionName() != entity.version) {
                if (!(TextUtils.isEmpty(entity.download_url) || (!entity.download_url.startsWith("https://") && !entity.download_url.startsWith(
                        "http://"
                    )))
                ) {
                    UpdateDialog.newInstance(entity.version_desc).apply {
                        setCallback {
                            AppUtils.openUrl(this@MainActivity, entity.download_url)
                        }
                    }.showDialog(supportFragmentManager)
                }
            }
        }
        // On a tap that leaves the miner tab checked, the fragment at index 1 is refreshed, but
        // only while it is added and not hidden.
        rb_miner.setOnClickListener {
            if (rb_miner.isChecked) {
                val miner = fragments[1] as MinerFragmentNew
                if (miner.isAdded && !miner.isHidden) {
                    miner.refresh()
                }
            }
        }
    }

    private var lastBackPressTime = 0L
    override fun onBackPressed() {
        val current = System.currentTimeMillis()
        // The first press, or one 2000 ms or more after the last, only records the time and shows
        // a hint; presses at 1000 and 2500 ms exit, while at 1000 and 3000 ms the second shows the
        // hint again.
        if (lastBackPressTime <= 0 || current - lastBackPressTime >= 2000L) {
            lastBackPressTime = current
            Toasts.showShortRes(this, R.string.press_again_exit)
        } else {
            // Before the process is killed, the notification is cancelled, Preferences.clear is
            // called and the RongIM session is logged out.
            NotificationHelper.instance.cancelNotification()
            Preferences.clear(this)
            RongImManager.logout()
            finish()
            System.exit(0)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // The default -2 matches no branch, so an intent without main_options only replaces the
        // stored intent.
        when (intent?.getIntExtra("main_options", -2)) {
            -1 -> {
                startActivity(Intent(this, GustActivity::class.java))
                finish()
            }
            0 -> rb_mall.isChecked = true
            1 -> {
                // Checking the button fires the tab listener, which swaps fragments before the
                // action_view_miners local broadcast goes out.
                rb_miner.isChecked = true
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_view_miners"))
            }
        }
    }
}
