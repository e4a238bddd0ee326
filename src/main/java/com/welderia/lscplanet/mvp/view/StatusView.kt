package com.welderia.lscplanet.mvp.view

import com.welderia.library.mvp.view.MvpView

/**
 * Minimal view contract with a single hook: a password has been set.
 */
interface StatusView : MvpView {
    fun onPasswordSet()
}
