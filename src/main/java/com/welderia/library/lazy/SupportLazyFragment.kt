/*
 * Two flags gate loadData: viewReady is set in onActivityCreated after initData, and both
 * onActivityCreated and setUserVisibleHint call loadIfVisible, so whichever comes last starts the
 * one lazy load. onDestroyView clears both flags, so a recreated view loads again.
 */
package com.welderia.library.lazy

import android.os.Bundle
import android.view.View
import com.welderia.library.ui.SupportFragment

/**
 * Parent of the pager pages: initData runs once the view exists, loadData the first time the page
 * is both created and visible (a page outside a pager counts as visible).
 */
abstract class SupportLazyFragment : SupportFragment() {

    private var viewReady = false
    private var loaded = false

    abstract fun loadData()

    open fun initData() {}

    /**
     * Refresh and retry call loadData directly, ignoring the loaded flag and visibility.
     */
    open fun refreshData() {
        loadData()
    }

    open fun refresh() {
        refreshData()
    }

    /**
     * A tap on a list page's network-error view.
     */
    open fun onRetry() {
        refreshData()
    }

    open fun findChildView(id: Int): View? = view?.findViewById(id)

    open fun clearViewCache() {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
        // Set after initData, so the first lazy loadData always follows initData.
        viewReady = true
        loadIfVisible()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        loadIfVisible()
    }

    private fun loadIfVisible() {
        if (viewReady && userVisibleHint && !loaded) {
            loaded = true
            loadData()
        }
    }

    override fun onDestroyView() {
        viewReady = false
        loaded = false
        super.onDestroyView()
    }
}
