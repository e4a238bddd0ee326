/*
 * Generic callback reporting a success flag together with a value.
 */
package com.welderia.lscplanet.animation

interface ValueCallback<T> {
    fun onValueChanged(success: Boolean, value: T)
}
