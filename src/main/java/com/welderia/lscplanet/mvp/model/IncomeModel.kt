/*
 * Fetches income lists for a ProgressListView: each method creates a ProfitApi proxy from the
 * app's Retrofit factory and binds one request to the view's lifecycle subject through RxHelper.
 */
package com.welderia.lscplanet.mvp.model

import com.welderia.library.mvp.activity.ActivityPresenter
import com.welderia.lscplanet.LSApplication
import com.welderia.lscplanet.api.ProfitApi
import com.welderia.lscplanet.entity.IncomeEntity
import com.welderia.lscplanet.mvp.view.ProgressListView
import com.welderia.lscplanet.net.CallbackSubscriber
import com.welderia.lscplanet.net.RxHelper

/**
 * Typed on ProgressListView, so only that kind of view can own it.
 */
class IncomeModel(view: ProgressListView) : ActivityPresenter<ProgressListView>(view){

    /**
     * Both methods take the same type argument but call different endpoints: miner profit here,
     * task profit in getTaskProfit.
     */
    final fun getMinerProfit(type: Int, callback: CallbackSubscriber<List<IncomeEntity>>) {
        RxHelper.subscribeWithLifecycle(LSApplication.app.retrofitFactory.create(ProfitApi::class.java)
                .getMinerProfit(type), view.getLifecycleSubject(), callback)
    }

    final fun getTaskProfit(type: Int, callback: CallbackSubscriber<List<IncomeEntity>>) {
        // type is passed through unchanged; no range check happens here.
        RxHelper.subscribeWithLifecycle(LSApplication.app.retrofitFactory.create(ProfitApi::class.java)
                .getTaskProfit(type), view.getLifecycleSubject(), callback)
    }
}
