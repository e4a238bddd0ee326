/*
 * Lifecycle stages a view emits so that requests can stop at one.
 */
package com.welderia.library.net

enum class LifecycleEvent {
    CREATE, START, RESUME, PAUSE, STOP, DESTROY
}
