package com.welderia.lscplanet.animation

/**
 * Callbacks of the parabola animation: its start, the arrival of the flying view, and its end.
 */
interface LoadingListener {

    fun onStart()

    fun onArrived()

    fun onFinished()

}
