/*
 * Shows a waiting screen for a withdrawal, titled for LSC or ETH by the "type" extra and showing
 * the profile email, with a cancel button that opens a prompt dialog.
 */
package com.welderia.lscplanet.wallet

import android.os.Bundle
import android.view.View
import com.welderia.lscplanet.R
import com.welderia.lscplanet.base.BaseActivity
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.widget.dialog.PromptDialog
import kotlinx.android.synthetic.main.activity_withdraw_wait.*

class WithdrawWaitActivity : BaseActivity() {
	override fun getLayoutId(): Int = R.layout.activity_withdraw_wait

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		toolbar.setNavigationOnClickListener { finish() }
		// Defaults to 1 (LSC); any other value, such as 2, gets the ETH title.
		val type = intent.getIntExtra("type", 1)
		if (type == 1) {
			toolbar.setText(getString(R.string.withdraw_lsc_title))
		} else {
			toolbar.setText(getString(R.string.withdraw_eth_title))
		}
		// Without a cached profile the email view keeps its layout text.
		AppUtils.instance.getProfile()?.let {
			tv_email.text = it.email
		}
	}

	fun onCancelWithdraw(view: View) {
		when (view.id) {
			R.id.tv_cancel -> {
				PromptDialog.factory.newInstance(getString(R.string.cancel_withdraw_prompt))
						.showDialog(supportFragmentManager)
			}
			else -> {
			}
		}
	}
}
