/*
 * Loads the task list and performs tasks through a lazily created MinerModel and passes the
 * results to MyMinerView.
 */
package com.welderia.lscplanet.mvp.presenter

import com.welderia.library.mvp.fragment.FragmentPresenter
import com.welderia.lscplanet.entity.TaskEntity
import com.welderia.lscplanet.mvp.model.MinerModel
import com.welderia.lscplanet.mvp.view.MinerViews.MyMinerView
import com.welderia.lscplanet.net.CallbackSubscriber

class TaskPresenter(view: MyMinerView) : FragmentPresenter<MyMinerView>(view) {
    private val minerModel by lazy { MinerModel(view) }

    /**
     * 加载矿工数据列表
     */
    fun loadTaskList() {
        minerModel.getTaskList(CallbackSubscriber<List<TaskEntity>>(view.context()).apply {
            completeCallback = {}
            // A failed load calls view.refresh and shows no error message.
            failCallback = {_, _ ->
                view.refresh()
            }
            successCallback = {_, data ->
                view.showRecords(data)
            }
        });
    }

    /**
     * 移除矿工
     */
    fun doTask(taskId: Int, callback: () -> Unit) {
        // Only the completion callback is set. The caller learns that the request finished but
        // gets no result or error message. The response type is a list of Void.
        minerModel.doTask(taskId, CallbackSubscriber<List<Void>>(view.context()).apply {
            completeCallback = { callback() }
        }) ;
    }
}
