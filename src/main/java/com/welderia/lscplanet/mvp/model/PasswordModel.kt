/*
 * Sends password changes: a reset through AccountApi, and the transaction and wallet passwords
 * through UserApi. Each method creates its proxy from the app's Retrofit factory, passes its
 * arguments in the order received and binds the request to the view's lifecycle subject. Every
 * callback is typed Void, so it carries only success or failure.
 */
package com.welderia.lscplanet.mvp.model

import com.welderia.library.mvp.activity.ActivityPresenter
import com.welderia.library.mvp.view.MvpView
import com.welderia.lscplanet.LSApplication
import com.welderia.lscplanet.api.AccountApi
import com.welderia.lscplanet.api.UserApi
import com.welderia.lscplanet.net.CallbackSubscriber
import com.welderia.lscplanet.net.RxHelper

class PasswordModel(view: MvpView) : ActivityPresenter<MvpView>(view) {

    /**
     * This is the only call here that goes through AccountApi; the other two use UserApi.
     */
    final fun resetPassword(tel: String, password: String, secondPassword: String, auth_code: String,
                            callback: CallbackSubscriber<Void>) {
        // password and secondPassword are both sent; this method does not compare them.
        RxHelper.subscribeWithLifecycle(LSApplication.app.retrofitFactory.create(AccountApi::class.java)
                .resetPassword(tel, password, secondPassword, auth_code), view.getLifecycleSubject(), callback)
    }

    /**
     * The password is sent to setTransPassword, and the callback only reports
     * success or failure.
     */
    final fun setTransPassword(password: String, callback: CallbackSubscriber<Void>) {
        RxHelper.subscribeWithLifecycle(LSApplication.app.retrofitFactory.create(UserApi::class.java).setTransPassword(password),
                view.getLifecycleSubject(), callback)
    }

    /**
     * Calls setWalletPassword with the same four arguments, in the same order, as resetPassword.
     */
    final fun setWalletPassword(tel: String, password: String, secondPassword: String, auth_code: String,
                                   callback: CallbackSubscriber<Void>) {
        // All four are Strings, so the order must match UserApi.setWalletPassword's, or the values
        // land in the wrong fields.
        RxHelper.subscribeWithLifecycle(LSApplication.app.retrofitFactory.create(UserApi::class.java).setWalletPassword(tel,
                password, secondPassword, auth_code), view.getLifecycleSubject(), callback)
    }
}
