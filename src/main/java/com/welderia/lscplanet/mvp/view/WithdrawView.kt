/*
 * Delivers the fee quote, a message, or withdrawal success to the withdraw screen.
 */
package com.welderia.lscplanet.mvp.view

import com.welderia.library.mvp.view.MvpView
import com.welderia.lscplanet.entity.ServiceFeeEntity

interface WithdrawView : MvpView {

    fun showServiceFee(fee: ServiceFeeEntity)

    fun showMessage(message: String)

    fun showSuccess()
}
