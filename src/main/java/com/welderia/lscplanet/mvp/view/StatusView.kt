package com.welderia.lscplanet.mvp.view

import com.welderia.library.mvp.view.MvpView

/**
 * Minimal view contract with a single loading hook and nothing else.
 */
interface StatusView : MvpView {
    fun showLoading()
}
