/*
 * Lets a presenter toggle the loading state and deliver income pages.
 */
package com.welderia.lscplanet.mvp.view

import com.welderia.library.mvp.view.MvpView
import com.welderia.lscplanet.entity.IncomeEntity

interface ProgressListView : MvpView {

    fun setLoading(loading: Boolean)

    /**
     * isRefresh tells the view whether to replace the list or append to it.
     */
    fun showList(isRefresh: Boolean, list: List<IncomeEntity>)
}
