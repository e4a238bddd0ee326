/*
 * Runs the purchase of one miner, whose data comes from the "data" intent extra. Tapping next
 * reloads the profile and checks account setup, then checks the wallet balance for the chosen
 * currency. The dialogs then chain through pay password, Google code and SMS code, each one
 * reporting back through onValueChanged. pendingStep holds the shared progress and decides which
 * presenter call each returned value goes to. A successful final step asks BuyMinerPresenter to
 * buy, and the result screen opens through showBuyResult.
 */
package com.welderia.lscplanet.miner

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import com.welderia.lscplanet.R
import com.welderia.lscplanet.animation.ValueCallback
import com.welderia.lscplanet.base.BaseActivity
import com.welderia.lscplanet.entity.MinerEntity
import com.welderia.lscplanet.entity.MinerResultEntity
import com.welderia.lscplanet.entity.ProfileEntity
import com.welderia.lscplanet.entity.WalletEntity
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.helper.VerifyHelper
import com.welderia.lscplanet.image.ImageLoader
import com.welderia.lscplanet.mvp.presenter.BasicPresenter
import com.welderia.lscplanet.mvp.presenter.BuyMinerPresenter
import com.welderia.lscplanet.presenter.PersonalPresenter
import com.welderia.lscplanet.presenter.VerifyPresenter
import com.welderia.lscplanet.mvp.view.MinerViews
import com.welderia.lscplanet.personal.AuthActivity
import com.welderia.lscplanet.personal.SafeCenterActivity
import com.welderia.lscplanet.personal.SetPwdActivity
import com.welderia.lscplanet.widget.dialog.AuthStepDialog
import com.welderia.lscplanet.widget.dialog.GoogleCodeDialog
import com.welderia.lscplanet.widget.dialog.PayPwdDialog
import com.welderia.lscplanet.widget.dialog.PromptDialog
import com.welderia.lscplanet.widget.dialog.SMSCodeDialog
import kotlinx.android.synthetic.main.activity_buy_miner.*
import org.jetbrains.anko.startActivity

class BuyMinerActivity : BaseActivity(), ValueCallback<String>, MinerViews.MinerBuyView {
    private val basicPresenter: BasicPresenter by lazy { BasicPresenter(this) }
    private val personalPresenter: PersonalPresenter by lazy { PersonalPresenter(this) }
    private val buyMinersPresenter: BuyMinerPresenter by lazy { BuyMinerPresenter(this) }
    private val verifyPresenter: VerifyPresenter by lazy { VerifyPresenter(this) }
    /**
     * Built on first use with the loaded user's phone number, so user must already be set. The
     * same instance is reused so that resetCodeButton acts on the dialog being shown.
     */
    private val smsDialog: SMSCodeDialog by lazy { SMSCodeDialog.newInstance(user!!.tel) }

    // Current verification step: 0 pay password, 1 Google code, 2 SMS code, 3 submit
    private var pendingStep = -1
    /**
     * 1 pays in LSC and 2 in ETH, and the value is passed straight to buyMiner. The default of 2
     * matches the ETH price that onCreate shows first.
     */
    private var payWay = 2
    private var user: ProfileEntity? = null
    /**
     * Once fetched, the wallet is kept and never reloaded, so later taps check the balance against
     * the first result.
     */
    private var assets: WalletEntity? = null
    private lateinit var miner: MinerEntity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar.setNavigationOnClickListener { finish() }
        btn_next.setOnClickListener {
            // The profile is fetched again on every tap, so account setup finished in another
            // screen is seen on the next attempt.
            personalPresenter.loadUserInfo{ result ->
                user = result
                prepareBuy()
            }
        }
        radio_buy_way.setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.radio_lsc -> {
                    payWay = 1
                    showPrice(miner.lsc, "LSC")
                }
                R.id.radio_eth -> {
                    payWay = 2
                    showPrice(miner.eth, "ETH")
                }
            }
        }

        // The radio listener reads miner, but it only runs on user changes that come after
        // onCreate has set this field.
        miner = intent.getParcelableExtra("data")

        ImageLoader.loadImage(miner.detail_image, iv_miner)
        tv_name.text = miner.name
        tv_sale_price.text = String.format(getString(R.string.sale_price_format), miner.eth.toString() + "ETH/" + miner.lsc + "LSC")
        tv_stock.text = String.format(getString(R.string.stock_count), miner.surplusNumber)
        showPrice(miner.eth, "ETH")
    }

    /**
     * The wallet is loaded only after the account passes checkAuthorized, and the balance check
     * waits for that load to return.
     */
    private fun prepareBuy() {
        if (checkAuthorized()) {
            if (assets == null) {
                personalPresenter.loadWalletInfo { result ->
                    assets = result
                    checkBalance()
                }
            } else checkBalance()
        }
    }

    /**
     * Returns true only when all four status fields are non-zero and infoStatus is 2. Otherwise it
     * shows the setup dialog and returns false, so the purchase stops here.
     */
    private fun checkAuthorized(): Boolean {
        if (user != null) {
            if (user!!.transPwdStatus != 0 && user!!.infoStatus == 2 && user!!.emailStatus != 0 && user!!.googleStatus != 0) {
                return true
            } else {
                val pwd = user!!.transPwdStatus == 1
                val info = user!!.infoStatus == 2
                // Security counts as done only when both email and Google are at status 2, which
                // is stricter than the non-zero test above.
                val safe = user!!.emailStatus == 2 && user!!.googleStatus == 2
                val dialog = AuthStepDialog.newInstance(pwd, info, safe)
                dialog.showDialog(supportFragmentManager)
                // The dialog's step numbers map 1 to password setup, 2 to identity auth and 3 to
                // the security center.
                dialog.setCallback { step ->
                    when (step) {
                        1 -> dialog.activity!!.startActivity<SetPwdActivity>("step" to 3)
                        2 -> dialog.activity!!.startActivity<AuthActivity>("status" to 0)
                        3 -> dialog.activity!!.startActivity<SafeCenterActivity>()
                    }
                }
            }
        }
        return false
    }

    /**
     * The spendable amount is the balance minus its unusable part. For example, 10 LSC with 2
     * locked and a price of 8 passes, because 8 >= 8.
     */
    private fun checkBalance() {
        if (assets != null) {
            when (payWay) {
                1 ->
                    if (assets!!.trans.lsc - assets!!.trans.unableLsc >= miner.lsc) {
                        val title = getString(R.string.pay_pwd)
                        val dialog = PayPwdDialog.newInstance(title)
                        dialog.showDialog(supportFragmentManager)
                        // Setting the step to 0 means the password the dialog reports next goes to
                        // verifyPayPassword.
                        pendingStep = 0
                    } else {
                        val dialog = PromptDialog.newInstance(getString(R.string.transfer_lsc_balance_not_enough))
                        dialog.showDialog(supportFragmentManager)
                    }
                2 ->
                    if (assets!!.trans.eth - assets!!.trans.unableEth >= miner.eth) {
                        val title = getString(R.string.pay_pwd)
                        val dialog = PayPwdDialog.newInstance(title)
                        dialog.showDialog(supportFragmentManager)
                        pendingStep = 0
                    } else {
                        val dialog = PromptDialog.newInstance(getString(R.string.transfer_eth_balance_not_enough))
                        dialog.showDialog(supportFragmentManager)
                    }
            }
        }
    }

    /**
     * Each case advances pendingStep only inside the presenter's success callback, so a failed
     * check leaves the step as it is and the same dialog's next value is tried again.
     */
    override fun onValueChanged(verified: Boolean, data: String) {
        when (pendingStep) {
            0 -> verifyPresenter.verifyPayPassword(data) {
                GoogleCodeDialog.newInstance().showDialog(supportFragmentManager)
                pendingStep = 1
            }
            1 -> verifyPresenter.verifyCode(data) {
                smsDialog.showDialog(supportFragmentManager)
                pendingStep = 2
            }
            2 -> {
                // An empty value is a request to send a code. The human check runs first, then the
                // SMS is sent, then the step moves to 3, so the code entered next is submitted.
                if (TextUtils.isEmpty(data)) {
                    VerifyHelper.startVerify(this) {
                        basicPresenter.sendSmsCode(user!!.tel) {
                            smsDialog.resetCodeButton()
                            pendingStep = 3
                        }
                    }
                } else { //fast call
                    // A non-empty value skips sending and calls this method again right away, so
                    // the code is handled as step 3.
                    pendingStep = 3
                    onValueChanged(true, data)
                }
            }
            // The purchase uses quantity 1. Resetting to 0 means any later callback starts again
            // with pay password verification.
            3 -> basicPresenter.submitPhoneBind(user!!.tel, data) {
                buyMinersPresenter.buyMiner(payWay, 1, miner.id)
                pendingStep = 0
            }
        }
    }

    private fun showPrice(price: Double, currency: String) {
        val priceTxt = String.format(getString(R.string.price_format), AppUtils.formatFiveDecimals(price) + currency)
        val span = SpannableString(priceTxt)
        // The text is enlarged to 36dp from the third character up to the last three characters.
        // Both currency codes passed in are three letters long.
        span.setSpan(AbsoluteSizeSpan(36, true), 2, priceTxt.length - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_price.text = span
    }

    override fun showBuyResult(value: MinerResultEntity) {
        startActivity<BuyResultActivity>("data" to value)
    }

    /**
     * Only code 400 shows its message, and any other error code is ignored here.
     */
    override fun showError(code: Int, msg: String) {
        when (code) {
            400 -> {
                val dialog = PromptDialog.newInstance(msg)
                dialog.showDialog(supportFragmentManager)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_buy_miner
    }
}
