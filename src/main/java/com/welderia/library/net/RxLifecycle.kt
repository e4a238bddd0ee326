/*
 * Rx transformers that run work on the io scheduler and deliver results on the Android main
 * thread. One of them can also end a stream when a view's lifecycle subject emits a chosen event.
 */
package com.welderia.library.net

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject

object RxLifecycle {
    @JvmStatic
    fun <T> bindUntilEvent(lifecycleSubject: Subject<LifecycleEvent>, bindEvent: LifecycleEvent): ObservableTransformer<T, T> {
        return object : ObservableTransformer<T, T> {
            override fun apply(upstream: Observable<T>): ObservableSource<T> {
                // takeUntil completes the stream and disposes upstream the first time the subject
                // emits bindEvent, e.g. DESTROY, and take(1) stops the trigger after that match.
                // An event emitted before subscribing is missed unless the subject replays it.
                return upstream.takeUntil(lifecycleSubject.filter({ t -> t == bindEvent }).take(1))
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
            }
        }
    }

    @JvmStatic
    fun <T> ioTransformer(): ObservableTransformer<T, T> {
        // One shared instance serves every T; the cast works because the transformer only changes
        // schedulers and never touches the items.
        return IoSchedulersTransformer as ObservableTransformer<T, T>
    }

    private object IoSchedulersTransformer : ObservableTransformer<Any, Any> {
        override fun apply(upstream: Observable<Any>): ObservableSource<Any> {
            return upstream.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
