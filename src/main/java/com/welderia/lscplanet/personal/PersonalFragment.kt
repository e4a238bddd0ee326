/*
 * Shows the user's account page: nickname, verification state, avatar and LSC/ETH balances on a
 * two-page wallet pager, with taps routed to other screens. PersonalPresenter callbacks feed
 * showProfile and showWallet, which render the data and save it through AppUtils. Local broadcasts
 * re-run those two fetches. The needSetPayPwd flag is set when a loaded profile's transPwdStatus
 * is not 1 and cleared in onPasswordSet; while it is set, the pay-password dialog can reopen on
 * resume or unhide. The receiver registered in onActivityCreated is unregistered in onDestroy.
 */
package com.welderia.lscplanet.personal

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.View
import com.welderia.lscplanet.LSApplication
import com.welderia.lscplanet.R
import com.welderia.lscplanet.adapter.WalletAdapter
import com.welderia.lscplanet.animation.ValueCallback
import com.welderia.lscplanet.base.BaseFragment
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.image.ImageLoader
import com.welderia.lscplanet.main.WebActivity
import com.welderia.lscplanet.entity.ProfileEntity
import com.welderia.lscplanet.entity.WalletEntity
import com.welderia.lscplanet.mvp.view.StatusView
import com.welderia.lscplanet.presenter.PasswordPresenter
import com.welderia.lscplanet.presenter.PersonalPresenter
import com.welderia.lscplanet.mvp.presenter.ProfilePresenter
import com.welderia.lscplanet.wallet.TransferActivity
import com.welderia.lscplanet.wallet.WalletActivity
import com.welderia.lscplanet.widget.ObservableScrollView
import com.welderia.lscplanet.widget.dialog.NickNameDialog
import com.welderia.lscplanet.widget.dialog.PayPwdDialog
import com.welderia.lscplanet.widget.transformer.ScalePageTransformer
import kotlinx.android.synthetic.main.fragment_personal.*
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

class PersonalFragment : BaseFragment(), View.OnClickListener, StatusView {

    private val personalPresenter: PersonalPresenter by lazy { PersonalPresenter(this) }
    private val profilePresenter: ProfilePresenter by lazy { ProfilePresenter(this) }
    private val passwordPresenter: PasswordPresenter by lazy { PasswordPresenter(this) }
    /**
     * Request code for the settings screen; onActivityResult reloads the avatar only for this code
     * with RESULT_OK.
     */
    private val settingsRequestCode = 0xB7
    private var needSetPayPwd = false // 是否需要设置支付密码

    override fun getLayoutId() = R.layout.fragment_personal

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The pager gets an adapter with no wallet before any fetch returns; showWallet later
        // rebuilds it with data.
        setupPager(null)
        vp_account.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Page 1 is treated as the master account and any other page as the transfer
                // account. The values come from the cached AppUtils.wallet, so with nothing cached
                // renderAssets leaves the texts unchanged.
                renderAssets(position == 1, AppUtils.wallet)
            }
        })
        iv_setting.setOnClickListener(this)
        tv_nick.setOnClickListener(this)
        tv_lsc_wallet.setOnClickListener(this)
        tv_eth_wallet.setOnClickListener(this)
        (0 until layout_functions.childCount).forEach { position ->
            layout_functions.getChildAt(position).setOnClickListener(this)
        }
        scrollView.setScrollViewListener(object : ObservableScrollView.ScrollViewListener {
            override fun onScrollChanged(observableScrollView: ObservableScrollView?, x: Int, y: Int, oldx: Int, oldy: Int) {
                // Alpha grows linearly with the vertical offset: y = 250 gives 0.5 and y = 500
                // gives 1.0.
                val alpha = y * 1.0f / 500
                maskView.alpha = alpha
                tv_title.alpha = alpha
            }
        })
        // 监听刷新广播，刷新数据
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A null intent or any other action is ignored.
                when (intent?.action) {
                    "action_refresh_profile" -> fetchProfile()
                    "action_refresh_wallet" -> fetchWallet()
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction("action_refresh_wallet")
        filter.addAction("action_refresh_profile")
        // The matching unregister is in onDestroy, which relies on this lateinit receiver having
        // been assigned here.
        LocalBroadcastManager.getInstance(context()).registerReceiver(broadcastReceiver, filter)
        fetchProfile()
        fetchWallet()
    }

    private fun fetchProfile() {
        personalPresenter.fetchUserInfo { showProfile(it) }
    }

    private fun fetchWallet() {
        personalPresenter.fetchWalletInfo { showWallet(it) }
    }

    /**
     * Only the cached profile changes, not the view. Clearing the flag stops checkSetPayPwd from
     * reopening the dialog; if no profile is cached, only the flag changes.
     */
    override fun onPasswordSet() {
        val profile = AppUtils.getProfile()
        needSetPayPwd = false
        profile?.let {
            it.transPwdStatus = 1
            AppUtils.saveProfile(it)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The result comes back to onActivityResult under settingsRequestCode.
            R.id.iv_setting -> startActivityForResult<SettingsActivity>(settingsRequestCode)
            R.id.tv_nick -> {
                val dialog = NickNameDialog.newInstance(tv_nick.text.toString())
                dialog.showDialog(childFragmentManager)
                // The typed name goes to the presenter. The name the presenter returns is what
                // gets shown and written into the cached profile.
                dialog.setCallback { nickname ->
                    profilePresenter.updateNickname(nickname) { newNickname ->
                        tv_nick.text = newNickname
                        val profile = AppUtils.getProfile()
                        profile?.let {
                            it.nickName = newNickname
                            AppUtils.saveProfile(it)
                        }
                    }
                }
            }
            R.id.tv_miner_in -> startActivity<IncomeActivity>("type" to false)
            R.id.tv_task_in -> startActivity<IncomeActivity>("type" to true)
            // "master" uses the same page mapping as renderAssets: true only when the pager is on
            // page 1.
            R.id.tv_eth_wallet -> startActivity<WalletActivity>("type" to false, "master" to (vp_account.currentItem == 1))
            R.id.tv_lsc_wallet -> startActivity<WalletActivity>("type" to true, "master" to (vp_account.currentItem == 1))
            R.id.tv_invite -> {
                val inviteCode = AppUtils.token
                // The token is the last path segment of the invite link, so nothing opens when it
                // is null or empty.
                if (!TextUtils.isEmpty(inviteCode)) {
                    // Retrofit base URLs end in "/", so the result is base URL +
                    // "v1/user/extension/" + token.
                    WebActivity.openUrl(context(), getString(R.string.invite_code), "${LSApplication.retrofitFactory.retrofit().baseUrl()}v1/user/extension/$inviteCode")
                }
            }
            else -> AppUtils.showToast(R.string.come_soon)
        }
    }

    /**
     * Resets to page 0 and the transfer-asset label, which match how renderAssets treats page 0.
     * The transfer listener receives a page index, and index 1 opens TransferActivity as master.
     */
    private fun setupPager(wallet: WalletEntity?) {
        vp_account.adapter = WalletAdapter(wallet).apply {
            setTransferListener {
                startActivity<TransferActivity>("master" to (it == 1))
            }
        }
        vp_account.currentItem = 0
        tv_asset_label.text = getString(R.string.transfer_asset)
        vp_account.setPageTransformer(false, ScalePageTransformer())
    }

    private fun showWallet(wallet: WalletEntity) {
        // setupPager replaces the adapter and returns to page 0, so the assets are rendered after
        // it, for the page it shows.
        setupPager(wallet)
        renderAssets(vp_account.currentItem == 1, wallet)
        // Saved only after rendering, so the page-change listener's later renders read this
        // wallet's values.
        AppUtils.saveWallet(wallet)
    }

    private fun showProfile(profile: ProfileEntity) {
        tv_nick.text = profile.nickName
        // 0、1：未认证；2：已认证
        when (profile.infoStatus) {
            0, 1 -> {
                tv_auth.text = getString(R.string.no_auth)
                tv_auth.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.personal_hook_gray_s, 0, 0, 0)
            }
            2 -> {
                tv_auth.text = getString(R.string.has_auth)
                tv_auth.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.personal_hook_s, 0, 0, 0)
            }
        }
        // Any value other than 1 counts as unset. The flag lets checkSetPayPwd show the dialog
        // again after this first prompt.
        if (profile.transPwdStatus != 1) {
            needSetPayPwd = true
            showSetPayPwdDialog()
        }
        ImageLoader.loadUrl(profile.thumb, iv_avatar)
        AppUtils.saveAvatar(profile.thumb)
        AppUtils.saveProfile(profile)
    }

    /**
     * Each row shows the amount to eight decimals, then amount × rate to two decimals; for
     * example, 2 LSC at rate 0.5 gives the value 1.00. The span styles the text from index 0 up to
     * "≈", which is the amount part. A null wallet changes nothing.
     */
    private fun renderAssets(isMaster: Boolean, wallet: WalletEntity?) {
        wallet?.let {
            val format = String.format(getString(R.string.about_money_new),
                    if (isMaster) AppUtils.formatEightDecimals(it.main.lsc)
                    else AppUtils.formatEightDecimals(it.trans.lsc),
                    if (isMaster) AppUtils.formatTwoDecimals(it.main.lsc * it.rate.lsc)
                    else AppUtils.formatTwoDecimals(it.trans.lsc * it.rate.lsc))
            tv_asset_lsc.text = AppUtils.colorSizeSpan(format, 0, format.indexOf("≈"), R.color.T, 16)

            val formatEth = String.format(getString(R.string.about_money_new),
                    if (isMaster) AppUtils.formatEightDecimals(it.main.eth)
                    else AppUtils.formatEightDecimals(it.trans.eth),
                    if (isMaster) AppUtils.formatTwoDecimals(it.main.eth * it.rate.eth)
                    else AppUtils.formatTwoDecimals(it.trans.eth * it.rate.eth))
            tv_asset_eth.text = AppUtils.colorSizeSpan(formatEth, 0, formatEth.indexOf("≈"), R.color.T, 16)

            tv_asset_label.text = if (isMaster) getString(R.string.master_asset) else getString(R.string.transfer_asset)
        }
    }

    /**
     * Re-reads the cached profile, so an update saved since showProfile suppresses the dialog. A
     * dialog still open is not opened again.
     */
    private fun checkSetPayPwd() {
        if (needSetPayPwd) {
            val profile = AppUtils.getProfile()
            if (profile != null && profile.transPwdStatus != 1 && childFragmentManager.findFragmentByTag(PayPwdDialog::class.java.simpleName) == null) {
                showSetPayPwdDialog()
            }
        }
    }

    private fun showSetPayPwdDialog() {
        val title = getString(R.string.set_pay_pwd)
        val hint = getString(R.string.pwd_hint_new)
        val passwordDialog = PayPwdDialog.newInstance(title, hint)
        passwordDialog.setCallback(object : ValueCallback<String> {
            // The success flag is not read; whatever string the dialog passes goes to
            // changePassword.
            override fun onValueChanged(success: Boolean, data: String) = passwordPresenter.changePassword(data)
        })
        passwordDialog.showDialog(childFragmentManager)
    }

    override fun onResume() {
        super.onResume()
        // Both this and onHiddenChanged call checkSetPayPwd, so the prompt can return whether the
        // fragment comes back by resuming or by being shown in a hide/show transaction.
        if (!isHidden) checkSetPayPwd()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) checkSetPayPwd()
    }

    private lateinit var broadcastReceiver: BroadcastReceiver
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (settingsRequestCode == requestCode && Activity.RESULT_OK == resultCode) {
            // Reloads from the cached avatar value rather than from the returned intent.
            ImageLoader.loadUrl(AppUtils.avatar, iv_avatar)
        }
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy, so no refresh broadcast reaches the fragment after
        // it is destroyed.
        LocalBroadcastManager.getInstance(context()).unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }
}
