/*
 * Sends the account entry requests. Each method creates an AccountApi proxy from the app's
 * Retrofit factory, builds one request from its arguments and passes it, with the view's lifecycle
 * subject and the callback, to RxHelper.subscribeWithLifecycle. Nothing is cached or retried here.
 */
package com.welderia.lscplanet.mvp.model

import com.welderia.library.mvp.activity.ActivityPresenter
import com.welderia.library.mvp.view.MvpView
import com.welderia.lscplanet.LSApplication
import com.welderia.lscplanet.api.AccountApi
import com.welderia.lscplanet.entity.TokenEntity
import com.welderia.lscplanet.net.CallbackSubscriber
import com.welderia.lscplanet.net.RxHelper

/**
 * Both requests are bound to the view's lifecycle subject, and both deliver a TokenEntity to the
 * callback.
 */
class GuestModel(view: MvpView) : ActivityPresenter<MvpView>(view) {

    /**
     * auth_code and code are separate request fields and are passed through in this order.
     */
    final fun register(pwd: String, thumb: String, tel: String, auth_code: String, code: String,
                       device_id: String, callback: CallbackSubscriber<TokenEntity>) {
        // All six arguments are Strings, so a swap still compiles; the order must match
        // AccountApi.register's.
        RxHelper.subscribeWithLifecycle(LSApplication.app.retrofitFactory.create(AccountApi::class.java)
                .register(pwd, thumb, tel, auth_code, code, device_id), view.getLifecycleSubject(),
                callback)
    }

    final fun login(tel: String, pwd: String, device_id: String,
                    callback: CallbackSubscriber<TokenEntity>) {
        // LSApplication.app is lateinit, so the Application's onCreate must have run first.
        RxHelper.subscribeWithLifecycle(LSApplication.app.retrofitFactory.create(AccountApi::class.java)
                .login(tel, pwd, device_id), view.getLifecycleSubject(), callback)
    }
}
