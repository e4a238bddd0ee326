/*
 * Offers two WalletApi calls that take the same type, amount and to: getWithdrawFee for the fee
 * and withdraw for the withdrawal itself. The model does not enforce any order between them. Both
 * are bound to the view's lifecycle subject and report through the CallbackSubscriber given.
 */
package com.welderia.lscplanet.mvp.model

import com.welderia.library.mvp.activity.ActivityPresenter
import com.welderia.library.mvp.view.MvpView
import com.welderia.lscplanet.LSApplication
import com.welderia.lscplanet.api.WalletApi
import com.welderia.lscplanet.entity.ServiceFeeEntity
import com.welderia.lscplanet.net.CallbackSubscriber
import com.welderia.lscplanet.net.subscribeWithLifecycle
import com.welderia.library.mvp.view.lifecycleSubject

/**
 * Each method creates its own WalletApi proxy, so the model has no fields and no state.
 */
class WithdrawModel(view: MvpView) : ActivityPresenter<MvpView>(view) {

    /**
     * This only fetches a ServiceFeeEntity through getWithdrawFee. The withdraw call itself is
     * withdraw, which takes the same three arguments.
     */
    fun getWithdrawFee(type: Int, amount: Double, to: String, callback: CallbackSubscriber<ServiceFeeEntity>) { LSApplication.retrofitFactory.retrofit().create(WalletApi::class.java).getWithdrawFee(type, amount, to).subscribeWithLifecycle(view.lifecycleSubject, callback) }

    /**
     * amount is a Double and reaches withdraw unchanged, with no rounding or range check here.
     */
    fun withdraw(type: Int, amount: Double, to: String, callback: CallbackSubscriber<Void>) { LSApplication.retrofitFactory.retrofit().create(WalletApi::class.java).withdraw(type, amount, to).subscribeWithLifecycle(view.lifecycleSubject, callback) }

}
