/*
 * Defines the callbacks a list screen supplies for its RecyclerView, empty view and retry, plus an
 * adapter check.
 */
package com.welderia.lscplanet.animation

import android.support.v7.widget.RecyclerView

interface EmptyViewHost {

    fun getRecyclerView(): RecyclerView

    fun initRecyclerView()

    fun onRetry()

    fun onEmptyViewReady()

    object EmptyViewHelper {
        fun checkAdapter(host: EmptyViewHost) {
            // Throws when no adapter is bound yet.
            if (host.getRecyclerView().adapter == null) {
                throw NullPointerException("please first bind an adapter ")
            }
        }
    }
}
