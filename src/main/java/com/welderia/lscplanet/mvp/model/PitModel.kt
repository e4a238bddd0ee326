/*
 * Lists pits and collects one by id through PitApi, each call using a fresh proxy from the app's
 * Retrofit factory and the view's lifecycle subject.
 */
package com.welderia.lscplanet.mvp.model

import com.welderia.library.mvp.activity.ActivityPresenter
import com.welderia.library.mvp.view.MvpView
import com.welderia.lscplanet.LSApplication
import com.welderia.lscplanet.api.PitApi
import com.welderia.lscplanet.entity.PitEntity
import com.welderia.lscplanet.net.CallbackSubscriber
import com.welderia.lscplanet.net.RxHelper

class PitModel(view: MvpView) : ActivityPresenter<MvpView>(view) {

    /**
     * Tasks are pits on the server side: listing uses getPitList and completing uses collectPit.
     */
    final fun getPitList(callback: CallbackSubscriber<List<PitEntity>>) {
        RxHelper.subscribeWithLifecycle(LSApplication.app.retrofitFactory.create(PitApi::class.java).getPitList(),
                view.getLifecycleSubject(), callback)
    }

    final fun collectPit(pitId: Int, callback: CallbackSubscriber<Void>) {
        // pitId is sent as given; the Void callback returns no updated list, so getPitList must be
        // called again to see the change.
        RxHelper.subscribeWithLifecycle(LSApplication.app.retrofitFactory.create(PitApi::class.java).collectPit(pitId),
                view.getLifecycleSubject(), callback)
    }
}
