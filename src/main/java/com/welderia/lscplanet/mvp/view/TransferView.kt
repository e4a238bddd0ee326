/*
 * Delivers a service fee, a message, or a tip to the transfer screen.
 */
package com.welderia.lscplanet.mvp.view

import com.welderia.library.mvp.view.MvpView
import com.welderia.lscplanet.entity.ServiceFeeEntity

interface TransferView : MvpView {

    fun showServiceFee(fee: ServiceFeeEntity)

    fun showMessage(message: String)

    fun showTip(message: String)
}
