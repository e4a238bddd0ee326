/*
 * Contract a screen implements so presenters and requests can reach its Context, its loading
 * indicator and its lifecycle event stream, which RxLifecycle.bindUntilEvent watches to end
 * requests.
 */
package com.welderia.library.mvp.view

import android.content.Context

import com.welderia.library.net.LifecycleEvent

import io.reactivex.subjects.Subject

interface MvpView {
    fun getLifecycleSubject(): Subject<LifecycleEvent>

    fun context(): Context

    /**
     * 显示loading
     */
    fun showProgress()

    /**
     * 隐藏loading
     */
    fun hideProgress()
}

val MvpView.lifecycleSubject: Subject<LifecycleEvent>
    get() = getLifecycleSubject()
