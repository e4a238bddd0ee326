/*
 * Lets the user set or reset a password for the phone number held in the locally stored profile.
 * The boolean "type" argument chooses the mode: true calls the presenter's resetPassword, false
 * calls setPassword. Tapping the code button first runs VerifyHelper.startVerify, then asks
 * BasicPresenter to send an SMS code and starts the button's countdown. When onPasswordSet is
 * called, the false mode marks transPwdStatus in the saved profile, and the listener taken from
 * the attached context is notified in both modes.
 */
package com.welderia.lscplanet.personal

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.welderia.library.crypto.Casts
import com.welderia.lscplanet.R
import com.welderia.lscplanet.animation.ValueCallback
import com.welderia.lscplanet.base.BaseFragment
import com.welderia.lscplanet.entity.ProfileEntity
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.helper.VerifyHelper
import com.welderia.lscplanet.mvp.presenter.BasicPresenter
import com.welderia.lscplanet.presenter.PasswordPresenter
import com.welderia.lscplanet.mvp.view.StatusView
import com.welderia.lscplanet.widget.VerifyCodeButton

/**
 *
 * desc:更新密码
 *
 */

class UpdatePwdFragment : BaseFragment(), View.OnClickListener, StatusView {
    private val passwordPresenter: PasswordPresenter by lazy { PasswordPresenter(this) }
    private val basicPresenter: BasicPresenter by lazy { BasicPresenter(this) }
    /**
     * Defaults to true when the bundle has no "type" entry, but arguments!! throws if the fragment
     * has no arguments bundle at all.
     */
    private val isLoginPassword: Boolean by lazy {
        arguments!!.getBoolean("type", true)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_update_pwd
    }

    /**
     * Fetched once on first access and then cached, so onPasswordSet edits and saves this same
     * instance.
     */
    private val profile: ProfileEntity? by lazy { AppUtils.getProfile() }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val hint = getString(R.string.pwd_hint)
        // The hint text from index 5 to its end is passed to colorSizeSpan with R.color.G and size
        // 12.
        requireView().findViewById<EditText>(R.id.edt_pwd).hint =
            AppUtils.colorSizeSpan(hint, 5, hint.length, R.color.G, 12)
        requireView().findViewById<Button>(R.id.btn_complete).setOnClickListener(this)
        requireView().findViewById<VerifyCodeButton>(R.id.btn_code).setOnClickListener(this)

        // Without a profile, the phone field keeps its layout text and both click branches do
        // nothing.
        if (profile != null) {
            requireView().findViewById<TextView>(R.id.tv_tel).text =
                AppUtils.maskMiddle(profile!!.tel)
        }
    }

    private var listener: ValueCallback<Int>? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If safeCast returns null, the ?. call in onPasswordSet skips the notification.
        this.listener = Casts.safeCast(context)
    }

    override fun onPasswordSet() {
        // In the login-password mode the stored profile is left unchanged.
        if (profile != null&&!isLoginPassword) {
            profile!!.transPwdStatus = 1
            AppUtils.saveProfile(profile!!)
        }
        // Always passes true and -1, whichever mode finished.
        listener?.onValueChanged(true, -1)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_complete -> {
                if (profile != null) {
                    // The three fields are sent as typed, with no check in this method.
                    if (isLoginPassword){
                    passwordPresenter.resetPassword(
                        profile!!.tel,
                        requireView().findViewById<EditText>( R.id.edt_pwd).text.toString(),
                        requireView().findViewById<EditText>( R.id.edt_pwd_once).text.toString(),
                        requireView().findViewById<EditText>(R.id.edt_code).text.toString()
                    )
                    }else{
                        passwordPresenter.setPassword(
                            profile!!.tel,
                            requireView().findViewById<EditText>( R.id.edt_pwd).text.toString(),
                            requireView().findViewById<EditText>( R.id.edt_pwd_once).text.toString(),
                            requireView().findViewById<EditText>(R.id.edt_code).text.toString()
                        )
                    }
                }
            }
            R.id.btn_code -> {
                if (profile != null)
                {
                    // The SMS request runs only inside the verify callback, and the countdown
                    // starts only inside sendSmsCode's callback, so the button does not count down
                    // unless both steps call back.
                    VerifyHelper.startVerify(context!!) {
                        basicPresenter.sendSmsCode(
                            profile!!.tel
                        ) {
                            requireView().findViewById<VerifyCodeButton>(R.id.btn_code)
                                .startCountdown()
                        }
                    }

                }
        }
    }
}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * Use this to create the fragment, since isLoginPassword reads the value from the
         * arguments bundle.
         */
        fun newInstance(isLoginPassword: Boolean):UpdatePwdFragment{
            val updatePwdFragment = UpdatePwdFragment()
            val bundle= Bundle()
            // The key must match the one read in isLoginPassword.
            bundle.putBoolean("type",isLoginPassword)
            updatePwdFragment.arguments=bundle
            return updatePwdFragment
        }
    }

}
