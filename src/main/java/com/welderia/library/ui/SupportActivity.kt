/*
 * Publishes the activity's lifecycle to its presenters: each callback pushes a LifecycleEvent into
 * one BehaviorSubject, which getLifecycleSubject exposes through MvpView, and context() hands out
 * the activity itself.
 */
package com.welderia.library.ui

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.welderia.library.crypto.StatusBar
import com.welderia.library.mvp.view.MvpView
import com.welderia.library.net.LifecycleEvent
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

/**
 * Parent of every screen: an MvpView whose lifecycle subject emits each lifecycle event up to
 * DESTROY. The subclass gives the layout; a full-screen one draws under a translucent status bar.
 */
abstract class SupportActivity : AppCompatActivity(), MvpView {

    /**
     * A BehaviorSubject replays its latest event to each new subscriber, so one subscribing after
     * onResume gets RESUME at once.
     */
    private val lifecycleSubject = BehaviorSubject.create<LifecycleEvent>()

    abstract fun getLayoutId(): Int

    open fun isFullScreen() = false

    override fun getLifecycleSubject(): Subject<LifecycleEvent> = lifecycleSubject

    override fun context(): Context = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFullScreen()) StatusBar.setTranslucentStatusBar(this)
        lifecycleSubject.onNext(LifecycleEvent.CREATE)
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
        // Teardown events go out before the super call and setup events after it, so subscribers
        // hear PAUSE, STOP and DESTROY while the activity is still in the state it is leaving.
        lifecycleSubject.onNext(LifecycleEvent.PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleSubject.onNext(LifecycleEvent.STOP)
        super.onStop()
    }

    override fun onDestroy() {
        lifecycleSubject.onNext(LifecycleEvent.DESTROY)
        super.onDestroy()
    }
}
