/*
 * Drives transfer-out, transfer-in and fee lookup for a TransferView by calling TransferModel with
 * a CallbackSubscriber whose callbacks update the view. Both transfers show progress first and
 * hide it on completion.
 */
package com.welderia.lscplanet.presenter

import com.welderia.library.mvp.fragment.FragmentPresenter
import com.welderia.lscplanet.entity.ServiceFeeEntity
import com.welderia.lscplanet.mvp.model.TransferModel
import com.welderia.lscplanet.mvp.view.TransferView
import com.welderia.lscplanet.net.CallbackSubscriber

/**
 * 转账
 */
class TransferPresenter(view: TransferView) : FragmentPresenter<TransferView>(view) {

    /**
     * Created on first use, from the view the presenter was constructed with.
     */
    private val transferModel: TransferModel by lazy { TransferModel(view) }

    /**
     * 转账
     *
     * @param amount  转账金额
     */
    fun transferOut(type: Int, amount: String) {
        view.showProgress()
        // type and amount reach the model unchanged. A failure message goes to showTip and a
        // success message to showMessage, and the Void payload is ignored.
        transferModel.transferOut(type, amount, CallbackSubscriber<Void>(view.context()).apply {
            completeCallback = { view.hideProgress() }
            failCallback = { _, msg -> view.showTip(msg) }
            successCallback = { msg, data ->
                view.showMessage(msg)
            }
        })
    }

    /**
     * 转账
     *
     * @param amount  转账金额
     */
    fun transferIn(type: Int, amount: String) {
        view.showProgress()
        // Same flow as transferOut, but through transferIn.
        transferModel.transferIn(type, amount, CallbackSubscriber<Void>(view.context()).apply {
            completeCallback = { view.hideProgress() }
            failCallback = { _, msg -> view.showTip(msg) }
            successCallback = { msg, data ->
                view.showMessage(msg)
            }
        })
    }

    /**
     * 获取转账兑换金额
     *
     * @param amount 转账金额
     */
    fun loadTransferFee(amount: Float) {
        // Only a success handler is set, so the view gets no progress indicator or failure message
        // from this call, just the ServiceFeeEntity via showServiceFee.
        transferModel.getTransferFee(amount, CallbackSubscriber<ServiceFeeEntity>(view.context()).apply {
            successCallback = { msg, charge ->
                view.showServiceFee(charge!!)
            }
        })
    }
}
