package com.welderia.library.lazy

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welderia.library.mvp.view.MvpView
import com.welderia.library.net.LifecycleEvent
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

/**
 * Parent of the pager pages: initData runs once the view exists, loadData the first time the page
 * is both created and visible (a page outside a pager counts as visible).
 */
abstract class SupportLazyFragment : Fragment(), MvpView {

    private val lifecycleSubject = BehaviorSubject.create<LifecycleEvent>()
    private var viewReady = false
    private var loaded = false

    abstract fun getLayoutId(): Int

    abstract fun loadData()

    open fun initData() {}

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

    override fun getLifecycleSubject(): Subject<LifecycleEvent> = lifecycleSubject

    override val context2: Context
        get() = requireContext()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleSubject.onNext(LifecycleEvent.CREATE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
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

    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(LifecycleEvent.START)
    }

    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(LifecycleEvent.RESUME)
    }

    override fun onPause() {
        lifecycleSubject.onNext(LifecycleEvent.PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleSubject.onNext(LifecycleEvent.STOP)
        super.onStop()
    }

    override fun onDestroyView() {
        viewReady = false
        loaded = false
        super.onDestroyView()
    }

    override fun onDestroy() {
        lifecycleSubject.onNext(LifecycleEvent.DESTROY)
        super.onDestroy()
    }
}
