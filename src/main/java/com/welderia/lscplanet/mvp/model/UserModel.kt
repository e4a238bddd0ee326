/*
 * Edits profile fields through UserApi. updateAvatar sends the avatar string to editThumb and
 * updateNickname sends the nickname to editNickname, and each request is bound to the view's
 * lifecycle subject.
 */
package com.welderia.lscplanet.mvp.model

import com.welderia.library.mvp.activity.ActivityPresenter
import com.welderia.library.mvp.view.MvpView
import com.welderia.lscplanet.LSApplication
import com.welderia.lscplanet.api.UserApi
import com.welderia.lscplanet.net.CallbackSubscriber
import com.welderia.lscplanet.net.RxHelper

class UserModel(view: MvpView) : ActivityPresenter<MvpView>(view) {

    /**
     * Both edits return no body, so the callback only reports success or failure.
     */
    final fun updateAvatar(avatar: String, callback: CallbackSubscriber<Void>) {
        // The avatar string is passed as given, with no emptiness check here, so callers must
        // validate it first.
        RxHelper.subscribeWithLifecycle(LSApplication.app.retrofitFactory.create(UserApi::class.java).editThumb(avatar),
                view.getLifecycleSubject(), callback)
    }

    final fun updateNickname(nick: String, callback: CallbackSubscriber<Void>) {
        RxHelper.subscribeWithLifecycle(LSApplication.app.retrofitFactory.create(UserApi::class.java).editNickname(nick),
                view.getLifecycleSubject(), callback)
    }
}
