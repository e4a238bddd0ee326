/*
 * Pages wallet records into a PagedListView. A single page counter is shared by the main and trans
 * loaders. Each call increments it before the request and a failure rolls it back, and page > 1
 * tells the view whether the result is the first page or a later one.
 */
package com.welderia.lscplanet.mvp.presenter

import com.welderia.library.mvp.fragment.FragmentPresenter
import com.welderia.lscplanet.entity.RecordEntity
import com.welderia.lscplanet.mvp.model.RecordModel
import com.welderia.lscplanet.mvp.view.PagedListView
import com.welderia.lscplanet.net.CallbackSubscriber

class RecordsPresenter(view: PagedListView) : FragmentPresenter<PagedListView>(view) {
    /**
     * Starts at 0, so the first load of either kind uses 1, and nothing in this class resets it.
     */
    private var page = 0;
    private val recordModel by lazy { RecordModel(view) }

    fun loadMainRecords(type: Int, category: Int) {
        view.showProgress();
        page ++;
        recordModel.getMainRecords(type, category, page, CallbackSubscriber<List<RecordEntity>>(view.context()).apply {
            completeCallback = {view.hideProgress()}
            // page > 1 is read before the decrement, so a failed load of page 3 passes true and
            // leaves page at 2.
            failCallback = {_, _ ->
                view.setLoading(page > 1);
                page --;
            }
            // After page 1 succeeds this passes false, and after page 2 succeeds it passes true.
            successCallback = {_, data ->
                view.showList(page > 1, data);
            }
        });
    }

    /**
     * 加载更多的钱包交易数据
     */
    fun loadTransRecords(type: Int, category: Int) {
        view.showProgress();
        page++;
        recordModel.getTransRecords(type, category, page, CallbackSubscriber<List<RecordEntity>>(view.context()).apply {
            completeCallback = {view.hideProgress()}
            failCallback = {_, _ ->
                view.setLoading(page > 1);
                page --;
            }
            successCallback = {_, data ->
                view.showList(page > 1, data);
            }
        });
    }
}
