/*
 * Fetches the ranking list of a given type through a RankModel built on first use and passes the
 * result to the view, showing the items on success.
 */
package com.welderia.lscplanet.presenter

import com.welderia.library.mvp.fragment.FragmentPresenter
import com.welderia.lscplanet.entity.RankEntity
import com.welderia.lscplanet.mvp.model.RankModel
import com.welderia.lscplanet.mvp.view.RecordListView
import com.welderia.lscplanet.net.CallbackSubscriber

class RankPresenter(view: RecordListView) : FragmentPresenter<RecordListView>(view) {

    private val rankModel by lazy {
        RankModel(view);
    }

    fun loadRanking(type: Int) {
        rankModel.getRanking(type, CallbackSubscriber<List<RankEntity>>(view.context()).apply {
            // Both failure arguments are ignored, so the view is only refreshed and no message is
            // shown.
            failCallback = {_, _ ->
                view.refresh();
            }
            successCallback = {_, data ->
                view.showItems(data);
            }
        });
    }
}
