/*
 * Base presenter for fragments that keeps its MvpView, typed covariantly by V.
 */
package com.welderia.library.mvp.fragment

import com.welderia.library.mvp.view.MvpView

open class FragmentPresenter<out V : MvpView>(val view: V)
