/*
 * Bundles common account requests for fragments: image upload, SMS code sending and checking,
 * feedback, system info and notices. Each method checks its required input, shows progress, and
 * calls the lazily built AccountPresenter with a CallbackSubscriber that hides progress on
 * completion and passes success to the caller's lambda. Failures mostly become short toasts. The
 * exceptions are loadSystemConfig, which hands failures back to the caller, and the two silent
 * loaders, which set no fail handler.
 */
package com.welderia.lscplanet.mvp.presenter

import android.text.TextUtils
import com.welderia.library.crypto.Toasts
import com.welderia.library.mvp.fragment.FragmentPresenter
import com.welderia.library.mvp.view.MvpView
import com.welderia.lscplanet.R
import com.welderia.lscplanet.mvp.presenter.AccountPresenter
import com.welderia.lscplanet.entity.NoticeEntity
import com.welderia.lscplanet.entity.SystemEntity
import com.welderia.lscplanet.entity.UploadEntity
import com.welderia.lscplanet.net.CallbackSubscriber

/**
 * Every request goes through one AccountPresenter, created on first use with this presenter's
 * view.
 */
class BasicPresenter(view: MvpView) : FragmentPresenter<MvpView>(view) {

    /**
     * lazy builds the AccountPresenter only when the first request runs, and every later call from
     * this presenter reuses it.
     */
    private val basicModel: AccountPresenter by lazy { AccountPresenter(view) }

    /**
     * An empty image path returns at once. No request is made, and neither callback nor a message
     * is shown.
     */
    fun uploadImage(image: String, callback: (String) -> Unit) {
        if (TextUtils.isEmpty(image)) return
        // Progress is shown only after the empty check, so an early return never leaves a spinner
        // without a matching hideProgress.
        view.showProgress()
        // callback receives only the img field of the uploaded result. A failure shows its message
        // as a short toast.
        basicModel.uploadAvatar(image, CallbackSubscriber<UploadEntity>(view.context()).apply {
            setCompleteCallback {
                view.hideProgress()
            }
            setSuccessCallback { _, data ->
                callback(data.img!!)
            }
            setFailCallback { _, msg ->
                Toasts.showShort(view.context(), msg)
            }
        })
    }

    /**
     * An empty number shows the input prompt and sends no request.
     */
    fun sendSmsCode(tel: String, callback: () -> Unit) {
        if (TextUtils.isEmpty(tel)) {
            Toasts.showShortRes(view.context(), R.string.input_phone_number)
            return
        }
        view.showProgress()
        // The Void result carries nothing, so callback takes no arguments and only signals that
        // sending succeeded.
        basicModel.sendSmsCode(tel, CallbackSubscriber<Void>(view.context()).apply {
            setCompleteCallback {
                view.hideProgress()
            }
            setSuccessCallback { _, _ ->
                callback()
            }
            setFailCallback { _, msg ->
                Toasts.showShort(view.context(), msg)
            }
        })
    }

    /**
     * The phone number is checked before the code. If both are empty, only the phone prompt
     * appears.
     */
    fun submitPhoneBind(tel: String, code: String, callback: () -> Unit) {
        if (TextUtils.isEmpty(tel)) {
            Toasts.showShortRes(view.context(), R.string.input_phone_number)
            return
        }
        if (TextUtils.isEmpty(code)) {
            Toasts.showShortRes(view.context(), R.string.input_verify_code)
            return
        }
        view.showProgress()
        // tel and code are passed to verifySmsCode in that order, and only after both were found
        // non-empty.
        basicModel.verifySmsCode(tel, code, CallbackSubscriber<Void>(view.context()).apply {
            setCompleteCallback {
                view.hideProgress()
            }
            setSuccessCallback { _, _ ->
                callback()
            }
            setFailCallback { _, msg ->
                Toasts.showShort(view.context(), msg)
            }
        })
    }


    /**
     * Only content is required. email and wechat may be empty and are sent as given, along with
     * type.
     */
    fun submitFeedback(type: Int, content: String, email: String, wechat: String, callback: () -> Unit) {
        if (TextUtils.isEmpty(content)) {
            Toasts.showShortRes(view.context(), R.string.feedback_content_not_empty)
            return
        }
        view.showProgress()
        basicModel.submitFeedback(type, content, email, wechat, CallbackSubscriber<Void>(view.context()).apply {
            // A failure is shown as a short toast and callback is not called, so the caller hears
            // only of success.
            setCompleteCallback { view.hideProgress() }
            setFailCallback { _, msg ->
                Toasts.showShort(view.context(), msg)
            }
            setSuccessCallback { _, _ ->
                callback()
            }
        })
    }


    /**
     * Only a success handler is set, so callback never runs when the request fails.
     */
    fun loadSystemInfo(callback: (SystemEntity) -> Unit) {
        // No progress is shown or hidden here, and no message appears on failure.
        basicModel.getSystemInfo(CallbackSubscriber<SystemEntity>(view.context()).apply {
            setSuccessCallback { _, data ->
                callback(data)
            }
        })
    }

    /**
     * Unlike loadSystemInfo, callback also runs on failure, with the message and null data.
     * Callers must handle a null SystemEntity.
     */
    fun loadSystemConfig(callback: (String, SystemEntity?) -> Unit) {
        // Progress is shown here, unlike in loadSystemInfo, and both outcomes end in callback, so
        // the caller decides how to report an error.
        view.showProgress()
        basicModel.getSystemInfo(CallbackSubscriber<SystemEntity>(view.context()).apply {
            setSuccessCallback { msg, data ->
                callback(msg, data)
            }
            setCompleteCallback { view.hideProgress() }
            setFailCallback { _, msg ->
                callback(msg, null)
            }
        })
    }


    /**
     * Only success is handled here too, so a failed request never reaches callback.
     */
    fun loadNotices(callback: (NoticeEntity) -> Unit) {
        // As in loadSystemInfo, there is no progress and no failure toast.
        basicModel.getNotices(CallbackSubscriber<NoticeEntity>(view.context()).apply {
            setSuccessCallback { _, data ->
                callback(data)
            }
        })
    }
}
