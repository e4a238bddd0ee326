/*
 * Requests ranking entries of a given type from PitApi and hands them to a CallbackSubscriber,
 * with the subscription bound to the view's lifecycle subject through RxHelper.
 */
package com.welderia.lscplanet.mvp.model

import com.welderia.library.mvp.activity.ActivityPresenter
import com.welderia.lscplanet.LSApplication
import com.welderia.lscplanet.api.PitApi
import com.welderia.lscplanet.entity.RankEntity
import com.welderia.lscplanet.mvp.view.RecordListView
import com.welderia.lscplanet.net.CallbackSubscriber
import com.welderia.lscplanet.net.RxHelper

class RankModel(view: RecordListView) : ActivityPresenter<RecordListView>(view) {

    /**
     * type selects which pit list comes back as ranking entries.
     */
    final fun getRanking(type: Int, callback: CallbackSubscriber<List<RankEntity>>) {
        // Every call creates a new PitApi proxy from the application's Retrofit factory, so the
        // model keeps nothing between requests.
        RxHelper.subscribeWithLifecycle(LSApplication.app.retrofitFactory.create(PitApi::class.java).getRanking(type),
                view.getLifecycleSubject(), callback)
    }
}
