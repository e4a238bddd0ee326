/*
 * Loads income records page by page for a list view, from either the miner feed or the task feed.
 * Each load call shows progress, advances the page, asks IncomeModel for that page, and passes the
 * outcome back to the view through callbacks. On failure the page is stepped back, so a retry asks
 * for the same page again.
 */
package com.welderia.lscplanet.presenter

import com.welderia.library.mvp.fragment.FragmentPresenter
import com.welderia.lscplanet.entity.IncomeEntity
import com.welderia.lscplanet.mvp.model.IncomeModel
import com.welderia.lscplanet.mvp.view.ProgressListView
import com.welderia.lscplanet.net.CallbackSubscriber

/**
 * Pages through income records. loadMinerIncome and loadTaskIncome share the same page counter.
 */
class IncomePresenter(view: ProgressListView): FragmentPresenter<ProgressListView>(view) {

    /**
     * Starts at 0, so the first load asks for page 1; page > 1 is then false for that first
     * response.
     */
    private var page = 0

    private val incomeModel by lazy {
        IncomeModel(view)
    }

    fun loadMinerIncome() {
        view.showProgress()
        // The page is raised before the request, so the callbacks see the page number this request
        // asked for.
        page++
        incomeModel.getMinerProfit(page, CallbackSubscriber<List<IncomeEntity>>(view.context()).apply {
            setCompleteCallback {
                view.hideProgress()
            }

            setFailCallback { _, _ ->
                view.setLoading(page > 1)

                // undo the page increment of the failed request
                page--
            }

            setSuccessCallback { _, data: List<IncomeEntity> ->
                view.showList(page > 1, data)
            }
        })
    }

    fun loadTaskIncome() {
        view.showProgress()
        page++
        incomeModel.getTaskProfit(page, CallbackSubscriber<List<IncomeEntity>>(view.context()).apply {
            setCompleteCallback {
                view.hideProgress()
            }

            setFailCallback { _, _ ->
                view.setLoading(page > 1)

                // undo the page increment of the failed request
                page--
            }

            // For page 3, showList receives true and that page's data.
            setSuccessCallback { _, data: List<IncomeEntity> ->
                view.showList(page > 1, data)
            }
        })
    }
}
