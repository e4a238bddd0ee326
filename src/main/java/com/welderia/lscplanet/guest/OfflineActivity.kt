/*
 * Blocking notice that ends the signed-in state. It shows the "msg" extra, and on OK clears stored
 * preferences, logs out of Rong IM, cancels the notification and opens MainActivity with
 * main_options set to -1.
 */
package com.welderia.lscplanet.guest

import android.os.Bundle
import com.welderia.library.crypto.Preferences
import com.welderia.lscplanet.R
import com.welderia.lscplanet.base.BaseActivity
import com.welderia.lscplanet.helper.NotificationHelper
import com.welderia.lscplanet.main.MainActivity
import com.welderia.lscplanet.rongyun.RongImManager
import kotlinx.android.synthetic.main.activity_offline.*
import org.jetbrains.anko.startActivity

class OfflineActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_offline

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Touching outside does not close it, and back is overridden to do nothing, so OK is the
        // only exit.
        setFinishOnTouchOutside(false)

        tv_msg.text = intent.getStringExtra("msg")
        tv_ok.setOnClickListener {
            Preferences.clear(this)
            RongImManager.logout()
            NotificationHelper.instance.cancelNotification()
            startActivity<MainActivity>("main_options" to -1)
            finish()
        }
    }

    override fun onBackPressed() {
        // do nothing
    }
}
