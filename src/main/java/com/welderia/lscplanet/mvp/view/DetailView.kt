/*
 * Receives either a recharge result or a text message from its presenter.
 */
package com.welderia.lscplanet.mvp.view

import com.welderia.library.mvp.view.MvpView
import com.welderia.lscplanet.entity.RechargeEntity

interface DetailView : MvpView {

    fun showRecharge(recharge: RechargeEntity)

    fun showMessage(message: String)
}
