/*
 * Loads one working miner's detail through MinerModel and shows it in the MinerDetailView.
 * Progress is shown during the request, and a failure message goes to showMessage.
 */
package com.welderia.lscplanet.mvp.presenter

import com.welderia.library.mvp.fragment.FragmentPresenter
import com.welderia.lscplanet.entity.WorkingMiner
import com.welderia.lscplanet.mvp.model.MinerModel
import com.welderia.lscplanet.mvp.view.MinerViews
import com.welderia.lscplanet.net.CallbackSubscriber

class WorkingMinerPresenter(view: MinerViews.MinerDetailView) : FragmentPresenter<MinerViews.MinerDetailView>(view) {

    /**
     * Created on the first loadMinerDetail call and reused for later ones.
     */
    private val minerModel by lazy {
        MinerModel(view)
    }

    /**
     * Fetches the miner detail for id through getMinerDetail and passes it to showWorkingMiner; no
     * purchase request is made here.
     */
    fun loadMinerDetail(id: Int) {
        view.showProgress()
        minerModel.getMinerDetail(id, CallbackSubscriber<WorkingMiner>(view.context()).apply {
            setSuccessCallback { _, data ->
                view.showWorkingMiner(data)
            }
            setCompleteCallback { view.hideProgress() }
            // Only the message reaches the view, and the error code is dropped here, unlike in the
            // miner list presenters.
            setFailCallback { _, msg -> view.showMessage(msg) }
        })
    }
}
