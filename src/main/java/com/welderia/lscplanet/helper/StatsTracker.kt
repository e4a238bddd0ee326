/*
 * Thin wrappers that forward activity resume and pause and named page start and end events to the
 * `StatService` analytics SDK, with no local state.
 */
package com.welderia.lscplanet.helper

import android.content.Context
import com.baidu.mobstat.StatService

object StatsTracker {
    val instance get() = this
    fun trackResume(context: Context) {
        StatService.onResume(context)
    }

    fun trackPause(context: Context) {
        StatService.onPause(context)
    }

    fun trackPageStart(context: Context, pageName: String) {
        StatService.onPageStart(context, pageName)
    }

    fun trackPageEnd(context: Context, pageName: String) {
        StatService.onPageEnd(context, pageName)
    }
}
