/*
 * Loads recharge details of a given type through a RechargeModel built on first use, showing
 * progress before the request and passing the result to the view.
 */
package com.welderia.lscplanet.presenter

import com.welderia.library.mvp.fragment.FragmentPresenter
import com.welderia.lscplanet.entity.RechargeEntity
import com.welderia.lscplanet.mvp.model.RechargeModel
import com.welderia.lscplanet.mvp.view.DetailView
import com.welderia.lscplanet.net.CallbackSubscriber

class RechargePresenter(view: DetailView) : FragmentPresenter<DetailView>(view) {
    private val rechargeModel by lazy { RechargeModel(view) }

    fun loadRecharge(type: Int) {
        view.showProgress()
        rechargeModel.getDetail(type, CallbackSubscriber<RechargeEntity>(view.context()).apply {
            // The progress shown at the start of loadRecharge is hidden only from this completion
            // callback, not from the failure or success ones.
            completeCallback = {view.hideProgress()}
            failCallback = {_, msg ->
                view.showMessage(msg)
            }
            successCallback = {_, data ->
                view.showRecharge(data)
            }
        })
    }
}
