/*
 * Starts one miner through MinerModel and tells the MinerOpenView which position it belongs to.
 * Progress is shown while the request runs, and a short toast appears if it fails.
 */
package com.welderia.lscplanet.mvp.presenter

import com.welderia.library.crypto.Toasts
import com.welderia.library.mvp.fragment.FragmentPresenter
import com.welderia.lscplanet.mvp.model.MinerModel
import com.welderia.lscplanet.mvp.view.MinerViews.MinerOpenView
import com.welderia.lscplanet.net.CallbackSubscriber

class StartMinerPresenter(view: MinerOpenView) : FragmentPresenter<MinerOpenView>(view) {
    private val minerModel by lazy {MinerModel(view) }

    /**
     * position is not part of the request, and it is handed back to showMinerStarted only on
     * success.
     */
    fun startMiner(minerId: Int, position: Int) {
        view.showProgress()
        minerModel.startMiner(minerId, CallbackSubscriber<Void>(view.context()).apply {
            completeCallback = {view.hideProgress()}
            failCallback = {_,msg ->
                Toasts.showShort(view.context(), msg)
            }
            successCallback = {_,_ ->
                view.showMinerStarted(position)
            }
        });
    }
}
