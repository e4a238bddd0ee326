/*
 * Wraps the VerifyApi requests used for account checks: the Google secret and code, email code
 * sending and binding, the trade password, withdraw-account binding, identity photo upload and the
 * certification status. Each method is a single stateless call, and methods with a Void result
 * report only success or failure. The model validates no input, so all checks have to happen
 * before these methods are called.
 */
package com.welderia.lscplanet.mvp.model

import com.welderia.library.mvp.activity.ActivityPresenter
import com.welderia.library.mvp.view.MvpView
import com.welderia.lscplanet.LSApplication
import com.welderia.lscplanet.api.VerifyApi
import com.welderia.lscplanet.entity.AuthResultEntity
import com.welderia.lscplanet.entity.GoogleEntity
import com.welderia.lscplanet.net.CallbackSubscriber
import com.welderia.lscplanet.net.subscribeWithLifecycle
import com.welderia.library.mvp.view.lifecycleSubject

/**
 * Each method builds a VerifyApi proxy from the application's Retrofit factory and ties the call
 * to the view's lifecycle subject. Results reach the caller only through the callback passed in.
 */
class VerifyModel(view: MvpView) : ActivityPresenter<MvpView>(view) {

    fun getGoogleSecret(callback: CallbackSubscriber<GoogleEntity>) {
        // getGoogleSecret takes no arguments. Its result arrives in the callback as a
        // GoogleEntity.
        LSApplication.retrofitFactory.retrofit().create(VerifyApi::class.java).getGoogleSecret()
                .subscribeWithLifecycle(view.lifecycleSubject, callback)
    }

    /**
     * code is sent to verifyGoogle as given, and the callback carries no data, only success or
     * failure.
     */
    fun verifyGoogleCode(code: String, callback: CallbackSubscriber<Void>) { LSApplication.retrofitFactory.retrofit().create(VerifyApi::class.java).verifyGoogle(code).subscribeWithLifecycle(view.lifecycleSubject, callback) }

    /**
     * email goes to sendMailCode unchanged, with no format check here.
     */
    fun sendEmailCode(email: String, callback: CallbackSubscriber<Void>) { LSApplication.retrofitFactory.retrofit().create(VerifyApi::class.java).sendMailCode(email).subscribeWithLifecycle(view.lifecycleSubject, callback) }

    /**
     * email and auth_code are both Strings, so swapping them when calling verifyEmail would still
     * compile.
     */
    fun bindEmail(email: String, auth_code: String, callback: CallbackSubscriber<Void>) { LSApplication.retrofitFactory.retrofit().create(VerifyApi::class.java).verifyEmail(email, auth_code).subscribeWithLifecycle(view.lifecycleSubject, callback) }

    /**
     * pwd reaches verifyTransPassword unchanged, and nothing in this model transforms it.
     */
    fun verifyTransPassword(pwd: String, callback: CallbackSubscriber<Void>) { LSApplication.retrofitFactory.retrofit().create(VerifyApi::class.java).verifyTransPassword(pwd).subscribeWithLifecycle(view.lifecycleSubject, callback) }

    /**
     * The four Strings go to bindCard by position. The compiler cannot catch a swapped pair, so
     * the order must match bindCard's parameters.
     */
    fun bindWithdrawAccount(bank_card: String, id_number: String, name: String, alipay: String, callback: CallbackSubscriber<Void>) { LSApplication.retrofitFactory.retrofit().create(VerifyApi::class.java).bindCard(bank_card, id_number, name, alipay).subscribeWithLifecycle(view.lifecycleSubject, callback) }

    /**
     * The three Strings go to uploadFace by position in the order id_face, id_back, hold_face, so
     * swapping two of them would still compile.
     */
    fun uploadIdentity(id_face: String, id_back: String, hold_face: String, callback: CallbackSubscriber<Void>) { LSApplication.retrofitFactory.retrofit().create(VerifyApi::class.java).uploadFace(id_face, id_back, hold_face).subscribeWithLifecycle(view.lifecycleSubject, callback) }

    /**
     * No input is sent, and the result arrives in the callback as an AuthResultEntity.
     */
    fun fetchAuthStatus(callback: CallbackSubscriber<AuthResultEntity>) { LSApplication.retrofitFactory.retrofit().create(VerifyApi::class.java).getCertMessage().subscribeWithLifecycle(view.lifecycleSubject, callback) }

}
