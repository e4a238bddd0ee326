/*
 * Requests the user's profile and wallet data through a lazily created PersonalModel and hands the
 * resulting entity to a caller-supplied callback. Each method builds its own CallbackSubscriber:
 * failCallback toasts the message from the request, and successCallback forwards the data. The
 * caller's callback runs only from successCallback, so after a failure the caller hears nothing
 * beyond the toast.
 */
package com.welderia.lscplanet.presenter

import com.welderia.library.crypto.Toasts
import com.welderia.library.mvp.fragment.FragmentPresenter
import com.welderia.library.mvp.view.MvpView
import com.welderia.lscplanet.entity.ProfileEntity
import com.welderia.lscplanet.entity.WalletEntity
import com.welderia.lscplanet.mvp.model.PersonalModel
import com.welderia.lscplanet.net.CallbackSubscriber

/**
 * The fetch methods leave progress untouched, while the load methods call showProgress before the
 * request and hideProgress when it completes.
 */
class PersonalPresenter(view: MvpView) : FragmentPresenter<MvpView>(view) {

    /**
     * Built on first request and shared by all four methods.
     */
    private val personalModel: PersonalModel by lazy { PersonalModel(view) }

    /**
     * No progress is shown, which suits silent refreshes. On failure, callback is never invoked.
     */
    fun fetchUserInfo(callback: (ProfileEntity) -> Unit) {
        val callbackSubscriber = CallbackSubscriber<ProfileEntity>(view.context()).apply {
            failCallback = { code, msg ->
                Toasts.showShort(view.context(), msg)
            }
            // The first argument of the success callback is ignored; only the entity reaches
            // callback.
            successCallback = { _: String, data: ProfileEntity ->
                callback.invoke(data)
            }
        }
        personalModel.getUserInfo(callbackSubscriber)
    }

    /**
     * showProgress is called before the request is started, so the indicator covers the whole
     * call. completeCallback is the only place that hides it again.
     */
    fun loadUserInfo(callback: (ProfileEntity) -> Unit) {
        view.showProgress()
        val callbackSubscriber = CallbackSubscriber<ProfileEntity>(view.context()).apply {
            failCallback = { code, msg ->
                Toasts.showShort(view.context(), msg)
            }
            successCallback = { _: String, data: ProfileEntity ->
                callback.invoke(data)
            }
            // Set last but still part of the same subscriber, so hideProgress is tied to this
            // request's completion.
            completeCallback = {
                view.hideProgress()
            }
        }
        personalModel.getUserInfo(callbackSubscriber)
    }

    /**
     * Same pattern as fetchUserInfo, but with WalletEntity data from getWalletInfo.
     */
    fun fetchWalletInfo(callback: (WalletEntity) -> Unit) {
        val callbackSubscriber = CallbackSubscriber<WalletEntity>(view.context()).apply {
            failCallback = { code, msg ->
                Toasts.showShort(view.context(), msg)
            }
            successCallback = { _: String, data: WalletEntity ->
                callback.invoke(data)
            }
        }
        personalModel.getWalletInfo(callbackSubscriber)
    }

    /**
     * Wallet counterpart of loadUserInfo, with the same showProgress and hideProgress pairing
     * around getWalletInfo.
     */
    fun loadWalletInfo(callback: (WalletEntity) -> Unit) {
        view.showProgress()
        val callbackSubscriber = CallbackSubscriber<WalletEntity>(view.context()).apply {
            failCallback = { code, msg ->
                Toasts.showShort(view.context(), msg)
            }
            successCallback = { _: String, data: WalletEntity ->
                callback.invoke(data)
            }
            completeCallback = {
                view.hideProgress()
            }
        }
        personalModel.getWalletInfo(callbackSubscriber)
    }
}
