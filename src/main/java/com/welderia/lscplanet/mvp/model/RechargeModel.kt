/*
 * Fetches recharge details of a given type from WalletApi. RxHelper binds the request to the
 * view's lifecycle subject and delivers either the RechargeEntity or a failure through the
 * callback.
 */
package com.welderia.lscplanet.mvp.model

import com.welderia.library.mvp.activity.ActivityPresenter
import com.welderia.library.mvp.view.MvpView
import com.welderia.lscplanet.LSApplication
import com.welderia.lscplanet.api.WalletApi
import com.welderia.lscplanet.entity.RechargeEntity
import com.welderia.lscplanet.net.CallbackSubscriber
import com.welderia.lscplanet.net.RxHelper

class RechargeModel(view: MvpView) : ActivityPresenter<MvpView>(view) {
    /**
     * type is passed to recharge, and the result is a RechargeEntity.
     */
    final fun getDetail(type: Int, callback: CallbackSubscriber<RechargeEntity>) {
        // Each call builds its own WalletApi proxy, so the model holds no state from one request
        // to the next.
        RxHelper.subscribeWithLifecycle(LSApplication.app.retrofitFactory.create(WalletApi::class.java).recharge(type),
                view.getLifecycleSubject(), callback)
    }
}
