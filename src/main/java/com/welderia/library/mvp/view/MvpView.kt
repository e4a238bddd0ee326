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
     * 显示loading
     */
    fun showProgress()

    /**
     * 隐藏loading
     */
    fun hideProgress()

    fun context(): Context = context2
}

val MvpView.lifecycleSubject: Subject<LifecycleEvent>
    get() = getLifecycleSubject()

val MvpView.context: Context
    get() = context2
