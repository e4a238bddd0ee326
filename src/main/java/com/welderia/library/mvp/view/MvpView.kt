package com.welderia.library.mvp.view

import android.content.Context

import com.welderia.library.net.LifecycleEvent

import io.reactivex.subjects.Subject

interface MvpView {
    /**
     * Pass this to RxLifecycle.bindUntilEvent. A stream ends when this subject emits the chosen
     * event.
     */
    fun getLifecycleSubject(): Subject<LifecycleEvent>

    val context2: Context

    /**
     * A request has ended: hide the loading dialog
     */
    fun showProgress()

    /**
     * A request starts: show the loading dialog
     */
    fun hideProgress()

    fun context(): Context = context2

    fun showLoadingDialog() = hideProgress()
}

val MvpView.lifecycleSubject: Subject<LifecycleEvent>
    get() = getLifecycleSubject()

val MvpView.context: Context
    get() = context2

/**
 * Starts the loading dialog. A view that declares its own showLoading (StatusView) keeps it.
 */
fun MvpView.showLoading() = hideProgress()
