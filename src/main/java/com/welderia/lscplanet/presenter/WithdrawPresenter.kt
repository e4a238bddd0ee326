/*
 * Validates the destination address, then forwards fee lookups and withdrawal submissions to
 * WithdrawModel. Each CallbackSubscriber outcome is routed back to WithdrawView. Both calls share
 * one lazily built model. A failed fee lookup becomes a short toast, while a failed withdrawal is
 * shown through view.showMessage behind a progress dialog.
 */
package com.welderia.lscplanet.presenter

import android.text.TextUtils
import com.welderia.library.crypto.Toasts
import com.welderia.library.mvp.fragment.FragmentPresenter
import com.welderia.lscplanet.R
import com.welderia.lscplanet.entity.ServiceFeeEntity
import com.welderia.lscplanet.mvp.model.WithdrawModel
import com.welderia.lscplanet.mvp.view.WithdrawView
import com.welderia.lscplanet.net.CallbackSubscriber

class WithdrawPresenter(view: WithdrawView) : FragmentPresenter<WithdrawView>(view) {

    /**
     * Built on first use and then reused, so the model is created with the same view the presenter
     * holds.
     */
    private val withdrawModel by lazy {
        WithdrawModel(view)
    }

    fun loadWithdrawFee(type: Int, amount: Double, to: String) {
        // An empty address stops the lookup before any request is made, and the view shows the
        // localized message.
        if (TextUtils.isEmpty(to)) {
            view.showMessage(view.context().getString(R.string.withdraw_address_not_empty))
            return
        }
        // Opens no progress dialog, so nothing needs hiding when this call finishes.
        withdrawModel.getWithdrawFee(type, amount, to, CallbackSubscriber<ServiceFeeEntity>(view.context()).apply {
            setSuccessCallback { _, data ->
                view.showServiceFee(data)
            }
            // Shows the failure as a toast instead of passing it through the view's showMessage.
            setFailCallback { _, msg ->
                Toasts.showShort(view.context(), msg)
            }
        })
    }

    /**
     * Submits the transfer. The empty-address check runs before showProgress, so a rejected
     * address never opens the dialog.
     */
    fun submitWithdraw(type: Int, amount: Double, to: String) {
        if (TextUtils.isEmpty(to)) {
            view.showMessage(view.context().getString(R.string.withdraw_address_not_empty))
            return
        }
        view.showProgress()
        // Typed Void because success carries no payload the presenter uses.
        withdrawModel.withdraw(type, amount, to, CallbackSubscriber<Void>(view.context()).apply {
            // Closes the dialog opened by showProgress above once the call completes.
            setCompleteCallback { view.hideProgress() }
            setFailCallback { _, msg -> view.showMessage(msg) }
            setSuccessCallback { _, _ ->
                view.showSuccess()
            }
        })
    }
}
