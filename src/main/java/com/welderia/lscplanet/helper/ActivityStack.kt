/*
 * Keeps a process-wide stack of activities. `push` records each activity, `removeActivity`
 * finishes one and drops it, and `finishAll` repeats that from the top until the stack is empty.
 */
package com.welderia.lscplanet.helper

import android.app.Activity
import java.util.Stack

class ActivityStack private constructor() {
    companion object factory {
        private val instance = ActivityStack()
        fun getInstance() = instance
    }

    private val activityStack: Stack<Activity> by lazy { Stack<Activity>() }

    private val topActivity: Activity? get() = activityStack.lastElement()

    fun push(activity: Activity) {
        activityStack.add(activity)
    }

    fun removeActivity(activity: Activity?) {
        if (activityStack.isEmpty()) return
        activity?.run {
            finish()
            activityStack.remove(this)
        }
    }

    fun finishAll() {
        while (activityStack.size > 0) {
            // Guarded by the size check, so `lastElement` never runs on an empty stack; activities
            // are finished newest first.
            val activity: Activity = topActivity ?: break
            removeActivity(activity)
        }
    }
}
