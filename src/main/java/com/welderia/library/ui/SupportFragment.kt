/*
 * Gives a fragment the same lifecycle feed as SupportActivity: each callback pushes its
 * LifecycleEvent into a BehaviorSubject exposed through MvpView, setup events after the super call
 * and teardown events before it.
 */
package com.welderia.library.ui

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
 * Parent of the plain fragments: inflates getLayoutId() and emits its lifecycle up to DESTROY.
 */
abstract class SupportFragment : Fragment(), MvpView {

    /**
     * Replays the latest event to each late subscriber.
     */
    private val lifecycleSubject = BehaviorSubject.create<LifecycleEvent>()

    abstract fun getLayoutId(): Int

    override fun getLifecycleSubject(): Subject<LifecycleEvent> = lifecycleSubject

    /**
     * requireContext throws IllegalStateException once the fragment is detached, so context() from
     * a late callback fails instead of returning null.
     */
    override fun context(): Context = requireContext()

    /**
     * The support library 28 Fragment has no requireView.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleSubject.onNext(LifecycleEvent.CREATE)
    }

    /**
     * Inflated without attaching, since the fragment manager adds the view to container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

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

    override fun onDestroy() {
        // No event marks onDestroyView; DESTROY comes only here, after the view is already gone.
        lifecycleSubject.onNext(LifecycleEvent.DESTROY)
        super.onDestroy()
    }
}
