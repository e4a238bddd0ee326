/*
 * Base presenter that holds the MvpView it drives, typed covariantly.
 */
package com.welderia.library.mvp.activity

import com.welderia.library.mvp.view.MvpView

open class ActivityPresenter<out V : MvpView>(val view: V)
