/*
 * Updates the user's avatar and nickname through a lazily created UserModel. Each method shows
 * progress before the request and hides it in the completion callback. On failure it shows a short
 * toast with the message. On success it passes the caller the value that was sent, not data from
 * the response.
 */
package com.welderia.lscplanet.mvp.presenter

import com.welderia.library.crypto.Toasts
import com.welderia.library.mvp.fragment.FragmentPresenter
import com.welderia.library.mvp.view.MvpView
import com.welderia.lscplanet.mvp.model.UserModel
import com.welderia.lscplanet.net.CallbackSubscriber

class ProfilePresenter(view: MvpView) : FragmentPresenter<MvpView>(view) {
    /**
     * Built with the same view on first use.
     */
    private val userModel by lazy { UserModel(view) }

    /**
     * 更新用户图像
     */
    fun uploadAvatar(avatar: String, callback:(String) -> Unit) {
        view.showProgress();
        userModel.updateAvatar(avatar, CallbackSubscriber<Void>(view.context()).apply {
            completeCallback = {view.hideProgress()}
            failCallback = {_, msg ->
                Toasts.showShort(view.context(), msg);
            }
            // The response carries no data (Void), so the caller gets the avatar string it passed
            // in.
            successCallback = {_, _ ->
                callback(avatar)
            }
        })
    }

    /**
     * 更新用户昵称
     */
    fun updateNickname(nick: String, callback:(String) -> Unit) {
        view.showProgress()
        userModel.updateNickname(nick, CallbackSubscriber<Void>(view.context()).apply {
            completeCallback = {view.hideProgress()}
            failCallback = {_, msg ->
                Toasts.showShort(view.context(), msg)
            }
            successCallback = {_, _ ->
                callback(nick)
            }
        })
    }
}
