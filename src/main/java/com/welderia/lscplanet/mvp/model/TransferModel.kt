/*
 * Moves funds between the main and trans wallets through WalletApi and can query a fee first.
 * getTransferFee returns a ServiceFeeEntity, while transferOut and transferIn return no body, so
 * their callbacks only signal success or failure. Every request is bound to the view's lifecycle
 * subject through RxHelper.
 */
package com.welderia.lscplanet.mvp.model

import com.welderia.library.mvp.activity.ActivityPresenter
import com.welderia.library.mvp.view.MvpView
import com.welderia.lscplanet.LSApplication
import com.welderia.lscplanet.api.WalletApi
import com.welderia.lscplanet.entity.ServiceFeeEntity
import com.welderia.lscplanet.net.CallbackSubscriber
import com.welderia.lscplanet.net.RxHelper

class TransferModel(view: MvpView) : ActivityPresenter<MvpView>(view) {

    /**
     * Here the amount is sent as a Float, while both transfers below take it as a String.
     */
    final fun getTransferFee(amount: Float, callback: CallbackSubscriber<ServiceFeeEntity>) {
        // The fee always comes from transferToMainFee, and the amount is its only argument.
        RxHelper.subscribeWithLifecycle(LSApplication.app.retrofitFactory.create(WalletApi::class.java)
                .transferToMainFee(amount), view.getLifecycleSubject(), callback)
    }

    /**
     * transferOut calls transferToTrans and transferIn calls transferToMain, each with the same
     * type and amount.
     */
    final fun transferOut(type: Int, amount: String, callback: CallbackSubscriber<Void>) {
        RxHelper.subscribeWithLifecycle(
                LSApplication.app.retrofitFactory.create(WalletApi::class.java).transferToTrans(type, amount),
                view.getLifecycleSubject(), callback)
    }

    final fun transferIn(type: Int, amount: String, callback: CallbackSubscriber<Void>) {
        RxHelper.subscribeWithLifecycle(
                LSApplication.app.retrofitFactory.create(WalletApi::class.java).transferToMain(type, amount),
                view.getLifecycleSubject(), callback)
    }
}
