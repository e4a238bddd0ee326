/*
 * Validates registration and login input for an OrderView, then sends it through the lazily built
 * GuestModel. Each failed check reads a string resource from the view's context and passes it to
 * showMessage. When every check passes, progress is shown, and the request ends either in
 * showToken with the TokenEntity or in showMessage with the failure text.
 */
package com.welderia.lscplanet.mvp.presenter

import android.text.TextUtils
import com.welderia.lscplanet.R
import com.welderia.lscplanet.entity.TokenEntity
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.mvp.model.GuestModel
import com.welderia.lscplanet.mvp.view.OrderView
import com.welderia.lscplanet.net.CallbackSubscriber
import com.welderia.library.mvp.fragment.FragmentPresenter

/**
 * Checks input for register and login before any request is sent. Only the first failing check is
 * shown to the view.
 */
class GuestPresenter(view: OrderView): FragmentPresenter<OrderView>(view) {

    /**
     * Built on the first request and reused after that, so if no request is made, no GuestModel is
     * ever created.
     */
    private val guestModel by lazy {
        GuestModel(view)
    }

    /**
     * Checks run in this order: phone present, phone format, password rule, verify code, invite
     * code, then avatar. deviceId is passed on without any check.
     */
    fun register(pwd: String, thumb: String, tel: String, authCode: String, code: String, deviceId: String) {
        if (TextUtils.isEmpty(tel)) {
            val message = view.context().getString(R.string.input_phone_number)
            view.showMessage(message)
            return
        }

        // isEmpty runs first, so an empty number gets the input prompt rather than the format
        // error.
        if (!AppUtils.isValidMobile(tel)) {
            val message = view.context().getString(R.string.phone_number_error)
            view.showMessage(message)
            return
        }

        // pwd has no separate empty check here, so any password that isValidPassword rejects,
        // empty or not, gets the password rule message.
        if (!AppUtils.isValidPassword(pwd)) {
            val message = view.context().getString(R.string.password_rule)
            view.showMessage(message)
            return
        }

        if (TextUtils.isEmpty(authCode)) {
            val message = view.context().getString(R.string.input_verify_code)
            view.showMessage(message)
            return
        }

        // authCode is the verify code and code is the invite code, as their messages show, so the
        // two must not be swapped.
        if (TextUtils.isEmpty(code)) {
            val message = view.context().getString(R.string.input_invite)
            view.showMessage(message)
            return
        }

        if (TextUtils.isEmpty(thumb)) {
            val message = view.context().getString(R.string.avatar_not_empty)
            view.showMessage(message)
            return
        }

        // Progress is shown only after every check has passed, so rejected input never starts a
        // spinner.
        view.showProgress()

        // The token reaches the view only on success. A failure message from the request is passed
        // to showMessage unchanged.
        guestModel.register(pwd, thumb, tel, authCode, code, deviceId, CallbackSubscriber<TokenEntity>(view.context()).apply {
            setCompleteCallback {
                view.hideProgress()
            }

            setSuccessCallback { _, data: TokenEntity ->
                view.showToken(data)
            }

            setFailCallback { _, msg: String ->
                view.showMessage(msg)
            }
        })
    }


    /**
     * Unlike register, the password here is only checked for being non-empty, not against the
     * password rule.
     */
    fun login(tel: String, pwd: String, deviceId: String) {
        // These checks match register's first two, so an invalid number is rejected before the
        // password is looked at.
        if (TextUtils.isEmpty(tel)) {
            val message = view.context().getString(R.string.input_phone_number)
            view.showMessage(message)
            return
        }

        if (!AppUtils.isValidMobile(tel)) {
            val message = view.context().getString(R.string.phone_number_error)
            view.showMessage(message)
            return
        }

        if (TextUtils.isEmpty(pwd)) {
            val message = view.context().getString(R.string.input_pwd)
            view.showMessage(message)
            return
        }

        view.showProgress()

        // deviceId goes to login without a check, as it does in register.
        guestModel.login(tel, pwd, deviceId, CallbackSubscriber<TokenEntity>(view.context()).apply {
            setCompleteCallback {
                view.hideProgress()
            }

            setSuccessCallback { _, data: TokenEntity ->
                view.showToken(data)
            }

            setFailCallback { _, msg: String ->
                view.showMessage(msg)
            }
        })
    }
}
