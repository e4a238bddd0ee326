/*
 * Checks and submits a transfer of ETH or LSC from one of two wallet balances, named main and
 * trans, using two accordion panels that each hold an amount field, plus a tab bar that picks the
 * currency. Balances are read once from AppUtils.wallet and shown as total minus the frozen
 * (unable) part. They cap the amount the user may enter, and panel 1 also needs enough main ETH to
 * cover the fee fetched as its amount changes. The transfer button first runs ensureVerified. It
 * then moves the step counter through pay password, Google code and SMS dialogs in onValueChanged
 * before calling transferIn or transferOut. A finished transfer shows a prompt, broadcasts a
 * wallet refresh and closes the screen on dismissal.
 */
package com.welderia.lscplanet.wallet

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.welderia.lscplanet.R
import com.welderia.lscplanet.animation.ValueCallback
import com.welderia.lscplanet.base.BaseActivity
import com.welderia.lscplanet.entity.ServiceFeeEntity
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.helper.VerifyHelper
import com.welderia.lscplanet.mvp.presenter.BasicPresenter
import com.welderia.lscplanet.presenter.TransferPresenter
import com.welderia.lscplanet.presenter.VerifyPresenter
import com.welderia.lscplanet.mvp.view.TransferView
import com.welderia.lscplanet.personal.AuthActivity
import com.welderia.lscplanet.personal.SafeCenterActivity
import com.welderia.lscplanet.personal.SetPwdActivity
import com.welderia.lscplanet.widget.dialog.AuthStepDialog
import com.welderia.lscplanet.widget.dialog.GoogleCodeDialog
import com.welderia.lscplanet.widget.dialog.PayPwdDialog
import com.welderia.lscplanet.widget.dialog.PromptDialog
import com.welderia.lscplanet.widget.dialog.SMSCodeDialog
import com.welderia.lscplanet.widget.sliding.OnTabSelectedListener
import kotlinx.android.synthetic.main.activity_transfer.*
import org.jetbrains.anko.support.v4.startActivity

/**
 * The activity is its own text watcher, click listener, dialog value callback and presenter view,
 * so input, clicks, dialog results and presenter replies all land in the members below and share
 * the step and fee fields.
 */
class TransferActivity : BaseActivity(), TextWatcher, View.OnClickListener, ValueCallback<String>, TransferView {
    private val basicPresenter by lazy { BasicPresenter(this) }
    private val verifyPresenter by lazy { VerifyPresenter(this) }
    /**
     * Built once on first use and then reused, so resetCodeButton in step 2 acts on the same
     * dialog instance that was shown; it reads the profile phone when first touched.
     */
    private val smsDialog by lazy { SMSCodeDialog.newInstance(profile!!.tel) }

    /** Returns true when all security steps are done; otherwise shows the step dialog. */
    private fun ensureVerified(): Boolean {
        val profile = AppUtils.getProfile()
        if (profile != null) {
            // Any missing setting blocks the transfer; for example transPwdStatus 1, infoStatus 2,
            // emailStatus 2 and googleStatus 0 still opens the step dialog because of the Google
            // check.
            if (profile.transPwdStatus == 0 || profile.infoStatus != 2 || profile.emailStatus == 0 || profile.googleStatus == 0) {
                // The three flags tell the dialog which steps are done; the third is true only
                // when both emailStatus and googleStatus equal 2.
                val dialog = AuthStepDialog.newInstance(profile.transPwdStatus == 1, profile.infoStatus == 2, (profile.emailStatus == 2) and (profile.googleStatus == 2))
                dialog.showDialog(supportFragmentManager)
                // Options 1, 2 and 3 open the password, identity and security screens; any other
                // option does nothing.
                dialog.setCallback { option ->
                    when (option) {
                        1 -> dialog.startActivity<SetPwdActivity>("step" to 3)
                        2 -> dialog.startActivity<AuthActivity>("status" to 0)
                        3 -> dialog.startActivity<SafeCenterActivity>()
                    }
                }
                return false
            }
            return true
        }
        // With no stored profile the method returns false without showing anything, so the
        // transfer button silently does nothing.
        return false
    }

    private val transferPresenter by lazy { TransferPresenter(this) }
    /**
     * Read once on first access, so every balance shown and checked on this screen comes from that
     * snapshot and does not change while the activity lives.
     */
    private val wallet by lazy { AppUtils.wallet }
    private val profile by lazy { AppUtils.getProfile() }

    /**
     * Both panels show the same pair of figures, main and trans, each as balance minus frozen
     * amount in the currency of the selected tab (0 is ETH, otherwise LSC); with no wallet the
     * labels keep their layout text.
     */
    private fun renderBalances() {
        if (wallet != null) {
            if (tabLayout.currentItem == 0) {
                tv_master_money1.text = String.format(getString(R.string.asset_eth), AppUtils.formatEightDecimals(wallet!!.main.eth - wallet!!.main.unableEth))
                tv_transfer_money1.text = String.format(getString(R.string.asset_eth), AppUtils.formatEightDecimals(wallet!!.trans.eth - wallet!!.trans.unableEth))
                tv_master_money2.text = String.format(getString(R.string.asset_eth), AppUtils.formatEightDecimals(wallet!!.main.eth - wallet!!.main.unableEth))
                tv_transfer_money2.text = String.format(getString(R.string.asset_eth), AppUtils.formatEightDecimals(wallet!!.trans.eth - wallet!!.trans.unableEth))
            } else {
                tv_master_money1.text = String.format(getString(R.string.asset_lsc), AppUtils.formatEightDecimals(wallet!!.main.lsc - wallet!!.main.unableLsc))
                tv_transfer_money1.text = String.format(getString(R.string.asset_lsc), AppUtils.formatEightDecimals(wallet!!.trans.lsc - wallet!!.trans.unableLsc))
                tv_master_money2.text = String.format(getString(R.string.asset_lsc), AppUtils.formatEightDecimals(wallet!!.main.lsc - wallet!!.main.unableLsc))
                tv_transfer_money2.text = String.format(getString(R.string.asset_lsc), AppUtils.formatEightDecimals(wallet!!.trans.lsc - wallet!!.trans.unableLsc))
            }
        }
    }

    /**
     * The message argument is ignored in favor of the fixed success text; the refresh broadcast
     * goes out at once, while the screen closes only when the prompt's callback fires.
     */
    override fun showMessage(msg: String) {
        val dialog = PromptDialog.newInstance(getString(R.string.transfer_ok))
        dialog.setCallback { finish() }
        dialog.showDialog(supportFragmentManager)
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_refresh_wallet"))
    }

    /**
     * Shows whatever text the presenter passes, with no further action.
     */
    override fun showTip(msg: String) {
        PromptDialog.newInstance(msg).showDialog(supportFragmentManager)
    }

    override fun getLayoutId() = R.layout.activity_transfer

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Last fee reported by the presenter, in ETH; the panel 1 transfer check subtracts it from the
     * main ETH balance.
     */
    private var transferServiceFee = 0.0
    /**
     * The label always ends in ETH, whichever currency tab is selected.
     */
    override fun showServiceFee(data: ServiceFeeEntity) {
        transferServiceFee = data.poundage
        tv_transfer_fee.text = String.format("%s%s", getString(R.string.service_fee), AppUtils.formatEightDecimals(data.poundage) + " ETH")
    }

    /**
     * Only edt_transfer_number1 is watched, so panel 2 never fetches a fee. Clearing the field
     * resets both the label and the stored fee to zero; text that is no number yet (".") fetches
     * nothing.
     */
    override fun afterTextChanged(editable: Editable?) {
        if (!TextUtils.isEmpty(editable)) {
            edt_transfer_number1.text.toString().toFloatOrNull()?.let { transferPresenter.loadTransferFee(it) }
        } else {
            tv_transfer_fee.text = String.format("%s%s", getString(R.string.service_fee), "0.00000000 ETH")
            transferServiceFee = 0.0
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        toolbar.setNavigationOnClickListener { finish() }
        // The extra defaults to true, which opens panel 2 (main balance, transferOut); false opens
        // panel 1 (trans balance, transferIn).
        val master = intent.getBooleanExtra("master", true)
        if (master) {
            expandLayout2.expand()
            iv_status_2.setImageResource(R.mipmap.down)
        } else {
            expandLayout1.expand()
            iv_status_1.setImageResource(R.mipmap.down)
        }
        layout_transfer1.setOnClickListener(this)
        layout_transfer2.setOnClickListener(this)
        btn_transfer.setOnClickListener(this)
        tv_transfer_all1.setOnClickListener(this)
        tv_transfer_all2.setOnClickListener(this)
        tabLayout.setTitles(getString(R.string.eth_transfer), getString(R.string.lsc_transfer))
        tabLayout.setOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(position: Int) {
                renderBalances()
            }

        })
        // Fee labels read zero until showServiceFee supplies a value.
        tv_transfer_fee.text = String.format("%s%s", getString(R.string.service_fee), "0.00000000 ETH")
        tv_service_fee_1.text = String.format("%s%s", getString(R.string.service_fee), "0.00000000 ETH")
        // The watcher is attached after the fee labels are set, so the initial zero text does not
        // start a fee request.
        edt_transfer_number1.addTextChangedListener(this)
        // Fills the balance labels for the tab selected at start; later tab changes refresh them
        // through the listener above.
        renderBalances()
    }


    // Verification flow: 0 pay password, 1 Google code, 2 SMS code request, 3 SMS code check and transfer
    private var step = -1
    /**
     * Routes each click by view id; the panel headers act as an accordion in which opening one
     * collapses the other, though both can end up collapsed.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.layout_transfer1 -> {
                expandLayout1.toggle()
                // The arrow follows the new state: down when expanded, down_right when collapsed.
                iv_status_1.setImageResource(if (expandLayout1.isExpanded) R.mipmap.down else R.mipmap.down_right)
                if (expandLayout2.isExpanded) {
                    expandLayout2.collapse()
                    iv_status_2.setImageResource(R.mipmap.down_right)
                }
            }
            R.id.layout_transfer2 -> {
                if (expandLayout1.isExpanded) {
                    expandLayout1.collapse()
                    iv_status_1.setImageResource(R.mipmap.down_right)
                }
                expandLayout2.toggle()
                iv_status_2.setImageResource(if (expandLayout2.isExpanded) R.mipmap.down else R.mipmap.down_right)
            }
            R.id.tv_transfer_all1 -> {
                // Fills in the available amount (balance minus frozen); the prompt appears only when
                // it is zero or less.
                if (wallet != null) {
                    if (tabLayout.currentItem == 0) {
                        if (wallet!!.trans.eth - wallet!!.trans.unableEth > 0) {
                            edt_transfer_number1.setText(AppUtils.formatEightDecimals(wallet!!.trans.eth - wallet!!.trans.unableEth))
                            edt_transfer_number1.setSelection(edt_transfer_number1.text.length)
                        } else {
                            PromptDialog.newInstance(getString(R.string.transfer_eth_balance_not_enough))
                                    .showDialog(supportFragmentManager)
                        }
                    } else {
                        if (wallet!!.trans.lsc - wallet!!.trans.unableLsc > 0) {
                            edt_transfer_number1.setText(AppUtils.formatEightDecimals(wallet!!.trans.lsc - wallet!!.trans.unableLsc))
                            edt_transfer_number1.setSelection(edt_transfer_number1.text.length)
                        } else {
                            PromptDialog.newInstance(getString(R.string.transfer_lsc_balance_not_enough))
                                    .showDialog(supportFragmentManager)
                        }
                    }
                }
            }
            // Same as the panel 1 fill, but it reads the main balance, writes edt_transfer_number2
            // and uses the master prompts.
            R.id.tv_transfer_all2 -> {
                if (wallet != null) {
                    if (tabLayout.currentItem == 0) {
                        if (wallet!!.main.eth - wallet!!.main.unableEth > 0) {
                            edt_transfer_number2.setText(AppUtils.formatEightDecimals(wallet!!.main.eth - wallet!!.main.unableEth))
                            edt_transfer_number2.setSelection(edt_transfer_number2.text.length)
                        } else {
                            PromptDialog.newInstance(getString(R.string.master_eth_balance_not_enough))
                                    .showDialog(supportFragmentManager)
                        }
                    } else {
                        if (wallet!!.main.lsc - wallet!!.main.unableLsc > 0) {
                            edt_transfer_number2.setText(AppUtils.formatEightDecimals(wallet!!.main.lsc - wallet!!.main.unableLsc))
                            edt_transfer_number2.setSelection(edt_transfer_number2.text.length)
                        } else {
                            PromptDialog.newInstance(getString(R.string.master_lsc_balance_not_enough))
                                    .showDialog(supportFragmentManager)
                        }
                    }
                }
            }
            // Verification comes before any input check, so an unverified user sees the step
            // dialog even with an empty amount.
            R.id.btn_transfer -> {
                if (!ensureVerified()) {
                    return
                }
                // The expanded panel chooses both the balance to check and, later, whether
                // transferIn or transferOut is called; with neither panel open the click does
                // nothing after verification.
                if (expandLayout1.isExpanded) {
                    if (TextUtils.isEmpty(edt_transfer_number1.text)) {
                        PromptDialog.newInstance(getString(R.string.input_transfer_number))
                                .showDialog(supportFragmentManager)
                        return
                    }
                    if ((edt_transfer_number1.text.toString().toDoubleOrNull() ?: 0.0) <= 0) {
                        PromptDialog.newInstance(getString(R.string.transfer_number_more_than_zero))
                                .showDialog(supportFragmentManager)
                        return
                    }
                    if (wallet != null) {
                        if (tabLayout.currentItem == 0) {
                            // Passing the available amount through the same eight-decimal format
                            // as the fill button makes an amount filled by that button compare
                            // equal instead of differing in later digits.
                            val ethAvailable = AppUtils.formatEightDecimals(wallet!!.trans.eth - wallet!!.trans.unableEth).toDouble()
                            if (ethAvailable - edt_transfer_number1.text.toString().toDouble() >= 0) {
                                // The fee is paid from main ETH even on the LSC tab. For example,
                                // with main ETH 0.5, frozen 0.45 and a fee of 0.1, 0.5 − 0.45 −
                                // 0.1 is below zero, so the fee prompt appears instead of the
                                // password dialog.
                                if (wallet!!.main.eth - wallet!!.main.unableEth - transferServiceFee >= 0) {
                                    PayPwdDialog.newInstance(getString(R.string.pay_pwd)).showDialog(supportFragmentManager)
                                    // Step 0 makes the next value from a dialog be treated as the
                                    // pay password in onValueChanged.
                                    step = 0
                                } else {
                                    // The prompt shows the fee with five decimals, while the fee
                                    // label uses eight.
                                    PromptDialog.newInstance(String.format(getString(R.string.transfer_prompt, AppUtils.formatFiveDecimals(transferServiceFee))))
                                            .showDialog(supportFragmentManager)
                                }
                            } else {
                                PromptDialog.newInstance(getString(R.string.transfer_eth_balance_not_enough))
                                        .showDialog(supportFragmentManager)
                            }
                        } else {
                            val lscAvailable = AppUtils.formatEightDecimals(wallet!!.trans.lsc - wallet!!.trans.unableLsc).toDouble()
                            if (lscAvailable - edt_transfer_number1.text.toString().toDouble() >= 0) {
                                if (wallet!!.main.eth - wallet!!.main.unableEth - transferServiceFee >= 0) {
                                    PayPwdDialog.newInstance(getString(R.string.pay_pwd)).showDialog(supportFragmentManager)
                                    step = 0
                                } else {
                                    PromptDialog.newInstance(String.format(getString(R.string.transfer_prompt, AppUtils.formatFiveDecimals(transferServiceFee))))
                                            .showDialog(supportFragmentManager)
                                }
                            } else {
                                PromptDialog.newInstance(getString(R.string.transfer_lsc_balance_not_enough))
                                        .showDialog(supportFragmentManager)
                            }
                        }
                    }
                } else if (expandLayout2.isExpanded) {
                    if (TextUtils.isEmpty(edt_transfer_number2.text)) {
                        PromptDialog.newInstance(getString(R.string.input_transfer_number))
                                .showDialog(supportFragmentManager)
                        return
                    }
                    if ((edt_transfer_number2.text.toString().toDoubleOrNull() ?: 0.0) <= 0) {
                        PromptDialog.newInstance(getString(R.string.transfer_number_more_than_zero))
                                .showDialog(supportFragmentManager)
                        return
                    }
                    if (wallet != null) {
                        if (tabLayout.currentItem == 0) {
                            val ethAvailable = AppUtils.formatEightDecimals(wallet!!.main.eth - wallet!!.main.unableEth).toDouble()
                            // Panel 2 checks only the main balance against the amount and
                            // subtracts no fee before asking for the password.
                            if (ethAvailable - edt_transfer_number2.text.toString().toDouble() >= 0) {
                                PayPwdDialog.newInstance(getString(R.string.pay_pwd)).showDialog(supportFragmentManager)
                                step = 0
                            } else {
                                PromptDialog.newInstance(getString(R.string.master_eth_balance_not_enough))
                                        .showDialog(supportFragmentManager)
                            }
                        } else {
                            val lscAvailable = AppUtils.formatEightDecimals(wallet!!.main.lsc - wallet!!.main.unableLsc).toDouble()
                            if (lscAvailable - edt_transfer_number2.text.toString().toDouble() >= 0) {
                                PayPwdDialog.newInstance(getString(R.string.pay_pwd)).showDialog(supportFragmentManager)
                                step = 0
                            } else {
                                PromptDialog.newInstance(getString(R.string.master_lsc_balance_not_enough))
                                        .showDialog(supportFragmentManager)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each value is read according to the current step, and each step moves forward only inside
     * the presenter's success callback; the success flag itself is not read.
     */
    override fun onValueChanged(success: Boolean, data: String) {
        when (step) {
            // After the presenter accepts the password, the Google code dialog opens and the next
            // value is treated as that code.
            0 -> verifyPresenter.verifyPayPassword(data) {
                GoogleCodeDialog.newInstance().showDialog(supportFragmentManager)
                step = 1
            }
            // After the presenter accepts the code, the shared SMS dialog opens and step 2 handles
            // both code requests and entered codes.
            1 -> verifyPresenter.verifyCode(data) {
                smsDialog.showDialog(supportFragmentManager)
                step = 2
            }
            2 -> {
                // Empty data is the SMS dialog asking for a code. The code goes to the profile
                // phone after VerifyHelper's check; step stays at 2, so another empty value asks
                // again.
                if (TextUtils.isEmpty(data)) {
                    VerifyHelper.startVerify(this) {
                        basicPresenter.sendSmsCode(profile!!.tel) {
                            smsDialog.resetCodeButton()
                            step = 2
                        }
                    }
                } else {
                    step = 3
                    // The recursive call runs step 3 at once with the same code, so one entered
                    // code both advances the step and submits.
                    onValueChanged(true, data)
                }
            }
            3 -> {
                // The SMS code is sent with the profile phone through submitPhoneBind; the
                // transfer starts only from its success callback.
                basicPresenter.submitPhoneBind(profile!!.tel, data) {
                    if (expandLayout1.isExpanded) {
                        // The LSC tab (1) sends type 1 and the ETH tab (0) sends type 2; the
                        // amount is sent as the field's raw text.
                        transferPresenter.transferIn(if (tabLayout.currentItem == 1) 1 else 2, edt_transfer_number1.text.toString())
                        // Resetting to 0 makes any later dialog value be read as a pay password
                        // again.
                        step = 0
                    } else if (expandLayout2.isExpanded) {
                        transferPresenter.transferOut(if (tabLayout.currentItem == 1) 1 else 2, edt_transfer_number2.text.toString())
                        step = 0
                    }
                }
            }
        }
    }
}
