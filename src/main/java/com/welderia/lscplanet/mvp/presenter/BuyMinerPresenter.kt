/*
 * Sends a miner purchase through MinerModel and reports back to the MinerBuyView. Progress is
 * shown during the request, showBuyResult receives the MinerResultEntity on success, and showError
 * receives the code and message on failure.
 */
package com.welderia.lscplanet.mvp.presenter

import com.welderia.library.mvp.fragment.FragmentPresenter
import com.welderia.lscplanet.entity.MinerResultEntity
import com.welderia.lscplanet.mvp.model.MinerModel
import com.welderia.lscplanet.mvp.view.MinerViews.MinerBuyView
import com.welderia.lscplanet.net.CallbackSubscriber

class BuyMinerPresenter(view: MinerBuyView) : FragmentPresenter<MinerBuyView>(view) {

    /**
     * The model is built lazily on first use, with this presenter's view.
     */
    private val minerModel: MinerModel by lazy { MinerModel(view) }


    /**
     * payType, count and minerId are forwarded to buyMiner as given, and none of them is checked
     * here.
     */
    fun buyMiner(payType: Int, count: Int, minerId: Int) {
        view.showProgress()
        minerModel.buyMiner(payType, count, minerId, CallbackSubscriber<MinerResultEntity>(view.context()).apply {
            setCompleteCallback {
                view.hideProgress()
            }
            // A failure passes both the error code and the message to showError, so the view can
            // react to the code rather than just show text.
            setFailCallback { errorCode, msg ->
                view.showError(errorCode, msg)
            }
            setSuccessCallback { _, minerResult ->
                view.showBuyResult(minerResult)
            }
        })
    }

}
