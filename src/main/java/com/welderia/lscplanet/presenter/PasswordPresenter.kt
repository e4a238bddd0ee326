/*
 * Checks password form input on the view and passes accepted input to PasswordModel, with a
 * CallbackSubscriber that reports back to the StatusView. Each of the three public methods shows a
 * toast and returns at the first failed check. Once every check passes, it calls showProgress, and
 * the subscriber's completeCallback calls hideProgress. On success it shows a confirmation toast
 * and calls onPasswordSet; on failure it shows the message from the request. The model is built on
 * first use and shared by every method.
 */
package com.welderia.lscplanet.presenter

import android.text.TextUtils
import com.welderia.library.crypto.Toasts
import com.welderia.library.mvp.fragment.FragmentPresenter
import com.welderia.lscplanet.R
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.mvp.model.PasswordModel
import com.welderia.lscplanet.mvp.view.StatusView
import com.welderia.lscplanet.net.CallbackSubscriber

class PasswordPresenter(view: StatusView) : FragmentPresenter<StatusView>(view) {

    /**
     * Lazily built, so a presenter that never submits never creates a PasswordModel; the one
     * instance serves resetPassword, setPassword and changePassword.
     */
    private val passwordModel: PasswordModel by lazy { PasswordModel(view) }

    /**
     * Checks run in a fixed order: phone, verification code, new password, confirmation, match,
     * then strength. Only the first failure is reported; for example, an empty tel with an empty
     * auth_code shows just input_phone_number.
     */
    fun resetPassword(tel: String, password: String, secondPassword: String, auth_code: String) {
        if (TextUtils.isEmpty(tel)) {
            Toasts.showShortRes(view.context(), R.string.input_phone_number)
            return
        }
        if (TextUtils.isEmpty(auth_code)) {
            Toasts.showShortRes(view.context(), R.string.input_verify_code)
            return
        }
        if (TextUtils.isEmpty(password)) {
            Toasts.showShortRes(view.context(), R.string.input_new_pwd)
            return
        }
        if (TextUtils.isEmpty(secondPassword)) {
            Toasts.showShortRes(view.context(), R.string.input_new_pwd_again)
            return
        }

        // The match check runs before isValidPassword, so a mismatched pair reports
        // twice_pwd_not_same even when password would also fail the strength rule.
        if (password != secondPassword) {
            Toasts.showShortRes(view.context(), R.string.twice_pwd_not_same)
            return
        }

        if (!AppUtils.instance.isValidPassword(password)) {
            Toasts.showShortRes(view.context(), R.string.pwd_hint)
            return
        }
        // showProgress is reached only after every check passes, so rejected input leaves the view
        // state untouched.
        view.showProgress()
        passwordModel.also {

            val callbackSubscriber = CallbackSubscriber<Void>(view.context()).apply {
                completeCallback = {
                    view.hideProgress()
                }
                // Both arguments are ignored; the Void payload is never read, and only the outcome
                // matters here.
                successCallback = { _: String, _: Void ->
                    Toasts.showShortRes(
                        view.context(),
                        R.string.modify_ok
                    )
                    view.onPasswordSet()
                }
                // code is not used; the toast shows only msg.
                failCallback = { code, msg ->
                    Toasts.showShort(view.context(), msg)
                }
            }
            // secondPassword is sent as well, although by now it is known to equal password.
            it.resetPassword(tel, password, secondPassword, auth_code, callbackSubscriber)
        }
    }

    /**
     * Same checks, order and progress handling as resetPassword. It differs only in calling
     * setWalletPassword and toasting setting_ok instead of modify_ok on success.
     */
    fun setPassword(tel: String, password: String, secondPassword: String, auth_code: String) {
        if (TextUtils.isEmpty(tel)) {
            Toasts.showShortRes(view.context(), R.string.input_phone_number)
            return
        }
        if (TextUtils.isEmpty(auth_code)) {
            Toasts.showShortRes(view.context(), R.string.input_verify_code)
            return
        }
        if (TextUtils.isEmpty(password)) {
            Toasts.showShortRes(view.context(), R.string.input_new_pwd)
            return
        }
        if (TextUtils.isEmpty(secondPassword)) {
            Toasts.showShortRes(view.context(), R.string.input_new_pwd_again)
            return
        }

        if (password != secondPassword) {
            Toasts.showShortRes(view.context(), R.string.twice_pwd_not_same)
            return
        }

        if (!AppUtils.instance.isValidPassword(password)) {
            Toasts.showShortRes(view.context(), R.string.pwd_hint)
            return
        }
        view.showProgress()
        passwordModel.also {

            val callbackSubscriber = CallbackSubscriber<Void>(view.context()).apply {
                completeCallback = {
                    view.hideProgress()
                }
                successCallback = { _: String, _: Void ->
                    Toasts.showShortRes(
                        view.context(),
                        R.string.setting_ok
                    )
                    view.onPasswordSet()
                }
                failCallback = { code, msg ->
                    Toasts.showShort(view.context(), msg)
                }
            }
            it.setWalletPassword(tel, password, secondPassword, auth_code, callbackSubscriber)
        }
    }

    /**
     * isValidPassword is the only check here, so any input it accepts goes straight to
     * setTransPassword.
     */
    fun changePassword(password: String) {
        if (!AppUtils.instance.isValidPassword(password)) {
            Toasts.showShortRes(view.context(), R.string.pwd_hint)
            return
        }

        view.showProgress()
        passwordModel.also {

            val callbackSubscriber = CallbackSubscriber<Void>(view.context()).apply {
                completeCallback = {
                    view.hideProgress()
                }
                successCallback = { _: String, _: Void ->
                    Toasts.showShortRes(
                        view.context(),
                        R.string.setting_ok
                    )
                    view.onPasswordSet()
                }
                failCallback = { code, msg ->
                    Toasts.showShort(view.context(), msg)
                }
            }
            // Only the new password goes to the model; no phone number or verification code is
            // sent for this request.
            it.setTransPassword(password, callbackSubscriber)
        }
    }
}
