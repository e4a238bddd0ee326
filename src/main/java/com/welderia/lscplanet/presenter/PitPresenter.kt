/*
 * Loads the pit list into an ItemListView and submits collection of a single pit, both through a
 * lazily created PitModel. loadPitList wraps its request in showProgress and hideProgress and
 * passes the list to showItems. submitPit shows no progress: on success it calls showTip with the
 * tapped view, and on failure it toasts and then calls showEmpty.
 */
package com.welderia.lscplanet.presenter

import android.view.View
import com.welderia.library.crypto.Toasts
import com.welderia.library.mvp.fragment.FragmentPresenter
import com.welderia.lscplanet.entity.PitEntity
import com.welderia.lscplanet.mvp.model.PitModel
import com.welderia.lscplanet.mvp.view.ItemListView
import com.welderia.lscplanet.net.CallbackSubscriber

class PitPresenter(view: ItemListView) : FragmentPresenter<ItemListView>(view) {

    private val pitModel: PitModel by lazy { PitModel(view) }

    fun loadPitList() {
        view.showProgress()

        pitModel.also {

            val callbackSubscriber = CallbackSubscriber<List<PitEntity>>(view.context()).apply {
                completeCallback = {
                    view.hideProgress()
                }
                failCallback = { code, msg ->
                    Toasts.showShort(view.context(), msg)
                }
                // The list is handed to showItems unchanged, with no filtering or empty check
                // here.
                successCallback = { _: String, pitList: List<PitEntity> ->
                    view.showItems(pitList)
                }
            }
            it.getPitList(callbackSubscriber)
        }
    }

    /**
     * Only id is sent to collectPit; lsc is passed back to showTip with pitView on success.
     */
    fun submitPit(pitView: View, id: Int, lsc: String) {
        pitModel.also {

            val callbackSubscriber = CallbackSubscriber<Void>(view.context()).apply {
                // Left empty because submitPit never calls showProgress, so there is nothing to
                // hide when the request completes.
                completeCallback = {

                }
                // After the toast, the view is switched to its empty state.
                failCallback = { code, msg ->
                    Toasts.showShort(view.context(), msg)
                    view.showEmpty()
                }
                successCallback = { _: String, _: Void ->
                    view.showTip(pitView, lsc)
                }
            }
            it.collectPit(id, callbackSubscriber)
        }
    }
}
