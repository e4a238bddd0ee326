/*
 * Joins API observables to ResponseSubscriber instances: most entry points compose an RxLifecycle
 * transformer keyed to a lifecycle subject and event before subscribing, while subscribe composes
 * only the IO transformer. Because the subscriber is an Observer<Any>, it accepts any HttpResult
 * stream.
 */
package com.welderia.lscplanet.net

import com.welderia.library.net.LifecycleEvent
import com.welderia.library.net.RxLifecycle
import com.welderia.lscplanet.entity.HttpResult

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

/**
 * RxJava辅助类
 */
object RxHelper {

    @JvmStatic
    fun <T> subscribeUntilDestroy(
        observable: Observable<HttpResult<T>>,
        lifeCycleEventBehaviorSubject: BehaviorSubject<LifecycleEvent>,
        rxSubscriber: CallbackSubscriber<T>
    ) {
        // Fixes the event to DESTROY.
        subscribeUntilEvent(
            observable,
            lifeCycleEventBehaviorSubject,
            LifecycleEvent.DESTROY,
            rxSubscriber
        )
    }

    @JvmStatic
    fun <T> subscribeUntilEvent(
        observable: Observable<HttpResult<T>>,
        lifeCycleEventBehaviorSubject: BehaviorSubject<LifecycleEvent>,
        lifeCycleEvent: LifecycleEvent,
        rxSubscriber: ResponseSubscriber<T>
    ) {
        observable.compose(RxLifecycle.bindUntilEvent(lifeCycleEventBehaviorSubject, lifeCycleEvent))
            .subscribe(rxSubscriber)
    }

    /**
     * Like subscribeUntilDestroy, for any view's lifecycle subject. A list answer may be declared
     * mutable while the callback takes a List.
     */
    @JvmStatic
    fun <T> subscribeWithLifecycle(
        observable: Observable<out HttpResult<out T>>,
        lifecycleSubject: Subject<LifecycleEvent>,
        rxSubscriber: ResponseSubscriber<T>
    ) {
        // The out-projected element type makes compose's generic parameter unusable directly;
        // viewing the stream as Observable<Any> matches the subscriber, which is an Observer<Any>.
        @Suppress("UNCHECKED_CAST")
        (observable as Observable<Any>).compose(RxLifecycle.bindUntilEvent(lifecycleSubject, LifecycleEvent.DESTROY))
            .subscribe(rxSubscriber)
    }

    @JvmStatic
    fun <T> subscribe(observable: Observable<HttpResult<T>>, rxSubscriber: ResponseSubscriber<T>) {
        // Unlike the other entry points, no lifecycle subject is involved here.
        observable.compose(RxLifecycle.ioTransformer())
            .subscribe(rxSubscriber)
    }

}

/**
 * Extension form, for example observable.subscribeWithLifecycle(subject, subscriber).
 */
fun <T> Observable<out HttpResult<out T>>.subscribeWithLifecycle(lifecycleSubject: Subject<LifecycleEvent>, rxSubscriber: ResponseSubscriber<T>) =
    RxHelper.subscribeWithLifecycle(this, lifecycleSubject, rxSubscriber)
