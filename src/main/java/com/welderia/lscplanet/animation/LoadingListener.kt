package com.welderia.lscplanet.animation

/**
 * Callbacks for showing or hiding a loading indicator and showing an error state.
 */
interface LoadingListener {

    fun showLoading()

    fun hideLoading()

    fun showError()

}
