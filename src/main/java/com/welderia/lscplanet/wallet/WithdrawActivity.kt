/*
 * Runs a withdrawal screen for one of two currencies, chosen by the "type" extra: 1 selects LSC
 * and any other value selects ETH. onCreate fills the balance and unit labels from the cached
 * wallet. It then loads the system config, which either sets the minimum amounts or closes the
 * screen. Each edit of the amount asks WithdrawPresenter for a fee, and the fee comes back through
 * showServiceFee to be used later by the click checks. Pressing withdraw runs local checks on the
 * address, minimum and balance, then submitWithdraw and onValueChanged walk withdrawStep through
 * the password, Google code and SMS code dialogs before submitting, and showSuccess broadcasts a
 * wallet refresh and moves on to the waiting screen.
 */
package com.welderia.lscplanet.wallet

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.welderia.library.crypto.Toasts
import com.welderia.lscplanet.R
import com.welderia.lscplanet.animation.ValueCallback
import com.welderia.lscplanet.base.BaseActivity
import com.welderia.lscplanet.entity.ServiceFeeEntity
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.helper.NumberInputFilter
import com.welderia.lscplanet.helper.VerifyHelper
import com.welderia.lscplanet.mvp.presenter.BasicPresenter
import com.welderia.lscplanet.presenter.VerifyPresenter
import com.welderia.lscplanet.presenter.WithdrawPresenter
import com.welderia.lscplanet.mvp.view.WithdrawView
import com.welderia.lscplanet.personal.AuthActivity
import com.welderia.lscplanet.personal.SafeCenterActivity
import com.welderia.lscplanet.personal.SetPwdActivity
import com.welderia.lscplanet.widget.LSToolbar
import com.welderia.lscplanet.widget.dialog.AuthStepDialog
import com.welderia.lscplanet.widget.dialog.GoogleCodeDialog
import com.welderia.lscplanet.widget.dialog.PayPwdDialog
import com.welderia.lscplanet.widget.dialog.PromptDialog
import com.welderia.lscplanet.widget.dialog.SMSCodeDialog
import com.welderia.lscplanet.zxing.ui.ScannerActivity
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivity

/**
 * Serves as the amount field's TextWatcher, the click listener for the scanner, all and withdraw
 * views, the ValueCallback that receives each verification dialog's entered value, and the
 * WithdrawView the presenters report back to.
 */
class WithdrawActivity : BaseActivity(), TextWatcher, View.OnClickListener,
    ValueCallback<String>,
    WithdrawView {
    /**
     * Holds the last fee delivered by showServiceFee and stays 0.0 until one arrives, so balance
     * checks made before any fee response treat the fee as zero; in both currencies it is compared
     * against the available ETH.
     */
    private var serviceFee = 0.0
    /**
     * Minimum withdrawal amounts taken from the system config; both stay 0.0 until
     * loadSystemConfig succeeds.
     */
    private var ethLimit = 0.0
    private var lscLimit = 0.0

    /**
     * Each lazy value is computed once on first access and the same reference is reused for the
     * life of the activity.
     */
    private val wallet by lazy { AppUtils.wallet }
    private val profile by lazy { AppUtils.getProfile() }
    private val withdrawPresenter by lazy { WithdrawPresenter(this) }
    private val basicPresenter by lazy { BasicPresenter(this) }
    private val verifyPresenter by lazy { VerifyPresenter(this) }

    /**
     * One dialog instance is kept so step 2 can reset its code button; first access throws if
     * profile is null.
     */
    private val smsDialog by lazy { SMSCodeDialog.newInstance(profile!!.tel) }
    /**
     * -1 means no verification flow has started; submitWithdraw sets it to 0 before any dialog
     * value is expected.
     */
    private var withdrawStep = -1
    /**
     * A missing extra defaults to 1, so the screen falls back to LSC.
     */
    private val isLSC: Boolean by lazy { intent.getIntExtra("type", 1) == 1 }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * Runs on every edit of the amount field: empty text clears the fee and count labels, and a
     * positive amount such as "0.5" requests a fee for the current type, amount and address.
     */
    override fun afterTextChanged(editable: Editable?) {
        if (TextUtils.isEmpty(editable)) {
            find<TextView>(R.id.tv_service_fee).text = ""
            find<TextView>(R.id.tv_count).text = ""
            return
        }
        // A zero, negative or unfinished (".") amount clears the fee and count instead of asking
        // for a fee.
        if ((findViewById<EditText>(R.id.edt_number).text.toString().toDoubleOrNull() ?: 0.0) <= 0) {
            find<TextView>(R.id.tv_service_fee).text = ""
            find<TextView>(R.id.tv_count).text = ""
        } else {
            withdrawPresenter.loadWithdrawFee(intent.getIntExtra("type", 1), findViewById<EditText>(R.id.edt_number).text.toString().toDouble(), findViewById<EditText>(R.id.edt_address).text.toString())
        }
    }

    /**
     * Stores the fee for onClick, and fills tv_count with the typed amount re-read now (0.0 if
     * empty or unparsable), not reduced by the fee: amount 2 and fee 0.01 still show 2.
     */
    override fun showServiceFee(data: ServiceFeeEntity) {
        serviceFee = data.poundage
        find<TextView>(R.id.tv_service_fee).text = AppUtils.formatEightDecimals(data.poundage)
        find<TextView>(R.id.tv_count).text = AppUtils.formatEightDecimals(
            when {
                TextUtils.isEmpty(findViewById<EditText>(R.id.edt_number).text.toString()) -> {
                    0.0
                }
                else -> {
                    findViewById<EditText>(R.id.edt_number).text.toString().toDoubleOrNull() ?: 0.0
                }
            }
        )
    }

    override fun showSuccess() {
        // Tells other listeners to reload the wallet before this screen is replaced by the waiting
        // screen with the same type.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_refresh_wallet"))
        startActivity<WithdrawWaitActivity>("type" to intent.getIntExtra("type", 1))
        finish()
    }

    override fun showMessage(msg: String) {
        PromptDialog.newInstance(msg).showDialog(supportFragmentManager)
    }

    /**
     * checkAuthentication runs here only to show the setup dialog early; its result is ignored and
     * checked again in submitWithdraw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        find<LSToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        find<ImageView>(R.id.iv_scanner).setOnClickListener(this)
        find<TextView>(R.id.tv_all).setOnClickListener(this)
        find<Button>(R.id.btn_withdraw).setOnClickListener(this)
        find<EditText>(R.id.edt_number).addTextChangedListener(this)
        find<EditText>(R.id.edt_number).filters = arrayOf(NumberInputFilter(8))
        checkAuthentication()
        // The shown balance is the available amount, total minus the unable part: lsc 10 and
        // unableLsc 2.5 display 7.5 LSC. The fee unit is ETH in both branches.
        if (null != wallet) {
            if (isLSC) {
                find<TextView>(R.id.tv_asset).text = String.format("%s%s", AppUtils.formatEightDecimals(wallet!!.main.lsc.minus(wallet!!.main.unableLsc)), " LSC")
                find<TextView>(R.id.tv_account_unit).text = getString(R.string.lsc_cap)
                find<TextView>(R.id.tv_number_unit).text = getString(R.string.lsc_cap)
                find<TextView>(R.id.tv_fee_unit).text = getString(R.string.eth_cap)
                find<LSToolbar>(R.id.toolbar).setText(R.string.withdraw_lsc_title)
            } else {
                find<TextView>(R.id.tv_asset).text = String.format("%s%s", AppUtils.formatEightDecimals(wallet!!.main.eth.minus(wallet!!.main.unableEth)), " ETH")
                find<TextView>(R.id.tv_account_unit).text = getString(R.string.eth_cap)
                find<TextView>(R.id.tv_number_unit).text = getString(R.string.eth_cap)
                find<TextView>(R.id.tv_fee_unit).text = getString(R.string.eth_cap)
                find<LSToolbar>(R.id.toolbar).setText(R.string.withdraw_eth_title)
            }
        }
        // Only withdraw == 1 keeps the screen open and sets the limits; any other value, or a null
        // entity, shows a toast and finishes. The hint passes the raw limit to its format string,
        // while the description uses the formatted limit.
        basicPresenter.loadSystemConfig { msg, entity ->
            if (entity != null) {
                if (entity.withdraw == 1) {
                    ethLimit = entity.eth_withdraw_limit
                    lscLimit = entity.lsc_withdraw_limit

                    if (isLSC) {
                        findViewById<EditText>(R.id.edt_number).hint = String.format(getString(R.string.withdraw_number_limit), lscLimit)
                        find<TextView>(R.id.tv_withdraw_desc).text = String.format(getString(R.string.withdraw_number_limit_desc), AppUtils.formatEightDecimals(lscLimit) + "个" + "LSC", "LSC")
                    } else {
                        findViewById<EditText>(R.id.edt_number).hint = String.format(getString(R.string.withdraw_number_limit), ethLimit)
                        find<TextView>(R.id.tv_withdraw_desc).text = String.format(getString(R.string.withdraw_number_limit_desc), AppUtils.formatEightDecimals(ethLimit) + "个" + "ETH", "ETH")
                    }
                } else {
                    Toasts.showLongRes(this, R.string.withdraw_disable)
                    finish()
                }
            } else {
                Toasts.showLong(this, msg)
                finish()
            }
        }
    }

    /**
     * Dispatches the three clickable views registered in onCreate.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_withdraw -> {
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.edt_address).text)) {
                    AppUtils.showToast(R.string.withdraw_address_not_empty)
                    return
                }
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.edt_number).text)) {
                    AppUtils.showToast(R.string.withdraw_amount_not_empty)
                    return
                }
                // Amount below the minimum for the chosen currency is rejected; unparsable text
                // counts as 0.0 and so fails whenever the limit is positive.
                if (isLSC) {
                    if ((findViewById<EditText>(R.id.edt_number).text.toString().toDoubleOrNull() ?: 0.0) < lscLimit) {
                        PromptDialog.newInstance(String.format(getString(R.string.withdraw_amount_lsc), AppUtils.formatEightDecimals(lscLimit)))
                            .showDialog(supportFragmentManager)
                        return
                    }
                } else {
                    if ((findViewById<EditText>(R.id.edt_number).text.toString().toDoubleOrNull() ?: 0.0) < ethLimit) {
                        PromptDialog.newInstance(String.format(getString(R.string.withdraw_amount_eth), AppUtils.formatEightDecimals(ethLimit)))
                            .showDialog(supportFragmentManager)
                        return
                    }
                }
                // With a null wallet the click does nothing further.
                if (null != wallet) {
                    if (isLSC) {
                        // LSC path: available LSC must be above the limit, the formatted available
                        // LSC must cover the amount, and available ETH must cover serviceFee
                        // before submitting.
                        if ((wallet!!.main.lsc.minus(wallet!!.main.unableLsc)) > lscLimit) {
                            if ((AppUtils.formatEightDecimals(wallet!!.main.lsc.minus(wallet!!.main.unableLsc)).toDouble() - findViewById<EditText>(R.id.edt_number).text.toString().toDouble()) >= 0) {
                                val eth = wallet!!.main.eth.minus(wallet!!.main.unableEth)
                                if ((eth - serviceFee) >= 0) {
                                    submitWithdraw()
                                } else {
                                    // The value shown is available ETH minus the fee, which on
                                    // this path is below zero.
                                    PromptDialog.newInstance(String.format(getString(R.string.withdraw_amount_prompt), AppUtils.formatEightDecimals(eth - serviceFee)))
                                        .showDialog(supportFragmentManager)
                                }
                            } else {
                                PromptDialog.newInstance(getString(R.string.master_lsc_balance_not_enough)).showDialog(supportFragmentManager)
                            }
                        } else {
                            PromptDialog.newInstance(getString(R.string.master_lsc_balance_not_enough)).showDialog(supportFragmentManager)
                        }
                    } else {
                        // ETH path: what remains after the amount must cover the fee. With
                        // available 1.0 and fee 0.01, an amount of 0.95 leaves 0.05 and passes,
                        // while 0.995 leaves 0.005 and is refused.
                        val eth = wallet!!.main.eth.minus(wallet!!.main.unableEth)
                        if (eth > ethLimit) {
                            if ((AppUtils.formatEightDecimals(wallet!!.main.eth.minus(wallet!!.main.unableEth)).toDouble() - findViewById<EditText>(R.id.edt_number).text.toString().toDouble()) >= serviceFee) {
                                submitWithdraw()
                            } else {
                                PromptDialog.newInstance(String.format(getString(R.string.withdraw_amount_prompt), AppUtils.formatEightDecimals(eth - serviceFee)))
                                    .showDialog(supportFragmentManager)
                            }
                        } else {
                            PromptDialog.newInstance(getString(R.string.master_eth_balance_not_enough)).showDialog(supportFragmentManager)
                        }
                    }

                }
            }
            // Fills the field with the whole available balance, which fires afterTextChanged and
            // so a fee request using the address, hence the address is required first.
            R.id.tv_all -> {
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.edt_address).text)) {
                    AppUtils.showToast(R.string.withdraw_address_not_empty)
                    return
                }
                if (null != wallet) {
                    if (isLSC) {
                        findViewById<EditText>(R.id.edt_number).setText(AppUtils.formatEightDecimals(wallet!!.main.lsc.minus(wallet!!.main.unableLsc)))
                    } else {
                        findViewById<EditText>(R.id.edt_number).setText(AppUtils.formatEightDecimals(wallet!!.main.eth.minus(wallet!!.main.unableEth)))
                    }
                    // Moves the cursor to the end of the inserted amount.
                    findViewById<EditText>(R.id.edt_number).setSelection(findViewById<EditText>(R.id.edt_number).text.length)
                }
            }
            R.id.iv_scanner -> {
                // The scan result returns through onActivityResult.
                ScannerActivity.start(this)
            }
        }
    }

    /**
     * Re-checks authentication, which shows the setup dialog if needed, and refuses the profile's
     * own address. Otherwise it opens the pay password dialog and sets step 0, so the next dialog
     * value is treated as the password.
     */
    private fun submitWithdraw() {
        if (!checkAuthentication() || null == profile) {
            return
        }
        val address = findViewById<EditText>(R.id.edt_address).text.toString()
        if (address == profile!!.address) {
            PromptDialog.newInstance(getString(R.string.withdraw_address_is_not_self)).showDialog(supportFragmentManager)
        } else {
            PayPwdDialog.newInstance(getString(R.string.pay_pwd)).showDialog(supportFragmentManager)
            withdrawStep = 0
        }
    }

    // Steps: 0 pay password, 1 Google code, 2 SMS code (empty data requests a new code), 3 submit
    override fun onValueChanged(success: Boolean, data: String) {
        // The step only advances inside the presenter callbacks, so until a callback runs the next
        // value is handled again by the current step.
        when (withdrawStep) {
            0 -> {
                verifyPresenter.verifyPayPassword(data) {
                    GoogleCodeDialog.newInstance().showDialog(supportFragmentManager)
                    withdrawStep = 1
                }
            }
            1 -> {
                verifyPresenter.verifyCode(data) {
                    smsDialog.showDialog(supportFragmentManager)
                    withdrawStep = 2
                }
            }
            2 -> {
                if (TextUtils.isEmpty(data)) {
                    // Requests a new SMS code through VerifyHelper, then resets the dialog's code
                    // button once the code is sent.
                    VerifyHelper.startVerify(this) {
                        basicPresenter.sendSmsCode(profile!!.tel) {
                            smsDialog.resetCodeButton()
                            // Stays at step 2: an empty value asks for another code, a typed one
                            // moves on to step 3.
                            withdrawStep = 2
                        }
                    }
                } else {
                    // The typed code is handled at once as step 3 by calling this method again
                    // with the same data.
                    withdrawStep = 3
                    onValueChanged(true, data)
                }
            }
            3 -> {
                // Sends the SMS code with the phone number. In its callback the withdrawal is
                // submitted with amount and address re-read from the fields, so edits made while
                // the dialogs were open are used, and the step returns to 0.
                basicPresenter.submitPhoneBind(profile!!.tel, data) {
                    withdrawPresenter.submitWithdraw(intent.getIntExtra("type", 1), findViewById<EditText>(R.id.edt_number).text.toString().toDouble(), findViewById<EditText>(R.id.edt_address).text.toString())
                    withdrawStep = 0
                }
            }
        }
    }


    /**
     * Returns false without a dialog when there is no profile. It also returns false, showing
     * AuthStepDialog, when the pay password, identity info, email or Google setting is missing;
     * each dialog flag is true when that part is done. Options 1 to 3 open the matching setup
     * screen.
     */
    private fun checkAuthentication(): Boolean {
        val user = AppUtils.getProfile() ?: return false

        if (user.transPwdStatus == 0 || user.infoStatus != 2 || user.emailStatus == 0 || user.googleStatus == 0) {
            AuthStepDialog.newInstance(user.transPwdStatus == 1, user.infoStatus == 2, user.emailStatus == 2 && user.googleStatus == 2).also {
                it.showDialog(supportFragmentManager)
                it.setCallback { option ->
                    when (option) {
                        1 -> it.startActivity<SetPwdActivity>("step" to 3)
                        2 -> it.startActivity<AuthActivity>("status" to 0)
                        3 -> it.startActivity<SafeCenterActivity>()
                    }
                }
            }
            return false
        }
        return true
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 1110 with a "scanner_result" extra fills the address; the request code
        // is not checked. Setting the address does not trigger a fee request, because only the
        // amount field has the watcher.
        if (resultCode == 1110) {
            val result = data?.getStringExtra("scanner_result")
            findViewById<EditText>(R.id.edt_address).setText(result)
        }
    }

    /**
     * Supplies the layout that BaseActivity inflates, which the find calls in onCreate depend on.
     */
    override fun getLayoutId(): Int = R.layout.activity_withdraw
}
