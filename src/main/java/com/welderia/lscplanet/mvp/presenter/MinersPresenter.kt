/*
 * Loads the miner catalog and the user's own miners through one lazily built MinerModel and sends
 * each result to the MinerListView. Both loaders pass failures to showError with the code and
 * message, and neither one shows progress.
 */
package com.welderia.lscplanet.mvp.presenter

import com.welderia.library.mvp.fragment.FragmentPresenter
import com.welderia.lscplanet.entity.MinerEntity
import com.welderia.lscplanet.entity.MyMinerEntity
import com.welderia.lscplanet.mvp.model.MinerModel
import com.welderia.lscplanet.mvp.view.MinerViews.MinerListView
import com.welderia.lscplanet.net.CallbackSubscriber

/**
 * Loads the miner list and the user's own miners. Each result goes to its own view method.
 */
class MinersPresenter(view: MinerListView): FragmentPresenter<MinerListView>(view) {

    /**
     * Shared by both loaders, and created on the first call to either one.
     */
    private val minerModel by lazy {
        MinerModel(view)
    }

    fun loadMiners() {
        // Nothing happens on completion, and no progress is shown or hidden here.
        minerModel.getMinerList(CallbackSubscriber<List<MinerEntity>>(view.context()).apply {
            setCompleteCallback {
            }

            // The error code goes to the view along with the message, so the view can react to the
            // code.
            setFailCallback { errorCode: Int, msg: String ->
                view.showError(errorCode, msg)
            }

            setSuccessCallback { _, data: List<MinerEntity> ->
                view.showMiners(data)
            }
        })
    }

    /**
     * Follows the same pattern as loadMiners, with an empty complete handler, but passes
     * MyMinerEntity items to showMyMiners.
     */
    fun loadMyMiners() {
        minerModel.getMyMiners(CallbackSubscriber<List<MyMinerEntity>>(view.context()).apply {
            setCompleteCallback {
            }

            setFailCallback { errorCode: Int, msg: String ->
                view.showError(errorCode, msg)
            }

            // An empty list is passed on as it is, and the view decides what to show for it.
            setSuccessCallback { _, data: List<MyMinerEntity> ->
                view.showMyMiners(data)
            }
        })
    }
}
