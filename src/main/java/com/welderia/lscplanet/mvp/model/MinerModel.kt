/*
 * Sends the miner screens' requests to MinerApi. Each method creates a fresh proxy from the app's
 * Retrofit factory, turns its arguments into one request and hands it, with the view's lifecycle
 * subject and the callback, to RxHelper.subscribeWithLifecycle. No method keeps state or reshapes
 * a result; the callback receives the type MinerApi declares.
 */
package com.welderia.lscplanet.mvp.model

import com.welderia.library.mvp.activity.ActivityPresenter
import com.welderia.library.mvp.view.MvpView
import com.welderia.lscplanet.LSApplication
import com.welderia.lscplanet.api.MinerApi
import com.welderia.lscplanet.entity.MinerEntity
import com.welderia.lscplanet.entity.MinerResultEntity
import com.welderia.lscplanet.entity.MyMinerEntity
import com.welderia.lscplanet.entity.TaskEntity
import com.welderia.lscplanet.entity.WorkingMiner
import com.welderia.lscplanet.net.CallbackSubscriber
import com.welderia.lscplanet.net.RxHelper

/**
 * Every call creates its API proxy from the app's retrofit factory and is bound to the view's
 * lifecycle subject.
 */
class MinerModel(view: MvpView) : ActivityPresenter<MvpView>(view) {

    final fun getMinerList(callback: CallbackSubscriber<List<MinerEntity>>) {
        // LSApplication.app is lateinit, so the Application's onCreate must have run before any of
        // these calls.
        RxHelper.subscribeWithLifecycle(LSApplication.app.retrofitFactory.create(MinerApi::class.java).getMiners(),
                view.getLifecycleSubject(), callback)
    }

    final fun getMyMiners(callback: CallbackSubscriber<List<MyMinerEntity>>) {
        // Each call issues its own request; repeated calls are not merged or cached.
        RxHelper.subscribeWithLifecycle(LSApplication.app.retrofitFactory.create(MinerApi::class.java).getMyMiners(),
                view.getLifecycleSubject(), callback)
    }

    final fun getTaskList(callback: CallbackSubscriber<List<TaskEntity>>) {
        // Tasks here come from MinerApi.getTaskList; PitModel reads pits through a separate
        // PitApi.
        RxHelper.subscribeWithLifecycle(LSApplication.app.retrofitFactory.create(MinerApi::class.java).getTaskList(),
                view.getLifecycleSubject(), callback)
    }

    /**
     * Sends taskId to doTask. The callback receives a list of Void, so only success or failure
     * carries meaning.
     */
    final fun doTask(taskId: Int, callback: CallbackSubscriber<List<Void>>) {
        // taskId is sent as given; no check happens here.
        RxHelper.subscribeWithLifecycle(LSApplication.app.retrofitFactory.create(MinerApi::class.java).doTask(taskId),
                view.getLifecycleSubject(), callback)
    }

    /**
     * Arguments reach buyMiner in this order: pay type, count, then miner id.
     */
    final fun buyMiner(payType: Int, count: Int, minerId: Int,
                          callback: CallbackSubscriber<MinerResultEntity>) {
        // All three are Ints, so a reordering still compiles and sends the wrong values without
        // any error.
        RxHelper.subscribeWithLifecycle(LSApplication.app.retrofitFactory.create(MinerApi::class.java)
                .buyMiner(payType, count, minerId), view.getLifecycleSubject(), callback)
    }

    /**
     * Calls startMiner with the given id. The callback only reports success or failure.
     */
    final fun startMiner(id: Int, callback: CallbackSubscriber<Void>) {
        RxHelper.subscribeWithLifecycle(LSApplication.app.retrofitFactory.create(MinerApi::class.java)
                .startMiner(id), view.getLifecycleSubject(), callback)
    }

    /**
     * The detail is returned as a WorkingMiner.
     */
    final fun getMinerDetail(id: Int, callback: CallbackSubscriber<WorkingMiner>) {
        RxHelper.subscribeWithLifecycle(LSApplication.app.retrofitFactory.create(MinerApi::class.java).getMinerDetail(id),
                view.getLifecycleSubject(), callback)
    }
}
