/*
 * Lets a presenter deliver rank items or ask the view to refresh.
 */
package com.welderia.lscplanet.mvp.view

import com.welderia.library.mvp.view.MvpView
import com.welderia.lscplanet.entity.RankEntity

interface RecordListView : MvpView {

    fun showItems(list: List<RankEntity>)

    fun refresh()
}
