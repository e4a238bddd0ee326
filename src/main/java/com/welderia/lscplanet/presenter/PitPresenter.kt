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
        view.hideProgress()

        pitModel.apply {

            val callbackSubscriber = CallbackSubscriber<MutableList<PitEntity>>(view.context).apply {
                completeCallback = {
                    view.showProgress()
                }
                failCallback = { code, msg ->
                    Toasts.instance.showShort(view.context, msg)
                }
                successCallback = { _: String, pitList: MutableList<PitEntity> ->
                    view.showItems(pitList)
                }
            }
            getTaskList(callbackSubscriber)
        }
    }

    /**
     * Only id is sent to completeTask; lsc is passed back to showTip with pitView on success.
     */
    fun submitPit(pitView: View, id: Int, lsc: String) {
        pitModel.apply {

            val callbackSubscriber = CallbackSubscriber<Void>(view.context).apply {
                // Left empty, so unlike loadPitList, submitPit never changes progress state.
                completeCallback = {

                }
                failCallback = { code, msg ->
                    Toasts.instance.showShort(view.context, msg)
                    view.showEmpty()
                }
                successCallback = { _: String, _: Void ->
                    view.showTip(pitView, lsc)
                }
            }
            completeTask(id, callbackSubscriber)
        }
    }
}
