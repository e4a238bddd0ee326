/*
 * Runs the account verification steps (Google authenticator binding and check, email code and
 * binding, payment password, withdrawal account, identity photos, auth status) by forwarding input
 * to VerifyModel. Each request passes a CallbackSubscriber that hides progress on completion,
 * reports the error message on failure, and runs the caller's lambda on success. Several methods
 * check their input for emptiness first; they toast a string resource and return instead of
 * sending a request.
 */
package com.welderia.lscplanet.presenter

import android.text.TextUtils
import com.welderia.library.crypto.Toasts
import com.welderia.library.mvp.fragment.FragmentPresenter
import com.welderia.library.mvp.view.MvpView
import com.welderia.lscplanet.R
import com.welderia.lscplanet.mvp.model.VerifyModel
import com.welderia.lscplanet.entity.AuthResultEntity
import com.welderia.lscplanet.entity.GoogleEntity
import com.welderia.lscplanet.net.CallbackSubscriber

/**
 * 账户Presenter
 */
class VerifyPresenter(view: MvpView) : FragmentPresenter<MvpView>(view) {

    /**
     * Built lazily on first request, from the same view this presenter holds.
     */
    private val verifyModel: VerifyModel by lazy { VerifyModel(view) }

    /**
     * 绑定谷歌验证
     */
    fun bindGoogleAuth(googleAuthError: (msg: String) -> Unit, showGoogleAuthInfo: (data: GoogleEntity) -> Unit) {
        view.showProgress()
        verifyModel.getGoogleSecret(CallbackSubscriber<GoogleEntity>(view.context()).apply {
            // Pairs hideProgress with the showProgress before the request; every request in this
            // class follows the same pattern.
            completeCallback = { view.hideProgress() }
            // Unlike the other methods, the failure message goes to the caller's googleAuthError
            // instead of a toast, and the GoogleEntity is handed to showGoogleAuthInfo.
            failCallback = { _, msg -> googleAuthError(msg) }
            successCallback = { msg, data -> showGoogleAuthInfo.invoke(data!!) }
        })
    }

    /**
     * 检测谷歌验证码
     */
    fun verifyCode(code: String, callback: () -> Unit) {
        view.showProgress()
        verifyModel.verifyGoogleCode(code, CallbackSubscriber<Void>(view.context()).apply {
            completeCallback = { view.hideProgress() }
            failCallback = { _, msg -> Toasts.showShort(view.context(), msg) }
            // callback takes no arguments, so the success message and the Void payload are
            // dropped; a failure only toasts the message.
            successCallback = { msg, data -> callback() }
        })
    }

    /**
     * 发送邮箱验证码
     */
    fun sendEmailCode(email: String, callback: () -> Unit) {
        // TextUtils.isEmpty is true for null or zero-length text, so "" toasts input_email and
        // returns before showProgress. A string of spaces such as "  " passes and is sent.
        if (TextUtils.isEmpty(email)) {
            Toasts.showShortRes(view.context(), R.string.input_email)
            return
        }

        view.showProgress()
        verifyModel.sendEmailCode(email, CallbackSubscriber<Void>(view.context()).apply {
            completeCallback = { view.hideProgress() }
            failCallback = { _, msg -> Toasts.showShort(view.context(), msg) }
            successCallback = { msg, data -> callback() }
        })
    }

    /**
     * 绑定邮箱
     */
    fun verifyEmail(email: String, auth_code: String, callback: () -> Unit) {
        // Each empty field shows its own hint and returns before showProgress, so no request is
        // made.
        if (TextUtils.isEmpty(email)) {
            Toasts.showShortRes(view.context(), R.string.input_email)
            return
        }

        // Checked after email, so if both are empty the user sees only the email hint.
        if (TextUtils.isEmpty(auth_code)) {
            Toasts.showShortRes(view.context(), R.string.input_email_code)
            return
        }

        view.showProgress()
        verifyModel.bindEmail(email, auth_code, CallbackSubscriber<Void>(view.context()).apply {
            completeCallback = { view.hideProgress() }
            failCallback = { _, msg -> Toasts.showShort(view.context(), msg) }
            successCallback = { msg, data -> callback() }
        })
    }

    /**
     * 设置支付密码
     */
    fun verifyPayPassword(pwd: String, callback: () -> Unit) {
        // An empty pwd toasts enter_pay_pwd and sends nothing; any non-empty value goes to
        // verifyTransPassword.
        if (TextUtils.isEmpty(pwd)) {
            Toasts.showShortRes(view.context(), R.string.enter_pay_pwd)
            return
        }

        view.showProgress()
        verifyModel.verifyTransPassword(pwd, CallbackSubscriber<Void>(view.context()).apply {
            completeCallback = { view.hideProgress() }
            failCallback = { _, msg -> Toasts.showShort(view.context(), msg) }
            successCallback = { msg, data -> callback() }
        })
    }

    /**
     * 绑定提现账户
     */
    fun verifyBankCard(bank_card: String, id_number: String, name: String, alipay: String, callback: () -> Unit) {
        // Checks run in the order name, id_number, bank_card, alipay, which differs from the
        // parameter order. The first empty field picks the toast: with name and bank_card both
        // empty, only input_real_name is shown.
        if (TextUtils.isEmpty(name)) {
            Toasts.showShortRes(view.context(), R.string.input_real_name)
            return
        }
        if (TextUtils.isEmpty(id_number)) {
            Toasts.showShortRes(view.context(), R.string.input_id_number)
            return
        }
        if (TextUtils.isEmpty(bank_card)) {
            Toasts.showShortRes(view.context(), R.string.input_bank_number)
            return
        }
        if (TextUtils.isEmpty(alipay)) {
            Toasts.showShortRes(view.context(), R.string.input_alipay)
            return
        }
        view.showProgress()
        // Arguments are forwarded in parameter order (bank_card, id_number, name, alipay), not in
        // the order they were checked.
        verifyModel.bindWithdrawAccount(bank_card, id_number, name, alipay, CallbackSubscriber<Void>(view.context()).apply {
            completeCallback = { view.hideProgress() }
            failCallback = { _, msg -> Toasts.showShort(view.context(), msg) }
            successCallback = { msg, data -> callback() }
        })
    }

    /**
     * 上传身份信息
     *
     * @param id_face  正面照
     * @param id_back  反面照
     * @param hold_face 手持照
     */
    fun verifyIdCard(id_face: String, id_back: String, hold_face: String, callback: () -> Unit) {
        // No emptiness check here: the three photo strings go to uploadIdentity as given.
        view.showProgress()
        verifyModel.uploadIdentity(id_face, id_back, hold_face, CallbackSubscriber<Void>(view.context()).apply {
            completeCallback = { view.hideProgress() }
            failCallback = { _, msg -> Toasts.showShort(view.context(), msg) }
            // This is the only success path in the class that shows its own toast, auth_ok, before
            // running callback.
            successCallback = { msg, data ->
                Toasts.showShortRes(view.context(), R.string.auth_ok)
                callback()
            }
        })
    }

    /**
     * 获取实名认证状态
     */
    fun fetchVerifyInfo(callback: (data: AuthResultEntity) -> Unit) {
        view.showProgress()
        verifyModel.fetchAuthStatus(CallbackSubscriber<AuthResultEntity>(view.context()).apply {
            completeCallback = { view.hideProgress() }
            failCallback = { _, msg -> Toasts.showShort(view.context(), msg) }
            // The AuthResultEntity is passed to callback and the message is unused; failures toast
            // the message as elsewhere.
            successCallback = { msg, data -> callback(data!!) }
        })
    }

}
