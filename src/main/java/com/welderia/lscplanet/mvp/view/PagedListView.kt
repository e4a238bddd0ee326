/*
 * Lets a presenter toggle the loading state and deliver record pages.
 */
package com.welderia.lscplanet.mvp.view

import com.welderia.library.mvp.view.MvpView
import com.welderia.lscplanet.entity.RecordEntity

interface PagedListView : MvpView {

    fun setLoading(loading: Boolean)

    /**
     * isRefresh tells the view whether to replace the list or append to it.
     */
    fun showList(isRefresh: Boolean, list: List<RecordEntity>)
}
