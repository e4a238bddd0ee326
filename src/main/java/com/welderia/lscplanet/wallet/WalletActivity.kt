/*
 * Shows one wallet balance, LSC or ETH, from the main or trading account as chosen by the intent
 * extras, along with its record pages. onCreate reads the cached wallet from AppUtils and fills
 * the total, free, frozen and USD lines. It then builds a tabbed pager of RecordFragment pages
 * tied to the scroll layout, and starts an async system-config fetch. onWalletClicked routes
 * recharge and withdraw taps, and withdraw acts only once that fetched config has arrived.
 */
package com.welderia.lscplanet.wallet

import android.os.Bundle
import android.view.View
import com.welderia.library.lazy.LazyPageAdapter
import com.welderia.lscplanet.R
import com.welderia.lscplanet.base.BaseActivity
import com.welderia.lscplanet.entity.SystemEntity
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.mvp.presenter.BasicPresenter
import com.welderia.lscplanet.personal.AuthActivity
import com.welderia.lscplanet.personal.SafeCenterActivity
import com.welderia.lscplanet.personal.SetPwdActivity
import com.welderia.lscplanet.widget.dialog.AuthStepDialog
import com.welderia.lscplanet.widget.dialog.PromptDialog
import com.welderia.lscplanet.widget.sliding.OnTabSelectedListener
import kotlinx.android.synthetic.main.activity_wallet.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivity

class WalletActivity : BaseActivity() {
	private val basicPresenter by lazy { BasicPresenter(this) }
	/**
	 * 默认钱包类型, true-LSC，false-ETH
	 */
	private val isLSC by lazy { intent.getBooleanExtra("type", true) }
	/**
	 * 默认账户类型, true-主账户，false-交易账户
	 */
	private val isMaster by lazy { intent.getBooleanExtra("master", true) }
	/**
	 * Set only by the loadSystemInfo callback, so it stays null until the fetch answers; the
	 * withdraw button checks it before acting.
	 */
	private var systemEntity: SystemEntity? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Toolbar导航监听
		toolbar.setNavigationOnClickListener { finish() }
		// Toolbar标题设置
		toolbar.setText(if (isLSC) R.string.lsc_cap else R.string.eth_cap)
		// With no cached wallet, no balance text is set and the pager gets no adapter; only the
		// config fetch below still runs.
		val wallet = AppUtils.instance.wallet
		if (wallet != null) {
			// 钱包信息
			if (isLSC) {
				// isMaster picks the main or trading account amount, shown at eight decimals.
				val allFormat = String.format(getString(R.string.lsc_format), AppUtils.instance.formatEightDecimals(if (isMaster) wallet.main.lsc else wallet.trans.lsc))
				// The size span covers all but the last three characters: for a 15-character
				// string, characters 0 to 11 get size 24.
				tv_all_asset.text = AppUtils.instance.sizeSpan(allFormat, 0, allFormat.length - 3, 24)

				// The USD estimate is balance times the LSC rate at two decimals, e.g. 2 × 1.5
				// gives 3.00.
				tv_cny.text = String.format("≈%s USD", AppUtils.instance.formatTwoDecimals((if (isMaster) wallet.main.lsc else wallet.trans.lsc) * wallet.rate.lsc))
				// Free balance is total minus unableLsc, e.g. 5.0 − 1.5 = 3.5, and the next line
				// shows unableLsc as frozen.
				tv_free_asset.text = String.format(getString(R.string.free_asset_lsc), AppUtils.instance.formatEightDecimals(if (isMaster) wallet.main.lsc - wallet.main.unableLsc else wallet.trans.lsc - wallet.trans.unableLsc))
				tv_freeze_asset.text = String.format(getString(R.string.freeze_asset_lsc), AppUtils.instance.formatEightDecimals(if (isMaster) wallet.main.unableLsc else wallet.trans.unableLsc))
			} else {
				val allFormat = String.format(getString(R.string.eth_format), AppUtils.instance.formatEightDecimals(if (isMaster) wallet.main.eth else wallet.trans.eth))
				tv_all_asset.text = AppUtils.instance.sizeSpan(allFormat, 0, allFormat.length - 3, 24)
				tv_cny.text = String.format("≈%s USD", AppUtils.instance.formatTwoDecimals((if (isMaster) wallet.main.eth else wallet.trans.eth) * wallet.rate.eth))
				tv_free_asset.text = String.format(getString(R.string.free_asset_eth), AppUtils.instance.formatEightDecimals(if (isMaster) wallet.main.eth - wallet.main.unableEth else wallet.trans.eth - wallet.trans.unableEth))
				tv_freeze_asset.text = String.format(getString(R.string.freeze_asset_eth), AppUtils.instance.formatEightDecimals(if (isMaster) wallet.main.unableEth else wallet.trans.unableEth))
			}
			if (isMaster) { // 备注主账户交易记录
				layout_options.visibility = View.VISIBLE
				val masterTitles = resources.getStringArray(R.array.master_account_titles)
				// Each page gets the account flag, a record kind and coin code 1 for LSC or 2 for
				// ETH. Tabs and pages pair by index, so this order must match the title array
				// order.
				val masterFragments = arrayOf(
						RecordFragment.newInstance(true, 1, if (isLSC) 1 else 2),
						RecordFragment.newInstance(true, 3, if (isLSC) 1 else 2),
						RecordFragment.newInstance(true, 2, if (isLSC) 1 else 2)
				)
				vp_record.adapter = LazyPageAdapter(supportFragmentManager, masterFragments)
				vp_record.currentItem = 0
				tabLayout.setupWithViewPager(vp_record, masterTitles)
				tabLayout.setupWithViewPager(vp_record, masterTitles)
				tabLayout.setOnTabSelectedListener(object : OnTabSelectedListener {
					override fun onTabSelected(position: Int) {
						// Hands the selected page's fragment to the scroll helper so the scroll
						// layout follows that page; position indexes masterFragments directly.
						scrollableLayout.helper.setScrollable(masterFragments[position])
					}
				})
				// The listener handles later selections, so the first page is registered here
				// directly.
				scrollableLayout.helper.setScrollable(masterFragments[vp_record.currentItem])
				// The mask fades in with scroll: alpha = currentY / maxY, e.g. 50 of 200 gives
				// 0.25.
				scrollableLayout.setOnScrollListener { currentY, maxY -> maskView.alpha = 1f * currentY / maxY }
			} else { // 非主账户交易记录
				// Trading accounts hide the options row and get four record pages, kinds 1 to 4.
				layout_options.visibility = View.GONE
				val transferTitles = resources.getStringArray(R.array.transfer_account_titles)
				val transferFragments = arrayOf(
						RecordFragment.newInstance(false, 1, if (isLSC) 1 else 2),
						RecordFragment.newInstance(false, 2, if (isLSC) 1 else 2),
						RecordFragment.newInstance(false, 3, if (isLSC) 1 else 2),
						RecordFragment.newInstance(false, 4, if (isLSC) 1 else 2)
				)
				vp_record.adapter = LazyPageAdapter(supportFragmentManager, transferFragments)
				vp_record.currentItem = 0
				tabLayout.setupWithViewPager(vp_record, transferTitles)
				tabLayout.setOnTabSelectedListener(object : OnTabSelectedListener {
					override fun onTabSelected(position: Int) {
						scrollableLayout.helper.setScrollable(transferFragments[position])
					}
				})
				scrollableLayout.helper.setScrollable(transferFragments[vp_record.currentItem])
				scrollableLayout.setOnScrollListener { currentY, maxY -> maskView.alpha = 1f * currentY / maxY }
			}
		}
		// 获取系统配置信息
		loadSystemInfo()
	}

	private fun loadSystemInfo() {
		// Runs asynchronously; the result lands in systemEntity whenever the presenter calls back.
		basicPresenter.loadSystemInfo { systemEntity = it }
	}

	override fun getLayoutId(): Int = R.layout.activity_wallet

	fun onWalletClicked(view: View) {
		when (view.id) {
			// The main account recharges only after isAuthenticated passes, while a trading
			// account opens a transfer with master=true instead.
			R.id.tv_recharge -> {
				if (isMaster) {
					if (isAuthenticated()) startActivity<RechargeActivity>("type" to if (isLSC) 1 else 2)
				} else {
					startActivity<TransferActivity>("master" to true)
				}
			}
			R.id.tv_withdraw -> {
				val entity = systemEntity
				if (entity != null) {
					// withdraw == 1 lets the withdrawal through; any other value shows the
					// maintenance prompt.
					if (entity.withdraw == 1) {
						if (isMaster) {
							startActivity<WithdrawActivity>("type" to if (isLSC) 1 else 2)
						} else {
							startActivity<TransferActivity>("master" to false)
						}
					} else {
						PromptDialog.factory.newInstance(getString(R.string.system_maintain))
								.showDialog(supportFragmentManager)
					}
				} else {
					// When the config has not loaded yet, this tap only refetches it, and the user
					// must tap again after it arrives.
					loadSystemInfo()
				}
			}
			else -> {
			}
		}
	}

	// 充币是否认证
	private fun isAuthenticated(): Boolean {
		// With no cached profile the method returns false without showing a dialog.
		AppUtils.instance.getProfile()?.let {
			// Passes only when transPwdStatus, emailStatus and googleStatus are nonzero and
			// infoStatus is 2; any gap opens the step dialog.
			if (it.transPwdStatus == 0 || it.infoStatus != 2 || it.emailStatus == 0 || it.googleStatus == 0) {
				// The flags tell the dialog which steps are done: trade password status 1,
				// identity status 2, and email and Google both at status 2.
				val dialog = AuthStepDialog.newInstance(it.transPwdStatus == 1, it.infoStatus == 2, it.emailStatus == 2 && it.googleStatus == 2)
				dialog.showDialog(supportFragmentManager)
				// Steps 1 to 3 open the password, identity and security-center screens from the
				// dialog; any other step value does nothing.
				dialog.setCallback { step ->
					when (step) {
					//设置交易密码
						1 -> dialog.startActivity<SetPwdActivity>("step" to 3)
					//实名认证
						2 -> dialog.startActivity<AuthActivity>("status" to 0)
					//安全中心
						3 -> dialog.startActivity<SafeCenterActivity>()
					}
				}
				return false
			} else {
				return true
			}
		}
		return false
	}
}
