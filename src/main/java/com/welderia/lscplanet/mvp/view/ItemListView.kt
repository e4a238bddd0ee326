/*
 * Receives a list of pit items, an empty state, or a tip anchored to a view.
 */
package com.welderia.lscplanet.mvp.view

import android.view.View
import com.welderia.library.mvp.view.MvpView
import com.welderia.lscplanet.entity.PitEntity

interface ItemListView : MvpView {

    fun showItems(list: List<PitEntity>)

    /**
     * anchor is the view the tip is positioned against.
     */
    fun showTip(anchor: View, message: String)

    fun showEmpty()
}
